/*
 * Config for one data item: value indications, option indications and the ext config.
 * computeLayout derives each indication's index, each option's bit position (ig), bitmapSize and
 * dataSize, then has the ext config fill in item values. dataSize and bitmapSize have no @Prop and
 * read 0 until it runs.
 */
package meldevex.analysis.model;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.util.ArrayList;
import java.util.List;

@Model(type = "AnalyDataItemConfig")
public class ModelSpec
	{
	@Prop(name = "name")
	private String name;
	@Prop(name = "valueIndications")
	private List<FieldSpec> valueIndications  = new ArrayList<>();
	@Prop(name = "optionIndications")
	private List<FieldSpec> optionIndications = new ArrayList<>();
	private int     dataSize;
	private int     bitmapSize;
	@Prop(name = "ext")
	private AnalyExtConfig  ext               = new AnalyExtConfig();

	public String getName()
		{
		return name;
		}

	public void setName(String name)
		{
		this.name = name;
		}

	/**
	 * Returns a new list with value indications first, so changes to it do not affect this spec.
	 */
	public List<FieldSpec> getIndications()
		{
		List<FieldSpec> list = new ArrayList<>();
		list.addAll(valueIndications);
		list.addAll(optionIndications);
		return list;
		}

	public List<FieldSpec> getValueIndications()
		{
		return valueIndications;
		}

	public List<FieldSpec> getOptionIndications()
		{
		return optionIndications;
		}

	/**
	 * Value indications are searched before option indications, so a duplicate id resolves to the
	 * value one.
	 */
	public FieldSpec findIndication(String id)
		{
		for (FieldSpec ind : valueIndications)
			{
			if (id.equals(ind.getId()))
				{
				return ind;
				}
			}
		for (FieldSpec ind : optionIndications)
			{
			if (id.equals(ind.getId()))
				{
				return ind;
				}
			}
		return null;
		}

	/**
	 * 计算数据存储布局
	 */
	public void computeLayout()
		{
		this.dataSize = 0;
		int index = 0;

		// 计算基础值的存储位置
		for (FieldSpec ind : valueIndications)
			{
			ind.setIndex(index ++);
			if ("byte".equals(ind.getValueType()))
				{
				this.dataSize ++;
				}
			else if ("short".equals(ind.getValueType()))
				{
				this.dataSize += 2;
				}
			else if ("int".equals(ind.getValueType()) || "float".equals(ind.getValueType()))
				{
				this.dataSize += 4;
				}
			else if ("long".equals(ind.getValueType()) || "double".equals(ind.getValueType()))
				{
				this.dataSize += 8;
				}
			}

		// 计算选项的存储位置
		this.bitmapSize = 0;
		int itemCount = 0;
		int wordIndex = 0;
		int bitIndex = 0;
		int itemIndex = -1;
		// Indices continue after the value indications, and every option indication must have
		// options set, since getOptions().getItems() is called on it.
		for (FieldSpec ind : optionIndications)
			{
			ind.setIndex(index ++);
			for (Option item : ind.getOptions().getItems())
				{
				// Positions run on across all option indications; bitIndex wraps at 32 while the
				// word is shifted by 6, so the 33rd item (zero-based 32) gets ig 64 and the 34th
				// gets 65.
				itemIndex = (wordIndex << 6) | bitIndex;// wordIndex * 64 + bitIndex;
				item.setIg(itemIndex);

				bitIndex ++ ;
				if (bitIndex == 32)
					{
					bitIndex = 0;
					wordIndex ++;
					}
				itemCount ++;
				}
			}
		// Rounds up to whole 32-bit words of four bytes each: 33 items give bitmapSize 2 and add 8
		// bytes, so with an int and a double value indication dataSize is 4 + 8 + 8 = 20.
		bitmapSize = (itemCount / 32) + (itemCount % 32 == 0 ? 0 : 1);
		this.dataSize += (bitmapSize * 4);

		// 生成扩展选项项的取值表达式
		ext.formatItemValues();
		}

	public int getDataSize()
		{
		return dataSize;
		}

	public int getBitmapSize()
		{
		return bitmapSize;
		}

	public void addValueIndication(String id, String name, String valueType, boolean stat)
		{
		FieldSpec ind = new FieldSpec();
		ind.setId(id);
		ind.setName(name);
		ind.setValueType(valueType);
		ind.setStat(stat);
		valueIndications.add(ind);
		}

	public void addOptionIndication(String id, String name, boolean singleSelection, String... texts)
		{
		FieldSpec ind = new FieldSpec();
		ind.setId(id);
		ind.setName(name);

		Values values = new Values();
		values.setSingleSelection(singleSelection);
		int i = 1;
		for (String text : texts)
			{
			// Values are 1-based and zero-padded below 10: texts A and B give "01" and "02", and
			// the tenth text gets "10".
			values.addItem(text, (i < 10 ? "0" + i : String.valueOf(i)));
			i ++;
			}
		ind.setOptions(values);
		optionIndications.add(ind);
		}

	public AnalyExtConfig getExt()
		{
		return ext;
		}
	}
