/*
 * Callback told when a module's registrations are added or removed.
 */
package meldevex.core.clmt;

public interface ModuleListener {
    public void onModuleLoaded(ModuleLoader module);

    public void onModuleUnloaded(ModuleLoader module);
}
