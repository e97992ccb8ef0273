/*
 * Keeps workspaces by model name in one lazily created shared instance. register reads the name at
 * call time, so a workspace registered before reload is stored under a null name; a second
 * workspace with the same name replaces the first, and getNames follows no set order.
 */
package meldevex.analysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkspaceRegistry {

	private Map<String, ModelWorkspace> workspaces = new HashMap<String, ModelWorkspace>();
	private static WorkspaceRegistry instance;

	private WorkspaceRegistry() {
	}

	public void register(ModelWorkspace workspace) {
		workspaces.put(workspace.getModelName(), workspace);
	}

	public ModelWorkspace get(String modelName) {
		return workspaces.get(modelName);
	}

	public List<String> getNames() {
		List<String> names = new ArrayList<String>();
		for (ModelWorkspace ws : workspaces.values()) {
			names.add(ws.getModelName());
		}
		return names;
	}

	public static WorkspaceRegistry getInstance() {
		if (instance == null) {
			instance = new WorkspaceRegistry();
		}
		return instance;
	}
}
