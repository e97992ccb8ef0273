package meldevex.core.api;

import java.util.Collection;
import java.util.Map;

/**
 * 带有命名组件节点的模版目标(如页面). 绑定到上下文后, 表达式可按名称取得其中的节点.
 */
public interface Scope {

    /**
     * 按名称索引的组件节点
     */
    Map<String, ComponentNode> getComponents();

    /**
     * 绑定到上下文前清除上次计算的状态
     */
    void reset();

    /**
     * 作用域提供的变量名称
     */
    Collection<String> getVariables();
}
