/*
 * Static helpers that put ShardingSphere routing hints or a transaction type on the current
 * thread. The get variants then return the default database from Db.use(), and the use variants
 * only set the hint. Hints stay on the thread until clearHint runs. The transaction type is set on
 * TransactionTypeHolder, which clearHint does not reset.
 */
package meldevex.core.db;

import io.shardingsphere.api.HintManager;
import io.shardingsphere.core.hint.HintManagerHolder;
import io.shardingsphere.transaction.api.TransactionType;
import io.shardingsphere.transaction.api.TransactionTypeHolder;

/**
 * 分库分表时用的Db指定，有两类:  精确指定库表或过滤指定库表
 *
 * 可以调用getTableDb用于精确指定库表，
 * 调用getShardingDb用于指定分库的值，
 * 具体路由算法看sharding里配置的算法类
 */
public class ShardingDb {

    /**
     * Adds no hint, so routing follows whatever the thread already holds.
     */
    public static DbImpl use() {
        return Db.use();
    }

    /*
     *获取主库
     */
    public static DbImpl getMasterDb(){
        // Sends this thread's statements to the master only, bypassing read routing to slaves.
        HintManager.getInstance().setMasterRouteOnly();
        return Db.use();
    }

    /*
     *指定使用主库
     */
    public static void useMasterDb(){
        HintManager.getInstance().setMasterRouteOnly();
    }

    /**
     * 指定分数据库
     */
    public static DbImpl getShardingDb(Comparable<?> dbShardingValue){
        // Sets one database sharding value without naming a column, for the configured hint
        // algorithm to route on.
        HintManager.getInstance().setDatabaseShardingValue(dbShardingValue);
        return Db.use();
    }

    /**
     * 指定分数据库
     */
    public static void useShardingDb(Comparable<?> dbShardingValue){
        HintManager.getInstance().setDatabaseShardingValue(dbShardingValue);
    }

    /**
     * 手动指定库和表(适合手动设置库和表)
     *
     * @return DbImpl
     */
    public static DbImpl getTableDb(String dbshardingColumn, Comparable<?> dbShardingValue, String tbshardingColumn, Comparable<?> tbShardingValue){
        // Sets a database value and a table value, each tied to a sharding column, so that both
        // the database and the table are routed exactly.
        HintManager hintManager = HintManager.getInstance();
        hintManager.addDatabaseShardingValue(dbshardingColumn, dbShardingValue);
        hintManager.addTableShardingValue(tbshardingColumn, tbShardingValue);

         return Db.use();
    }

    /**
     * 指定库和表(过滤库表)
     */
    public static void useTable(String dbshardingColumn, Comparable<?> dbShardingValue, String tbshardingColumn, Comparable<?> tbShardingValue){
        HintManager hintManager = HintManager.getInstance();
        hintManager.addDatabaseShardingValue(dbshardingColumn, dbShardingValue);
        hintManager.addTableShardingValue(tbshardingColumn, tbShardingValue);
    }

    /**
     * 将所有当前线程需要执行的方法分布式事务XA
     */
    public static DbImpl getXADb() {
        // Marks the thread's following work for XA distributed transactions.
        TransactionTypeHolder.set(TransactionType.XA);
        return Db.use();
    }

    /**
     * 将所有当前线程需要执行的方法分布式事务XA
     */
    public static void useXA() {
        TransactionTypeHolder.set(TransactionType.XA);
    }

    /**
     * 将所有当前线程需要执行的方法进行本地事务
     */
    public static DbImpl getLocalTXDb() {
        // Switches the thread back to local transactions.
        TransactionTypeHolder.set(TransactionType.LOCAL);
        return Db.use();
    }

    /**
     * 将所有当前线程需要执行的方法进行本地事务
     */
    public static void useLocalTX() {
        TransactionTypeHolder.set(TransactionType.LOCAL);
    }

    /**
     * 清除Hint指定信息
     */
    public static void clearHint(){
        // Clears only the hint holder, not the transaction type set by the XA or local methods.
        HintManagerHolder.clear();
    }
}
