package meldevex.core.component;

/**
 * A component that stands in for another component loaded by name.
 */
public interface RefComponent {

    /**
     * 返回引用对象名称
     *
     * @return 引用对象名称
     */
    String getRef();

    /**
     * 设置引用对象名称
     *
     * @param ref 引用对象名称
     */
    void setRef(String ref);

    /**
     * 返回引用对象
     *
     * @return 引用的对象
     */
    BaseComponent getTarget();
}
