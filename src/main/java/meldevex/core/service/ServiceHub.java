/*
 * Keeps four static registries, each a concurrent map from name to service class. Template
 * references of the form $ext:[name] are resolved by searching them in the fixed order query, data
 * object, operation, validate, and the first registry holding the name wins.
 */
package meldevex.core.service;

import meldevex.api.clmt.IService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务注册中心: 查询、数据对象、操作和校验服务各有一个注册表, 按名称登记服务的实现类.
 */
public class ServiceHub {

    private static final ServiceRegistry queryRegistry = new ServiceRegistry();
    private static final ServiceRegistry dataObjectRegistry = new ServiceRegistry();
    private static final ServiceRegistry operationRegistry = new ServiceRegistry();
    private static final ServiceRegistry validateRegistry = new ServiceRegistry();

    public static ServiceRegistry getQueryRegistry() {
        return queryRegistry;
    }

    public static ServiceRegistry getDataObjectRegistry() {
        return dataObjectRegistry;
    }

    public static ServiceRegistry getOperationRegistry() {
        return operationRegistry;
    }

    public static ServiceRegistry getValidateRegistry() {
        return validateRegistry;
    }

    /**
     * 模板脚本以 $ext:[名称] 引用的服务: 依次在查询、数据对象、操作和校验注册表中按名称查找,
     * 返回其实现类; 没有登记时为 null
     */
    public static Class<? extends IService> findService(String ref) {
        if (ref.startsWith("$ext:[") && ref.endsWith("]")) {
            // For "$ext:[orders]" the name is "orders"; any other form returns null.
            String name = ref.substring("$ext:[".length(), ref.length() - 1);
            for (ServiceRegistry registry : new ServiceRegistry[] { queryRegistry, dataObjectRegistry, operationRegistry, validateRegistry }) {
                if (registry.services.containsKey(name)) {
                    return registry.services.get(name);
                }
            }
        }
        return null;
    }

    public static class ServiceRegistry {
        /**
         * A ConcurrentHashMap allows registration during lookups, but it takes no null name, so
         * register with a null name throws NullPointerException.
         */
        private final Map<String, Class<? extends IService>> services = new ConcurrentHashMap<String, Class<? extends IService>>();

        /**
         * 登记服务; 实现类为 null 时取消该名称的登记
         */
        public void register(String name, Class<? extends IService> serviceClass) {
            // Passing null removes the name, so findService then returns null for it unless
            // another registry has it.
            if (serviceClass == null) {
                services.remove(name);
            } else {
                services.put(name, serviceClass);
            }
        }
    }
}
