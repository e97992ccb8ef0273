/*
 * A model of one templet target, holding four named lists of components: parameters, results,
 * outputs and submit operations. getAll joins them in that order, while the find methods look up a
 * name in a single part and removeByName clears it from every part. Steps are components too, so
 * all four parts share the name-based lookup. params and results start as empty lists, but outputs
 * and operations stay null until they are set, so every method here checks those two for null.
 */
package meldevex.core.api;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.component.BaseComponent;
import meldevex.core.component.ParameterComponent;
import meldevex.core.operation.Step;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 组件分组: 模版的目标, 由参数、结果、输出项和提交操作组成.
 * <p>
 * 结果是计算过程中的组件, 输出项和提交操作是调用目标(参数 "target"), 在结果之后计算.
 * </p>
 */
@Model(type = "group", ns = Templet.MODEL_NS)
public class Group implements Serializable {
    private static final long serialVersionUID = -2382297563153421763L;

    /**
     * The filter value is passed as it stands and decides when the property is written or read.
     */
    @Prop(name = "description", filters = 10)
    private String description;
    @Prop(name = "params")
    private List<ParameterComponent> params = new ArrayList<ParameterComponent>();
    @Prop(name = "results")
    private List<BaseComponent> results = new ArrayList<BaseComponent>();
    /**
     * With no initialiser this stays null, and XmlSupporter writes no element for a null value.
     */
    @Prop(name = "outputs")
    private List<BaseComponent> outputs;
    @Prop(name = "operations")
    private List<Step> operations;

    public String getDescription() {
        return description;
    }

    public List<ParameterComponent> getParams() {
        return params;
    }

    public List<BaseComponent> getResults() {
        return results;
    }

    public List<BaseComponent> getOutputs() {
        return outputs;
    }

    public void setOutputs(List<BaseComponent> outputs) {
        this.outputs = outputs;
    }

    public List<Step> getOperations() {
        return operations;
    }

    public void setOperations(List<Step> operations) {
        this.operations = operations;
    }

    /**
     * 参数、结果、输出项、提交操作依次排列
     */
    public List<BaseComponent> getAll() {
        // Builds a new list on each call, so adding to or removing from it leaves the group's own
        // lists unchanged. For example, params [a], results [b, c], no outputs and operations [s]
        // give [a, b, c, s].
        List<BaseComponent> all = new ArrayList<BaseComponent>(params);
        all.addAll(results);
        if (outputs != null) {
            all.addAll(outputs);
        }
        if (operations != null) {
            all.addAll(operations);
        }
        return all;
    }

    /**
     * 删除各部分中该名称的组件
     */
    public void removeByName(String name) {
        removeByName(params, name);
        removeByName(results, name);
        removeByName(outputs, name);
        removeByName(operations, name);
    }

    public ParameterComponent findParam(String name) {
        return findByName(params, name);
    }

    public BaseComponent findResult(String name) {
        return findByName(results, name);
    }

    public BaseComponent findOutput(String name) {
        return findByName(outputs, name);
    }

    public Step findOperation(String name) {
        return findByName(operations, name);
    }

    /**
     * Returns the first node whose name equals name, or null when there is no match or the list is
     * null.
     */
    private static <T extends BaseComponent> T findByName(List<T> nodes, String name) {
        if (nodes != null) {
            for (T node : nodes) {
                if (node.getName().equals(name)) {
                    return node;
                }
            }
        }
        return null;
    }

    private static void removeByName(List<? extends BaseComponent> nodes, String name) {
        if (nodes != null) {
            // The loop runs backwards so that removing an item does not shift the items still to
            // be checked, and every duplicate is removed.
            for (int i = nodes.size() - 1; i >= 0; i--) {
                if (nodes.get(i).getName().equals(name)) {
                    // The int argument selects remove by index, not remove by element.
                    nodes.remove(i);
                }
            }
        }
    }
}
