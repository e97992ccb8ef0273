package meldevex.core.export;

import meldevex.analysis.model.Index;
import meldevex.analysis.model.Section;
import meldevex.analy.scope.IndexScope;

import java.util.Map;

/**
 * 字段区间索引项。各项可有上级索引项，构成树状结构。
 */
class IndexEntry {
	IndexRule spec; // 索引配置
	Index index; // 所属索引容器
	IndexEntry parent; // 上一级的索引项，如果有的话

	private String key; // 当前存储键
	private Section section; // 当前区间节点
	private IndexScope row; // 当前存储记录区间

	final IndexBuilder owner; // 所属索引构建器

	IndexEntry(IndexBuilder owner) {
		this.owner = owner;
	}

	boolean isNewKey(String key) {
		// A parent section added after this one also starts a new one here, even for the same key.
		return section == null || (!section.getId().equals(key))
				|| (parent != null && parent.section.getIndex() > section.getIndex());
	}

	/**
	 * 将记录加入索引。如果指定了固定索引ID，则不做处理
	 * @param values 记录属性值集合
	 * @param relatedId 记录在当前块文件中的序号
	 */
	void addRecord(Map<String, Object> values, int relatedId) {
		if (spec.getSpecificId() != null)
			return;
		// The id field must be present in every record. idSubstr is a [start, end) range of the id
		// text.
		String key = values.get(spec.getIdField()).toString();
		int substr[] = spec.getIdSubstr();
		if (substr != null)
			key = key.substring(substr[0], substr[1]);
		// Sections rely on records arriving grouped by key. A key that comes back after a
		// different one starts another section.
		if (isNewKey(key)) { // 如与前一个指定索引类型值不同，则创建新区间
			// A range already ended by a new chunk keeps its end.
			if (section != null && row.getEnd() == 0L)
				row.setEnd(relatedId);
			startSection(key, relatedId);
			
			if (spec.getNameField() != null)
				section.setName((String)values.get(spec.getNameField()));
			if (spec.getDataField() != null)
				section.setData((Number) values.get(spec.getDataField()));
			if (spec.getKeyFields() != null) {
				for (String field: spec.getKeyFields())
					section.putProp(field, values.get(field));
			}
		} else if (row.getEnd() != 0L) { // 当前记录区间已结束时，开启新的记录区间
			startRow(relatedId);
		}
	}
	
	void startSection(String key, int relatedId) {
		section = new Section();
		index.addItem(section);
		section.setId(key);
		if (parent != null)
			section.setParent((parent.section).getId());
		
		startRow(relatedId);
	}
	
	void startRow(int relatedId) {
		row = new IndexScope();
		section.getScope().add(row);
		// The store id is the current chunk file name set by updateKey, not the section key.
		row.setStoreId((key));
		row.setBegin(relatedId);
		row.setEnd(0L);
	}

	/**
	 * 结束当前记录区间，并切换到指定的存储键。
	 * @param key 存储键，为空时只结束当前区间
	 * @param relatedId 当前记录区间的结束序号
	 */
	void updateKey(String key, int relatedId) {
		if (section != null) { // 结束当前记录区间
			row.setEnd(relatedId);
		}
		if (key != null) {
			this.key = key;

			// A fixed-id entry has a single section, created at the first chunk. Every later chunk
			// adds a row starting at 0.
			if (spec.getSpecificId() != null) {
				if (section == null) {
					startSection(spec.getSpecificId(), 0);
					section.setName(spec.getSpecificName());
				} else {
					startRow(0);
				}
			}
		}
	}
}
