package meldevex.core.export;

import meldevex.analysis.ModelWorkspace;
import meldevex.analysis.model.Index;
import meldevex.common.IOKit;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 构建树状存储索引，用以按树形索引情况展现数据分布。最末索引一键对应多行存储区间。
 * 索引先在内存中建立，待最后一次性输出到磁盘。
 */
public class IndexBuilder {
	private ModelWorkspace context; // 数据模型
	private List<Index> indexes = new ArrayList<Index>(); // 构建好的区间索引集
	private List<IndexEntry> entries = new ArrayList<IndexEntry>();
	
	/**
	 * 构造新对象
	 * @param context 数据模型
	 * @param rules 索引配置列表
	 */
	public IndexBuilder(ModelWorkspace context, IndexRule rules[]) {
		this.context = context;
		buildEntries(rules);
	}

	/**
	 * 根据索引配置列表，为每个配置及其下层配置建立索引项。
	 * @param specs 索引配置列表
	 */
	private void buildEntries(IndexRule specs[]) {
		// The entries for a rule's sub chain follow their parent in the list. This keeps a
		// parent's current section updated before a child reads its key in the same addRecord
		// pass.
		for (IndexRule spec: specs) {
			Index index = indexFor(spec);
			IndexEntry entry = addEntry(spec, index, null);
			
			while ((spec = spec.getSub()) != null) {
				// Sub entries share the top rule's Index and take the previous entry as parent.
				entry = addEntry(spec, index, entry);
			}
		}
	}
	
	/**
	 * 按索引配置获取已存在或创建新的文件索引容器
	 * @param spec 索引配置信息
	 * @return 文件索引容器
	 */
	private Index indexFor(IndexRule spec) {
		String file = spec.getFile();
		Index result = null;
		// Unless the mode is "new", an index already in the workspace is reused; otherwise a fresh
		// one is created.
		if (!"new".equals(spec.getMode()))
			result = context.getIndex(file);
			
		if (result == null) {
			result = new Index();
			result.setKey(spec.getFile());
			result.setName(spec.getName());
		}
		indexes.add(result);
		
		return result;
	}

	/**
	 * 由索引配置信息及索引容器创建索引项，并设置其上级索引项。
	 * @param spec 索引配置信息
	 * @param index 索引容器对象
	 * @param parent 上级索引项，可以为空
	 * @return 创建的索引项
	 */
	private IndexEntry addEntry(IndexRule spec, Index index, IndexEntry parent) {
		IndexEntry entry = new IndexEntry(this);
		entry.spec = spec;
		entry.index = index;
		entries.add(entry);
		
		if (parent != null) {
			entry.parent = parent;
		}
		
		return entry;
	}

	/**
	 * 将一条记录加入各索引项。
	 * @param values 记录的属性值集
	 * @param at 该记录在当前块文件中的序号
	 */
	public void addRecord(Map<String, Object> values, int at) {
		for (IndexEntry attr: entries)
			attr.addRecord(values, at);
	}
	
	/**
	 * 结束当前块文件的记录区间，并切换到指定的存储键。
	 * @param storeId 区间存储键，为块文件名
	 * @param startAt 当前记录区间的结束序号
	 */
	public void addKey(String storeId, int startAt) {
		for (IndexEntry attr: entries)
			attr.updateKey(storeId, startAt);
	}
	
	/**
	 * 持久化索引存储，以索引文件名加.index为文件名
	 * @param endAt 最后一个存储区间的结束号，不包含该行
	 */
	public void flush(int endAt) throws IOException {
		// A null key only ends the open ranges and starts none.
		addKey(null, endAt); // 结束最后一个键区间
		
		for (Index index: indexes) {
			// Each index is written to the data directory as its file name plus ".index".
			IOKit.writeContent(index.toJson(), new FileOutputStream(context.getDataDir() + index.getKey() + ".index"));
		}
	}
}
