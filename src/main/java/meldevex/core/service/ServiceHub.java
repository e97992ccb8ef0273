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

    public static class ServiceRegistry {
        private final Map<String, Class<? extends IService>> services = new ConcurrentHashMap<String, Class<? extends IService>>();

        /**
         * 登记服务; 实现类为 null 时取消该名称的登记
         */
        public void register(String name, Class<? extends IService> serviceClass) {
            if (serviceClass == null) {
                services.remove(name);
            } else {
                services.put(name, serviceClass);
            }
        }
    }
}
