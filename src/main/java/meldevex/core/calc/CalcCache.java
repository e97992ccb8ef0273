/*
 * Caches component results in one shared CacheStrategy, keyed by each component's cache id, and
 * lets a single entry be dropped by its resource path. evaluateWithCache binds a cached value into
 * the ScriptContext under the component's name. Without one, it evaluates the component and stores
 * whatever the component bound. A DataSet is flattened to a list of row data before it is stored
 * and rebuilt on a hit. The strategy is taken from CacheManager on first use unless setCache
 * installs one first, and clearCache acts only on a strategy already obtained.
 */
package meldevex.core.calc;

import meldevex.common.StrKit;
import meldevex.core.api.Templet;
import meldevex.core.cache.CacheManager;
import meldevex.core.cache.CacheStrategy;
import meldevex.core.component.BaseComponent;
import meldevex.core.expr.ScriptContext;
import meldevex.core.query.QueryBase;
import meldevex.core.query.DataRow;
import meldevex.core.query.DataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 计算结果缓存控制器
 *
 */

public class CalcCache {
    /**
     * Null until getCache or setCache assigns it; clearCache treats null as nothing to clear and
     * returns true.
     */
    static private CacheStrategy cache;
    public static boolean developStrategy = true;
    
    /**
     * When CacheManager has no strategy yet it is initialized with null first; the strategy it
     * then returns is kept for every later call.
     */
    static private CacheStrategy getCache() {
        if (cache == null) {
            if (CacheManager.get() == null)
                CacheManager.init(null);
            cache = CacheManager.get();
        }
        return cache;
    }

    /**
     * Later lookups go only to the new strategy, so entries held by the previous one are no longer
     * seen.
     */
    static public void setCache(CacheStrategy s) {
        cache = s;
    }

    /**
     * 处理组件, 若有缓存值,则返回; 若无,则进行计算, 并缓存结果
     * 
     * @return 是否计算成功
     */
    static public boolean evaluateWithCache(BaseComponent component, ScriptContext ctx) {
        // A null value counts as a miss, so a component whose result is null is evaluated again on
        // every call.
        Object v = getCache().get(component.getCacheId());
        Object result = null;
        if (v != null) {
            // A QueryBase result is stored as a list of row data (see below), so it is rebuilt
            // into a DataSet under the component's name. Other cached values are bound as they
            // are.
            if (component instanceof QueryBase) {
                result = new DataSet(component.getName(), (List) v);
            } else {
                result = v;
            }
            ctx.putNamedObject(component.getName(), result);
            return true;
        }

        // When evaluate returns false nothing is cached and false is returned, so the next call
        // evaluates again.
        if (component.evaluate(ctx)) {
            result = ctx.getValue(component.getName());
            // A DataSet is stored as a plain list holding each row's data. Only a QueryBase gets
            // it rebuilt into a DataSet on a cache hit.
            if (result instanceof DataSet) {
                List<Object> list = new ArrayList<Object>();
                for (DataRow row : ((DataSet) result).getRows()) {
                    list.add(row.getData());
                }
                result = list;
            }
            getCache().put(component.getCacheId(), result);
            return true;
        }

        return false;
    }
    
    /**
     * Returns true when no strategy exists yet and false for a blank path. Otherwise it returns
     * true only if a component with a non-blank cache id was found and its entry removed; any
     * exception while loading leaves the result false.
     */
    static public boolean clearCache(String path) {
        if (cache != null) {
            if (StrKit.notBlank(path)) {
                boolean r = false;
                // Example: "dict\cache.types" becomes "dict/cache.types", and the last dot splits
                // it into templet "dict/cache" and component "types".
                path = path.replaceAll("\\\\", "/");
                try {
                    BaseComponent component = null;
                    // A "lib/" path names a library component directly, so no templet lookup or
                    // dot split happens.
                    if (path.startsWith("lib/")) {
                        component = (BaseComponent) Templet.getLoader().loadComponent(path.substring("lib/".length()));
                    }
                    else {
                        int p = path.lastIndexOf('.');
                        String templetPath = path.substring(0, p);
                        String componentPath = path.substring(p+1);
                        Templet model = (Templet) Templet.getLoader().loadTemplet(templetPath);
                        // Results are searched first, then outputs.
                        component = model.getTarget().findResult(componentPath);
                        if (component == null) {
                            component = model.getTarget().findOutput(componentPath);
                        }
                    }
                    if (component != null && StrKit.notBlank(component.getCacheId())) {
                        cache.remove(component.getCacheId());
                        r = true;
                    }
                }catch(Exception e) {
                    
                }
                return r;
            }
            else {
                return false;
            }
        }
        else {
            return true;
        }
    }
}
