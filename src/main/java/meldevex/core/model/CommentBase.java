/*
 * Serializable base that holds only a comment id under the comment_id property, exposed as the
 * owner's id, and reports no title.
 */
package meldevex.core.model;

import meldevex.common.model.Prop;
import meldevex.core.comment.CommentOwner;
import meldevex.core.expr.ResolveListener;

import java.io.Serializable;

/**
 * 可关联注释的基类
 */
public abstract class CommentBase implements CommentOwner, ResolveListener, Serializable {
	@Prop(name = "comment_id", filters = 10)
	private String commentId;
	
	@Override
	public String getId() {
		return commentId;
	}
	@Override
	public void setId(String id) {
		this.commentId = id;
	}

	@Override
	public String getTitle() {
		return null;
	}

}
