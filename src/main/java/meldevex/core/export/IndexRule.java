/*
 * Describes how exported records are grouped into sections of an index file. A rule names the
 * field whose value, optionally cut by idSubstr, identifies a section, or it gives a fixed section
 * id, along with name, data and extra fields to copy. An optional sub rule forms the next level
 * down. Rules are filled through @Prop annotations or setters. linkChildren runs after loading so
 * the sub rule points back at this one, which lets a sub rule with no file of its own take its
 * parent's file through getFile.
 */
package meldevex.core.export;

import meldevex.common.model.Init;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;

/**
 * 数据分析索引映射规则。
 */
@Model(type="AnalyIndexRule")
public class IndexRule {
	/**
	 * Only MODE_NEW is compared when an index is built; any other mode lets the builder reuse the
	 * workspace's existing index for the same file.
	 */
	public static final String MODE_NEW = "new";
	public static final String MODE_APPEND = "append";
	public static final String MODE_REPLACE = "replace";
	
	/** 索引存放的文件 */
	@Prop(name="file")
	private String file;
	
	/** 存储名 */
	@Prop(name="name")
	private String name;
	
	/** 建立模式 */
	@Prop(name="mode", defaultValue=MODE_NEW)
	private String mode = MODE_NEW;
	
	/** 区间标识字段 */
	@Prop(name="idField")
	private String idField;
	
	/** 区间标识的截取范围 */
	@Prop(name="idSubstr")
	private int[] idSubstr;
	
	/** 区间名称字段 */
	@Prop(name="nameField")
	private String nameField;
	
	/** 区间数值字段 */
	@Prop(name="dataField")
	private String dataField;
	
	/** 需记录到区间的附加字段 */
	@Prop(name="keyFields")
	private String keyFields[];
	
	/** 指定的固定索引ID，设置后所有记录归入该区间 */
	@Prop(name="specificId")
	private String specificId;
	
	/** 固定索引区间的名称 */
	@Prop(name="specificName")
	private String specificName;
	
	/**
	 * parent is not loaded as a property; only linkChildren or getOrCreateSub set it.
	 */
	private IndexRule parent;

	/** 下层索引映射 */
	@Prop(name="sub")
	private IndexRule sub;
	
	/**
	 * 空构造
	 */
	public IndexRule() {
		super();
	}
	
	public IndexRule(String file) {
		super();
		this.file = file;
	}
	
	@Init
	private void linkChildren() {
		if (sub != null)
			sub.parent = this;
	}
	
	/**
	 * 获取输出索引文件名，未设置时取上级的文件名
	 * @return
	 */
	public String getFile() {
		// The loop body runs once. Once the parent's file has been copied into this field it is
		// kept, so a later change to the parent's file is not picked up.
		while (true) {
			if (file == null && parent != null) {
				file = parent.getFile();
				break;
			} else {
				break;
			}
		}
		return file;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getIdField() {
		return idField;
	}

	public void setIdField(String idField) {
		this.idField = idField;
	}
	
	public int[] getIdSubstr() {
		return idSubstr;
	}

	/**
	 * start and end are later passed to String.substring, so end is exclusive; (0, 2) on "ABCD"
	 * gives "AB".
	 */
	public void setIdSubstr(int start, int end) {
		this.idSubstr = new int[] { start, end };
	}

	public String getNameField() {
		return nameField;
	}

	public void setNameField(String nameField) {
		this.nameField = nameField;
	}

	public String getDataField() {
		return dataField;
	}

	public void setDataField(String dataField) {
		this.dataField = dataField;
	}
	
	public String[] getKeyFields() {
		return keyFields;
	}

	public void setKeyFields(String... keyFields) {
		this.keyFields = keyFields;
	}
	
	/**
	 * 获取子索引映射配置，如果不存在则自动创建
	 * @return
	 */
	public IndexRule getOrCreateSub() {
		if (sub == null) {
			// The new sub rule copies this rule's file field directly and not through getFile, so
			// it may start with null and resolve the file through parent later.
			sub = new IndexRule(file);
			sub.parent = this;
		}
		return sub;
	}

	public IndexRule getSub() {
		return sub;
	}
	
	public IndexRule getParent() {
		return parent;
	}

	public void setSpecific(String specificId, String specificName) {
		this.specificId = specificId;
		this.specificName = specificName;
	}

	public String getSpecificId() {
		return specificId;
	}

	public String getSpecificName() {
		return specificName;
	}
}
