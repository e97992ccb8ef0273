/*
 * Static entry points that look up a registered workspace by name and return its themes,
 * indicators, drop-down data or query table as text. The query method first saves the parsed
 * request under the workspace data directory, then builds the table.
 */
package meldevex.api.analy;

import meldevex.analysis.ModelWorkspace;
import meldevex.analysis.ResultBuilder;
import meldevex.analysis.WorkspaceRegistry;
import meldevex.analysis.model.ModelSpec;
import meldevex.analy.model.AnalyTemplate;
import meldevex.analysis.view.DpDataBuilder;
import meldevex.analysis.view.IndsBuilder;
import meldevex.common.IOKit;
import meldevex.common.model.ModelTrans;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class DataEntry {
	
	public static String getThemesJson(String workspace){
		ModelSpec spec=WorkspaceRegistry.getInstance().get(workspace).getModel();
		return ModelTrans.get().toJson(spec.getExt().getThemes());
	}
	
	public static String getIndsJson(Map<String,Object> uiParams){
		// The workspace name is read from the "project" key of the UI parameters.
		String workspace=(String)uiParams.get("project");
		ModelWorkspace ws=WorkspaceRegistry.getInstance().get(workspace);
		return new IndsBuilder().build(ws, uiParams);
	}
	
	public static String getDpData(Map<String,Object> uiParams){
		return new DpDataBuilder().build(uiParams);
	}
	
	public static String query(String json,String workspace,String tag){
		AnalyTemplate request=ModelTrans.get().fromJson(json, AnalyTemplate.class);
		
		ModelWorkspace ws=WorkspaceRegistry.getInstance().get(workspace);
		
		// Each query overwrites this same logs/last.at file, so only the latest request is kept.
		String logFile=ws.getDataDir()+"/logs/last.at";
		try {
			new File(logFile).getParentFile().mkdirs();
			// The parsed template is written back out as JSON, not the raw input text, and a
			// failed write is swallowed so the query still runs.
			IOKit.writeContent(ModelTrans.get().toJson(request), new FileOutputStream(logFile));
		} catch (Exception e) {
		}
		
		return ResultBuilder.buildTable(request, workspace, tag);
	}

}
