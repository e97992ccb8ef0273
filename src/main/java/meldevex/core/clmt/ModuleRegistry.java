/*
 * Process-wide singleton that holds every loaded ModuleLoader, plus the parent class loader and
 * the listener that loaders read while loading. loadModules finds modules either as subdirectories
 * of a base directory or, when that is not a directory, as index files on the context class path.
 * Each parsed ModuleDef goes to a ModuleLoader, whose load adds the loader to the list. Set the
 * class loader and the listener before loading, because load reads them.
 */
package meldevex.core.clmt;

import meldevex.core.config.SystemInit;
import meldevex.core.io.ModelCodec;
import meldevex.core.log.MeldevexLog;
import meldevex.core.webapp.Meldevex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ModuleRegistry {
    private static ModuleRegistry INSTANCE = new ModuleRegistry();

    /**
     * Filled and emptied by ModuleLoader.load and unload, not by this class.
     */
    private List<ModuleLoader> modules;
    private int parallelism;
    private ModuleListener listener;
    private ClassLoader classLoader;

    public static ModuleRegistry getInstance() {
        return INSTANCE;
    }

    private ModuleRegistry() {
        modules = new ArrayList<ModuleLoader>();
        parallelism = SystemInit.getInstance().getErrorCode();
    }

    public List<ModuleLoader> getModules() {
        return modules;
    }

    /**
     * Case-insensitive, and the first match wins; returns null when no module has the name.
     */
    public ModuleLoader findModule(String moduleName) {
        for (ModuleLoader loader : this.modules) {
            if (loader.getModule().getName().equalsIgnoreCase(moduleName)) {
                return loader;
            }
        }
        return null;
    }

    public void loadModules(String baseDir, List<String> moduleNames) {
        File baseFile = null;
        try {
            URL baseUrl = Meldevex.getURL(baseDir);
            if (baseUrl != null) {
                File tmp = new File(baseUrl.toURI());
                if (tmp.isDirectory()) {
                    baseFile = tmp;
                }
            }
        } catch (Exception ex) {}
        if (baseFile != null) {
            File[] subdirs = baseFile.listFiles();
            for (File subdir : subdirs) {
                // When moduleNames is null, every subdirectory is loaded; otherwise a name must
                // match exactly, including case. Plain files are skipped.
                if (!subdir.isDirectory() || (moduleNames != null && !moduleNames.contains(subdir.getName()))) {
                    continue;
                }
                loadModuleDir(subdir);
            }
        } else if (moduleNames != null) {// 如果baseDir不是目录，那么在资源中寻找模块定义
            for (String moduleName : moduleNames) {
                // Resource mode reads from the context class loader. A module whose index is
                // absent is skipped without a log, and its loader gets a null base URL, so it has
                // no class loader of its own.
                String indexFileName = baseDir + moduleName + "/" + ModuleDef.INDEX_FILE_NAME;
                InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(indexFileName);
                if (is != null) {
                    ModuleDef def = ModelCodec.parseXmlAs(is, ModuleDef.class, ModuleDef.NAMESPACE);
                    if (def != null) {
                        ModuleLoader loader = new ModuleLoader(def, null);
                        loader.load();
                    } else {
                        MeldevexLog.sys().error("加载模块" + moduleName + "出错，读取" + ModuleDef.INDEX_FILE_NAME + "文件失败");
                        continue;
                    }
                }
            }
        }
    }

    /**
     * The first file named index.clmm, in any letter case, is used, and a directory without one is
     * ignored. The directory URL becomes the base for java/lib and java/classes.
     */
    private void loadModuleDir(File moduleDir) {
        File defFile = null;
        // 首先找到index文件
        for (File one : moduleDir.listFiles()) {
            if (one.isFile() && one.getName().equalsIgnoreCase(ModuleDef.INDEX_FILE_NAME)) {
                defFile = one;
                break;
            }
        }
        if (defFile != null) {
            try {
                ModuleDef def = ModelCodec.parseXmlAs(new FileInputStream(defFile), ModuleDef.class, ModuleDef.NAMESPACE);
                ModuleLoader loader = new ModuleLoader(def, moduleDir.toURI().toURL());
                loader.load();
            } catch (FileNotFoundException e) {
                MeldevexLog.sys().error("加载模块" + moduleDir.getName() + "出错，读取" + ModuleDef.INDEX_FILE_NAME + "文件失败: " +
                        e.getMessage());
                return;
            } catch (MalformedURLException e) {}
        }
    }

    public int getParallelism() {
        return parallelism;
    }

    public ModuleListener getListener() {
        return listener;
    }

    public void setListener(ModuleListener listener) {
        this.listener = listener;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

}
