/*
 * One entry of a comment thread. It holds the text, the author and a last-update time, which is
 * kept as formatted text rather than as a Date.
 */
package meldevex.core.comment;

import meldevex.common.date.DateKit;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.io.Serializable;
import java.util.Date;

/**
 * 批注条目
 */
@Model(type = "comment_item", ns = "clmt")
public class CommentItem implements Serializable {
	private static final long serialVersionUID = -5771392305796965684L;

	@Prop(name = "content")
	private String content;
	@Prop(name = "author")
	private String author;
	@Prop(name = "update_time")
	private String updateTime;
	
	public String getContent() {
		return content;
	}
	public void setContent(String txt) {
		this.content = txt;
	}

	public String getAuthor() {
		return author;
	}
	public void setAuthor(String name) {
		this.author = name;
	}
	
	public String getUpdateTime() {
		return updateTime;
	}
	/**
	 * Stamps the current time. Comment.addItem calls this once, and setContent and setAuthor leave
	 * the stamp unchanged.
	 */
	public void updateTime() {
		this.updateTime = DateKit.format(new Date(), "yyyy-M-d H:m");
	}
}
