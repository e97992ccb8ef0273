/*
 * Holds a document's comments together with an id counter, and links an owner to a comment by
 * writing the comment's id into the owner. generateId returns the counter and then increments it,
 * giving "0", "1", "2" and so on. The counter is stored as next_id and never decreases, so ids of
 * removed comments are not handed out again after a reload.
 */
package meldevex.core.comment;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Model(type = "comments", ns = "clmt")
public class Comments implements Serializable {
	private static final long serialVersionUID = 3862565931646870088L;

	@Prop(name = "next_id", defaultValue = "0")
	private int nextId;
	@Prop(name = "list")
	private List<Comment> comments = new ArrayList<Comment>();
	
	public String generateId() {
		return String.valueOf(nextId++);
	}

	public List<Comment> getComments() {
		return comments;
	}
	public Comment findComment(String id) {
		for (Comment comment : comments) {
			if (comment.getId().equals(id)) {
				return comment;
			}
		}
		return null;
	}
	/**
	 * An owner whose id is null, or points to a comment that is gone, gets a new comment and a new
	 * id when create is true, and null otherwise.
	 */
	public Comment findOrCreate(CommentOwner item, boolean create) {
		String id = item.getId();
		Comment comment = id != null ? findComment(id) : null;
		return comment != null ? comment : (create ? createComment(item) : null);
	}
	public Comment createComment(CommentOwner item) {
		Comment comment = new Comment();
		comment.setId(generateId());
		comments.add(comment);
		if (item != null) {
			item.setId(comment.getId());
		}
		return comment;
	}
	public void removeComment(String id) {
		for (Comment comment : comments) {
			if (comment.getId().equals(id)) {
				comments.remove(comment);
				// Stopping right after the removal keeps the for-each from going on over a list
				// that has just changed, which would throw ConcurrentModificationException.
				break;
			}
		}
	}
	public void removeComment(CommentOwner item) {
		String id = item.getId();
		if (id != null) {
			removeComment(id);
			// The owner's id is cleared even when no comment with that id was found.
			item.setId(null);
		}
	}
}
