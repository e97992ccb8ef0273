/*
 * Model root for an API definition: a version, a target Group and comment data, mapped under the
 * clmt namespace. It is itself a CommentOwner whose id is the comment_id property and whose title
 * is always null. The static initializer runs once, when the class is initialized. It registers
 * the model classes and two operation names before any templet is mapped.
 */
package meldevex.core.api;

import meldevex.common.model.Model;
import meldevex.common.model.ModelTrans;
import meldevex.common.model.Prop;
import meldevex.core.calc.ClearCacheOperation;
import meldevex.core.comment.CommentOwner;
import meldevex.core.comment.Comments;
import meldevex.core.expr.ExprKit;
import meldevex.core.service.ServiceHub;
import meldevex.core.webapp.clmt.TempletManager;

import java.io.Serializable;

/**
 * 模版
 */
@Model(type = "templet", ns = Templet.MODEL_NS)
public class Templet implements CommentOwner, Serializable {
    private static final long serialVersionUID = 4306030924250758010L;

    public static final String MODEL_NS = "clmt";

    static {
        // The scan finds only this package's models; the others are registered from the list.
        ModelTrans.scan(Templet.class.getPackage().getName());
        for (Class<?> clazz : ModelClasses.classes) {
            ModelTrans.regist(clazz);
        }
        ExprKit.init();
        ServiceHub.getOperationRegistry().register("Clmt.clearCache", ClearCacheOperation.class);
        ServiceHub.getOperationRegistry().register("Clmt.refreshClmt", TempletManager.RefreshClmt.class);
    }

    /**
     * Defaults to "1.0" when the model supplies no version.
     */
    @Prop(name = "version")
    private String version = "1.0";
    @Prop(name = "target")
    private Group target;
    @Prop(name = "comments", filters = 10)
    private Comments comments;
    @Prop(name = "comment_id", filters = 10)
    private String commentId;

    /**
     * Process-wide loader shared by all templets; it is not a model property and stays null until
     * setLoader is called.
     */
    private static TempletLoader loader;

    public String getVersion() {
        return version;
    }

    public Group getTarget() {
        return target;
    }

    public void setTarget(Group target) {
        this.target = target;
    }

    /**
     * A plain Group target gives null.
     */
    public Scope getTargetAsScope() {
        if (target instanceof Scope) {
            return (Scope)target;
        }
        return null;
    }

    public Comments getComments() {
        return comments;
    }

    public void setComments(Comments comments) {
        this.comments = comments;
    }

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

    public static TempletLoader getLoader() {
        return loader;
    }

    public static void setLoader(TempletLoader loader) {
        Templet.loader = loader;
    }
}
