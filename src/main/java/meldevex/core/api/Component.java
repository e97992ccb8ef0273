/*
 * Wraps either a single element or a Group of parameters, results, outputs and operations, and
 * converts between the two forms. fromTemplet collapses a one-node group to element, and toTemplet
 * wraps element back in a new Group. bindNodes goes the other way, moving a lone element into the
 * group before adding more nodes. Name lookups search the group; findNodeByPath also falls back to
 * element. The add methods create the group on demand through ensureGroup.
 */
package meldevex.core.api;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.operation.Operation;
import meldevex.core.operation.Step;
import meldevex.core.component.BaseComponent;
import meldevex.core.component.ParameterComponent;
import meldevex.core.config.PanelView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 组件
 */
@Model(type = "component", ns = Templet.MODEL_NS)
public class Component implements Serializable {
    private static final long serialVersionUID = 7166303799140957071L;

    @Prop(name = "element")
    private Object element;
    @Prop(name = "group")
    private Group group;

    public Object getElement() {
        return element;
    }

    public void setElement(Object element) {
        this.element = element;
    }

    public BaseComponent asTreeNode() {
        if (element instanceof BaseComponent) {
            return (BaseComponent) element;
        } else {
            return null;
        }
    }

    public PanelView asContainer() {
        if (element instanceof PanelView) {
            return (PanelView) element;
        } else {
            return null;
        }
    }

    public Group getGroup() {
        return group;
    }

    /**
     * group must be non-null here; the first match wins, so a parameter shadows a result, output
     * or operation with the same name.
     */
    public BaseComponent findNode(String name) {
        // 依次在参数、结果、输出和操作中按名称查找
        BaseComponent node = group.findParam(name);
        if (node == null) {
            node = group.findResult(name);
        }
        if (node == null) {
            node = group.findOutput(name);
        }
        if (node == null) {
            node = group.findOperation(name);
        }
        return node;
    }

    public List<BaseComponent> getChildren() {
        // 没有分组时返回 null
        if (group != null) {
            return group.getAll();
        }
        return null;
    }

    /**
     * Unlike addOutput and addOperation, the params and results lists are used as the group
     * returns them, with no null check.
     */
    public void addParam(ParameterComponent p) {
        ensureGroup().getParams().add(p);
    }

    public void addResult(BaseComponent r) {
        ensureGroup().getResults().add(r);
    }

    public void addOutput(BaseComponent o) {
        // Outputs and operations lists may be absent in a group and are created on first add;
        // ensureGroup has already run, so this.group is non-null.
        if (ensureGroup().getOutputs() == null) {
            this.group.setOutputs(new ArrayList<>());
        }
        this.group.getOutputs().add(o);
    }

    public void addOperation(Operation operation) {
        if (ensureGroup().getOperations() == null) {
            this.group.setOperations(new ArrayList<>());
        }
        this.group.getOperations().add(operation);
    }

    private Group ensureGroup() {
        if (group == null) {
            this.group = new Group();
        }
        return this.group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    /**
     * An element that is a BaseComponent takes precedence over the group's description.
     */
    public String getNodeName() {
        if (element instanceof BaseComponent) {
            return ((BaseComponent) element).getDescription();
        } else if (group != null) {
            return group.getDescription();
        }
        return null;
    }

    /**
     * Index 0 is never read. The array needs two entries, and three when path[1] is null and
     * element is not a BaseComponent. Without a group, a name in path[1] finds element only when
     * the names match.
     */
    public BaseComponent findNodeByPath(String[] path) {
        if (path[1] != null && group == null) {
            return element instanceof BaseComponent && path[1].equals(((BaseComponent) element).getName()) ? (BaseComponent) element : null;
        }
        if (path[1] != null) {
            return findNode(path[1]);
        }
        if (element instanceof BaseComponent) {
            return (BaseComponent) element;
        }
        // Example: path {x, null, "age"} with a PanelView element and a group searches the group
        // for "age"; with a null group it returns null.
        if (path[2] != null && group != null) {
            return findNode(path[2]);
        }
        return null;
    }

    public void bindNodes(List<BaseComponent> nodes, Templet templet) {
        // 单一节点的处理为特例:
        BaseComponent node = null;
        // A single node replaces element when the component is empty or element has the same name;
        // otherwise it falls through to group mode like any list.
        if (nodes.size() == 1) {
            node = nodes.get(0);
            if (this.element == null && this.group == null) {
                this.element = node;
                return;
            } else if (this.element instanceof BaseComponent && node.getName().equals(((BaseComponent) this.element).getName())) {
                this.element = node;
                return;
            }
        }
        // 将单节点 Component 拆开为 Component 组
        if (this.element instanceof BaseComponent) {
            // The element's kind decides its list, and anything other than a parameter or
            // operation lands in results, whether or not the target lists it as an output.
            if (this.element instanceof ParameterComponent) {
                this.addParam((ParameterComponent) this.element);
            } else if (this.element instanceof Operation) {
                this.addOperation((Operation) this.element);
            } else {
                this.addResult((BaseComponent) this.element);
            }
            this.element = null;
        }

        // 将已有的同名节点删除, 准备重新绑定
        for (BaseComponent n : nodes) {
            // All same-named entries are removed before any node is added, so rebinding replaces
            // entries rather than duplicating them.
            this.ensureGroup().removeByName(n.getName());
        }
        // 将新增的节点添加到当前组件中
        for (BaseComponent n : nodes) {
            if (n instanceof ParameterComponent) {
                this.addParam((ParameterComponent) n);
            } else if (n instanceof Operation) {
                this.addOperation((Operation) n);
            } else {
                // Other nodes are sorted by the templet target's lists, results first and then
                // outputs; a node found in neither is not added back. templet.getTarget() must be
                // non-null whenever such a node arrives.
                if (templet.getTarget().findResult(n.getName()) != null) {
                    this.addResult(n);
                } else if (templet.getTarget().findOutput(n.getName()) != null) {
                    this.addOutput(n);
                }
            }
        }
    }

    public Templet toTemplet() {
        // 将组件转换为模版, 模版的 target 为组件的分组
        Templet templet = new Templet();
        if (group != null) {
            templet.setTarget(group);
        } else if (element instanceof BaseComponent) { // 单个节点时新建分组承载
            Group g = new Group();
            templet.setTarget(g);
            if (element instanceof ParameterComponent) {
                g.getParams().add((ParameterComponent) element);
            } else if (element instanceof Operation) {
                // The operations list holds Steps, and the Operation is stored as one.
                ArrayList<Step> ops = new ArrayList<Step>(1);
                ops.add((Operation) element);
                g.setOperations(ops);
            } else {
                g.getResults().add((BaseComponent) element);
            }
        }
        // With neither a group nor a BaseComponent element, such as a PanelView, the templet's
        // target stays null.
        return templet;
    }

    public static Component fromTemplet(Templet templet) {
        // 只有一个子节点时直接作为组件的元素
        Component component = new Component();
        // The component keeps the templet's own Group object, so later add calls also change that
        // templet's target.
        component.setGroup(templet.getTarget());
        List<BaseComponent> children = component.getChildren();
        // A templet with no target gives an empty component.
        if (children != null && children.size() == 1) {
            component.setGroup(null);
            component.setElement(children.get(0));
        }
        return component;
    }
}
