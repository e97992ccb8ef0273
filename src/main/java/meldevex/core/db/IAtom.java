package meldevex.core.db;

/**
 * 底层事务处理接口
 */
public interface IAtom {

    /**
     * 自定义事务
     */
    boolean run();
}
