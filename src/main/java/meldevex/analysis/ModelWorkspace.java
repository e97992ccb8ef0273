/*
 * Loads one model's data directory and serves its parts. reload takes the model from a .dic file,
 * then registers .bas files as data blocks keyed by full path and .index files as indexes keyed by
 * file name without extension. Templates are read on demand from a subdirectory and kept only
 * while the static cacheEnabled flag is set. The directory comes from setDataDir or the
 * AnalyModel's workspace, and reload must follow it.
 */
package meldevex.analysis;

import meldevex.analy.io.DataBlock;
import meldevex.analysis.model.Index;
import meldevex.analysis.model.ModelSpec;
import meldevex.analy.model.AnalyTemplate;
import meldevex.api.analy.AnalyModel;
import meldevex.common.IOKit;
import meldevex.common.StrKit;
import meldevex.common.model.ModelTrans;
import meldevex.core.config.SystemInit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModelWorkspace {

	public static String templateDir = "templates/";
	public static boolean cacheEnabled = false;

	private String modelName;
	private String dataDir = "/";
	private ModelSpec model;
	private Map<String, DataBlock> bases = new LinkedHashMap<String, DataBlock>();
	private Map<String, Index> indexes = new HashMap<String, Index>();
	private Map<String, AnalyTemplate> templates = new HashMap<String, AnalyTemplate>();

	private AnalyModel analyModel;

	public ModelWorkspace() {
	}

	public ModelWorkspace(AnalyModel analyModel) {
		this.setAnalyModel(analyModel);
	}

	public String getModelName() {
		return modelName;
	}

	public ModelSpec getModel() {
		return model;
	}

	public void reload() {
		modelName = null;
		model = null;

		// Nothing loads unless the system reports error code 0; model and name then stay null.
		int message = SystemInit.getInstance().getErrorCode();
		if (message == 0) {
			try {
				// listFiles returns null for a missing directory, and the loop's failure becomes
				// the load error below; only the first .dic file met is used, in no set order.
				File[] files = new File(dataDir).listFiles();
				for (File file : files) {
					String filename = file.getName();
					if (file.isFile() == false)
						continue;

					if (filename.endsWith(".dic")) {
						modelName = filename.substring(0, filename.length() - ".dic".length());
						String json = readFileContent(file);
						model = ModelTrans.get().fromJson(json, ModelSpec.class);
						// A stored data size of 0 triggers computeLayout here, before loadBasFile
						// passes getDataSize to each block.
						if (model.getDataSize() == 0)
							model.computeLayout();
						break;
					}
				}

				// This pass needs the model for its data size. bases and indexes are not cleared:
				// a repeated .bas path keeps its old block and a repeated index name is replaced.
				if (model != null) {
					for (File file : files) {
						if (file.isFile() == false)
							continue;

						String filename = file.getName();
						if (filename.endsWith(".bas")) {
							loadBasFile(filename);
						} else if (filename.endsWith(".index")) {
							String json = readFileContent(file);
							Index index = ModelTrans.get().fromJson(json, Index.class);
							String name = filename.substring(0, filename.length() - ".index".length());
							index.setName(name);
							index.setKey(name);

							indexes.put(name, index);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new RuntimeException("load error: " + ex.getMessage());
			}
		}
	}

	/**
	 * read a file's content, reading it again with readContent1 when it
	 * does not start with '{' or '['
	 */
	private String readFileContent(File file) throws FileNotFoundException {
		// An empty file fails at charAt(0) and ends up as a load error.
		String json = IOKit.readContent(new FileInputStream(file));
		if (json.charAt(0) != '{' && json.charAt(0) != '[') {
			json = IOKit.readContent1(new FileInputStream(file));
		}
		return json;
	}

	public String getDataDir() {
		return dataDir;
	}

	public void setDataDir(String dataDir) {
		if (StrKit.isBlank(dataDir)) {
			this.dataDir = "/";
		} else {
			// The trailing slash lets file names be appended directly: "data" becomes "data/", and
			// a blank value falls back to "/".
			if (!dataDir.endsWith("/")) {
				dataDir += "/";
			}
			this.dataDir = dataDir;
		}

		File dir = new File(this.dataDir);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
	}

	private void loadBasFile(String filename) {
		String path = dataDir + filename;
		if (!bases.containsKey(path)) {
			DataBlock block = new DataBlock();
			block.configure(path, model.getDataSize());
			bases.put(path, block);
		}
	}

	public List<DataBlock> getBases() {
		List<DataBlock> list = new ArrayList<DataBlock>();
		for (DataBlock block : bases.values()) {
			list.add(block.copy());
		}
		return list;
	}

	/**
	 * name may be the full key or relative to the data directory: with "data/", "a.bas" is tried
	 * as given, then as "data/a.bas"; a copy is returned.
	 */
	public DataBlock getBase(String name) {
		DataBlock block = bases.get(name);
		if (block != null)
			return block.copy();

		DataBlock block2 = bases.get(dataDir + name);
		if (block2 != null)
			return block2.copy();

		return null;
	}

	public Index getIndex(String name) {
		return indexes.get(name);
	}

	public List<Index> getIndexes() {
		List<Index> list = new ArrayList<Index>();
		for (Index index : indexes.values()) {
			list.add(index);
		}
		return list;
	}

	public AnalyTemplate getTemplate(String name) {
		AnalyTemplate template = null;

		if (cacheEnabled) {
			template = templates.get(name);
		}

		if (template == null) {
			try {
				File file = new File(dataDir + templateDir + name);
				String json = readFileContent(file);
				template = ModelTrans.get().fromJson(json, AnalyTemplate.class);
				template.setName(name);

				if (cacheEnabled) {
					templates.put(name, template);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new RuntimeException("load error: " + ex.getMessage());
			}
		}

		return template;
	}

	public AnalyModel getAnalyModel() {
		return analyModel;
	}

	public void setAnalyModel(AnalyModel analyModel) {
		this.analyModel = analyModel;
		setDataDir(analyModel.getWorkspace());
	}
}
