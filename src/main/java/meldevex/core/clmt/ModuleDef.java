/*
 * Root of a module's index file, parsed from index.clmm in the clmt namespace. It carries author,
 * alias, version and the lists of functions, services and external resources that ModuleLoader
 * turns into live registrations.
 */
package meldevex.core.clmt;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.util.ArrayList;
import java.util.List;

@Model(type = "module", ns = ModuleDef.NAMESPACE)
public class ModuleDef extends DefBase {
    private static final long serialVersionUID = -3648063298490360485L;

    public static final String INDEX_FILE_NAME = "index.clmm";

    /**
     * Both directories are resolved against the module's base URL; the jars placed directly in the
     * lib directory, plus the classes directory, form the module's class path.
     */
    public static final String LIB_DIR = "java/lib";

    public static final String CLASSES_DIR = "java/classes";

    public static final String NAMESPACE = "clmt";

    @Prop(name = "author")
    private String author;

    /**
     * The namespace under which the module's functions are registered and later removed.
     */
    @Prop(name = "alias")
    private String alias;

    @Prop(name = "version")
    private String version;

    @Prop(name = "functions")
    private List<FunctionDef> functions;

    @Prop(name = "services")
    private List<ServiceDef> services;

    @Prop(name = "extResources")
    private List<ExtResourceDef> extResources;

    /**
     * The lists start empty, so a module with none of these sections still loads without null
     * checks.
     */
    public ModuleDef() {
        functions = new ArrayList<>();
        services = new ArrayList<>();
        extResources = new ArrayList<>();
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<FunctionDef> getFunctions() {
        return functions;
    }

    public List<ServiceDef> getServices() {
        return services;
    }

    public List<ExtResourceDef> getExtResources() {
        return extResources;
    }
}
