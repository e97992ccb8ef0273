/*
 * Something that links to a comment by holding that comment's id; Comments writes this id and
 * clears it.
 */
package meldevex.core.comment;

public interface CommentOwner {
	
	String getId();
	void setId(String id);
	String getTitle();
	
}
