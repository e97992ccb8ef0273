/*
 * Turns one parsed ModuleDef into live registrations. load unloads any module with the same name,
 * builds a class loader over the module's jars and classes, and resolves functions, services and
 * external resources into maps. registerServices then publishes these to the function registry,
 * the service hub and the registry listener. unload closes the loader, unregisters everything and
 * removes the module from the registry. loadClass reads the classLoader field, so the loader must
 * be built before any class is resolved.
 */
package meldevex.core.clmt;

import meldevex.api.clmt.ClmtFunction;
import meldevex.api.clmt.DataObjectService;
import meldevex.api.clmt.IExtResource;
import meldevex.api.clmt.IService;
import meldevex.api.clmt.OperationService;
import meldevex.api.clmt.QueryService;
import meldevex.api.clmt.ValidateService;
import meldevex.common.ClassKit;
import meldevex.core.eval.FunctionRegistry;
import meldevex.core.expr.ExprFunction;
import meldevex.core.log.MeldevexLog;
import meldevex.core.service.ServiceHub;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ModuleLoader {
    private ModuleDef module;
    /**
     * A null base URL means the module came from class path resources, so it gets no class loader
     * of its own.
     */
    private URL baseUrl;
    private URLClassLoader classLoader;

    private HashMap<String, Object> functions;
    private Map<String, Class<? extends IService>> services;
    /**
     * Maps a resource name to a two-element array: the model class, then the UI class or null.
     */
    private Map<String, Class<?>[]> extResources;

    public ModuleLoader(ModuleDef module, URL baseUrl) {
        this.module = module;
        this.baseUrl = baseUrl;
    }

    public ModuleDef getModule() {
        return module;
    }

    public void load() {
        // Names are compared case-insensitively, so a module named Geo replaces an earlier geo;
        // the old one is unloaded first so its registrations and loader are gone before the new
        // ones are added.
        ModuleLoader oldModule = ModuleRegistry.getInstance().findModule(module.getName());
        if (oldModule != null) {
            oldModule.unload();
        }
        if (baseUrl != null) {
            ArrayList<URL> urls = new ArrayList<URL>();
            try {
                // Only files ending in .jar directly inside java/lib are added; subdirectories are
                // not searched. A module may have no java/lib.
                URL libUrl = new URL(baseUrl.toString() + "/" + ModuleDef.LIB_DIR);
                File libFile = new File(libUrl.toURI());
                for (File f : libFile.isDirectory() ? libFile.listFiles() : new File[0]) {
                    if (f.isFile() && f.getName().endsWith(".jar")) {
                        urls.add(new URL(libUrl.toString() + "/" + f.getName()));
                    }
                }
                URL classesUrl = new URL(baseUrl.toString() + "/" + ModuleDef.CLASSES_DIR);
                File classesFile = new File(classesUrl.toURI());
                // An empty classes directory is left off the path. A missing one makes list return
                // null, the catch below absorbs that, and any jars already collected are kept.
                if (classesFile.list().length > 0) {
                    // The trailing slash makes URLClassLoader treat the URL as a directory rather
                    // than as a jar.
                    urls.add(new URL(classesUrl.toString() + "/"));
                }
            } catch (Exception ex) {}
            if (urls.size() > 0) {
                // When the registry's loader is set it becomes the parent, so module classes can
                // see the classes it provides.
                ClassLoader parentLoader = ModuleRegistry.getInstance().getClassLoader();
                if (parentLoader != null) {
                    classLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]), parentLoader);
                } else {
                    classLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]));
                }
            }
        }
        functions = new HashMap<String, Object>();
        for (FunctionDef func : module.getFunctions()) {
            // The expression wins when a definition has both. Example: params x and y with
            // expression x+y give ExprFunction(name, [x, y], "x+y").
            if (func.getExpression() != null) {
                String[] argNames = new String[func.getParams().size()];
                for (int i = 0; i < argNames.length; i++) {
                    argNames[i] = func.getParams().get(i).getName();
                }
                functions.put(func.getName(), new ExprFunction(func.getName(), argNames, func.getExpression()));
            } else {
                Class<?> cls = loadClass(func.getClassName());
                String errorInfo = null;
                FunctionWrapper functionWrapper = null;
                // If the class is missing or does not implement ClmtFunction, no wrapper is built
                // and errorInfo stays null; newInstance needs a no-arg constructor.
                if (cls != null && ClmtFunction.class.isAssignableFrom(cls)) {
                    try {
                        ClmtFunction obj = (ClmtFunction)cls.newInstance();
                        functionWrapper = new FunctionWrapper(this, func.getName(), obj);
                    } catch (Exception ex) {
                        errorInfo = ex.getMessage();
                    }
                }
                if (functionWrapper != null) {
                    functions.put(func.getName(), functionWrapper);
                } else {
                    MeldevexLog.sys().error("模块" + module.getName() + "加载函数实现类[" + func.getClassName() + "]失败:" + errorInfo);
                }
            }
        }
        services = new HashMap<String, Class<? extends IService>>();
        for (ServiceDef svc : module.getServices()) {
            Class<?> cls = loadClass(svc.getClassName());
            if (cls != null && IService.class.isAssignableFrom(cls)) {
                services.put(svc.getName(), (Class<? extends IService>)cls);
            } else {
                MeldevexLog.sys().error("模块" + module.getName() + "加载服务实现类[" + svc.getClassName() + "]失败");
            }
        }
        extResources = new HashMap<String, Class<?>[]>();
        for (ExtResourceDef res : module.getExtResources()) {
            Class<?> modelClass = loadClass(res.getModelClass());
            // The studio's editor class, which a server need not name
            Class<?> uiClass = res.getUiEditClass() != null ? loadClass(res.getUiEditClass()) : null;
            // uiClass may be null here without rejecting the resource; only the model class has to
            // load and implement IExtResource.
            if (modelClass != null && IExtResource.class.isAssignableFrom(modelClass)) {
                extResources.put(res.getName(), new Class<?>[] {modelClass, uiClass});
            } else {
                MeldevexLog.sys().error("模块" + module.getName() + "加载扩展资源实现类[" + res.getModelClass() + "]失败");
            }
        }
        registerServices();// 注册函数与服务
        ModuleRegistry.getInstance().getModules().add(this);// 添加到模块注册表中
        MeldevexLog.sys().info("Clmt module [" + module.getName() + "] loaded.");
    }

    public void unload() {
        // Once closed, the module loader can no longer load new classes or resources. The field is
        // cleared so a later loadClass on this instance falls back to the registry loader or
        // ClassKit.
        if (classLoader != null) {
            try {
                classLoader.close();
            } catch (IOException ex) {}
            classLoader = null;
        }
        // 取消所有注册服务
        unregisterServices();
        ModuleRegistry.getInstance().getModules().remove(this);
    }

    /**
     * Functions are registered under the module alias as one batch, which is skipped when there
     * are none. Each service goes under its qualified name into the first registry that matches,
     * checked in the order query, data object, operation, validate; a class that implements none
     * of these stays in the map but is registered nowhere. The listener runs last, so it sees the
     * finished registrations.
     */
    public void registerServices() {
        if (functions.size() > 0) {
            FunctionRegistry.getInstance().registerFunctions(module.getAlias(), functions);
        }
        for (Map.Entry<String, Class<? extends IService>> e : services.entrySet()) {
            String svcName = qualifyName(e.getKey());
            Class<? extends IService> svcClass = e.getValue();
            if (QueryService.class.isAssignableFrom(svcClass)) {
                ServiceHub.getQueryRegistry().register(svcName, svcClass);
            } else if (DataObjectService.class.isAssignableFrom(svcClass)) {
                ServiceHub.getDataObjectRegistry().register(svcName, svcClass);
            } else if (OperationService.class.isAssignableFrom(svcClass)) {
                ServiceHub.getOperationRegistry().register(svcName, svcClass);
            } else if (ValidateService.class.isAssignableFrom(svcClass)) {
                ServiceHub.getValidateRegistry().register(svcName, svcClass);
            }
        }
        ModuleListener listener = ModuleRegistry.getInstance().getListener();
        if (listener != null) {
            listener.onModuleLoaded(this);
        }
    }

    /**
     * Mirrors registerServices: it drops the alias namespace from the function table, registers
     * null under each qualified service name using the same choice of registry, then notifies the
     * listener.
     */
    public void unregisterServices() {
        // 取消所有注册服务
        FunctionRegistry.getInstance().getFunctionTable().getNamespaces().remove(module.getAlias());
        for (Map.Entry<String, Class<? extends IService>> e : services.entrySet()) {
            String svcName = qualifyName(e.getKey());
            Class<? extends IService> svcClass = e.getValue();
            if (QueryService.class.isAssignableFrom(svcClass)) {
                ServiceHub.getQueryRegistry().register(svcName, null);
            } else if (DataObjectService.class.isAssignableFrom(svcClass)) {
                ServiceHub.getDataObjectRegistry().register(svcName, null);
            } else if (OperationService.class.isAssignableFrom(svcClass)) {
                ServiceHub.getOperationRegistry().register(svcName, null);
            } else if (ValidateService.class.isAssignableFrom(svcClass)) {
                ServiceHub.getValidateRegistry().register(svcName, null);
            }
        }
        // 回调注销
        ModuleListener listener = ModuleRegistry.getInstance().getListener();
        if (listener != null) {
            listener.onModuleUnloaded(this);
        }
    }

    /**
     * Example: module geo with service lookup gives "[geo] : lookup"; findService expects names in
     * exactly this form.
     */
    private String qualifyName(String name) {
        return "[" + module.getName() + "] : " + name;
    }

    public ServiceDef findService(String qualifiedName) {
        for (ServiceDef svc : module.getServices()) {
            String name = qualifyName(svc.getName());
            if (name.equals(qualifiedName)) {
                return svc;
            }
        }
        return null;
    }

    /**
     * Example: module geo with path shape.xml gives "geo/shape.xml"; findExtResource matches
     * resource names in this form.
     */
    public String resourcePath(String path) {
        return module.getName() + "/" + path;
    }

    public ExtResourceDef findExtResource(String qualifiedName) {
        for (ExtResourceDef res : module.getExtResources()) {
            String name = resourcePath(res.getName());
            if (name.equals(qualifiedName)) {
                return res;
            }
        }
        return null;
    }

    /**
     * Takes the module-qualified form, unlike getExtResourceClasses. Returns null when no
     * definition matches or when the resource failed to load.
     */
    public Class<?>[] getExtResourceClassesByName(String name) {
        ExtResourceDef resDef = findExtResource(name);
        if (resDef != null) {
            return extResources.get(resDef.getName());
        }
        return null;
    }

    public Class<?>[] getExtResourceClasses(ExtResourceDef resDef) {
        return extResources.get(resDef.getName());
    }

    /**
     * Tries the module's own loader if there is one, otherwise the registry loader, then ClassKit
     * as a last resort. Each not-found is swallowed, and null means no source had the class.
     */
    private Class<?> loadClass(String className) {
        Class<?> cls = null;
        if (classLoader != null) {
            try {
                // 首先在模块自身的类加载器中寻找类
                cls = classLoader.loadClass(className);
            } catch (ClassNotFoundException ex) {}
        } else if (ModuleRegistry.getInstance().getClassLoader() != null) {
            try {
                // 从注册表设置的加载器中加载
                cls = ModuleRegistry.getInstance().getClassLoader().loadClass(className);
            } catch (ClassNotFoundException ex) {}
        }
        if (cls == null) {
            try {
                cls = ClassKit.get().loadClass(className);
            } catch (ClassNotFoundException e) {}
        }
        return cls;
    }
}
