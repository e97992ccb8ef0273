/*
 * A service operation that clears one cached result. It takes the resource path as its first
 * argument and delegates to CalcCache.clearCache. It returns a success ReturnData only when that
 * call reports true. With no arguments, or when clearing reports false, it throws a
 * RuntimeException naming the path.
 */
package meldevex.core.calc;

import meldevex.api.clmt.OperationService;
import meldevex.api.clmt.ParameterInfo;
import meldevex.common.StrKit;
import meldevex.core.webapp.controller.ReturnData;

/**
 * 清空缓存
 *
 */

public class ClearCacheOperation implements OperationService {
    public static final String CLEAR_CACHE_NAME = "Clmt.clearCache";

    @Override
    public ReturnData call(Object... args) {
        if (args.length > 0) {
            String path = StrKit.toStr(args[0], false);
            if (CalcCache.clearCache(path)) {
                return new ReturnData(ReturnData.SUCCESS, "clear cache [" + path + "] finished");
            }
        }
        throw new RuntimeException("can not clear cache: " + (args.length > 0 ? args[0] : null));
    }

    @Override
    public ParameterInfo[] getParameterInfo() {
        return new ParameterInfo[] { new ParameterInfo("path", "要清空缓存的资源路径, 格式为:'模板路径.缓存资源名称', 例如:'dict/cache.types'") };
    }
}
