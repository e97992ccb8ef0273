/*
 * A comment thread stored under the "clmt" namespace. It holds an id and an ordered list of items,
 * and each new item is stamped with its author, text and time, then appended at the end.
 */
package meldevex.core.comment;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 批注
 */
@Model(type = "comment", ns = "clmt")
public class Comment implements Serializable {
	private static final long serialVersionUID = 5841267861871950420L;
	
	@Prop(name = "id")
	private String id;
	@Prop(name = "items")
	private ArrayList<CommentItem> items = new ArrayList<CommentItem>();
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Returns the live list, so changes made through it change this comment.
	 */
	public List<CommentItem> getItems() {
		return items;
	}
	public CommentItem addItem(String content, String author) {
		CommentItem item = new CommentItem();
		item.setContent(content);
		item.setAuthor(author);
		item.updateTime();
		items.add(item);
		return item;
	}
}
