/*
 * Serializes one record into the binary chunk layout. Each value field is written first, in model
 * order, at the width of its declared type. The option fields follow, packed into a bitmap of
 * getBitmapSize ints.
 */
package meldevex.core.export;

import meldevex.analy.io.BinaryWriter;
import meldevex.analysis.model.FieldSpec;
import meldevex.analysis.model.ModelSpec;
import meldevex.analysis.model.Option;
import meldevex.analysis.model.Values;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 数据记录写入器。
 */
class RecordWriter {
	private ModelSpec source;
	
	/**
	 * 构造新对象
	 * @param model 数据记录模型
	 */
	protected RecordWriter(ModelSpec model) {
		this.source = model;
	}
	
	/**
	 * 将一条数据记录写入文件。
	 * @param record 记录的字段值
	 * @param writer 数据文件写入器
	 * @throws IOException
	 */
	protected void writeRecord(Map<String, Object> record, BinaryWriter writer) throws IOException {
		// 步骤一，将数值字段的值按字段类型写入文件
		for (FieldSpec item: source.getValueIndications()) {
			Object value = record.get(item.getName());
			// A missing value is written as zero.
			if (value == null)
				value = new Integer(0);
			if (!(value instanceof Number))
				throw new RuntimeException(item.getName() + "的数据只能为数字类型.");
			
			if ("byte".equals(item.getValueType())) {
				writer.writeByte(((Number)value).byteValue());
			} else if ("short".equals(item.getValueType())) {
				writer.writeShort(((Number)value).shortValue());
			} else if ("int".equals(item.getValueType())) {
				writer.writeInt(((Number)value).intValue());
			} else if ("long".equals(item.getValueType())) {
				writer.writeLong(((Number)value).longValue());
			} else if ("float".equals(item.getValueType())) {
				writer.writeFloat(((Number)value).floatValue());
			} else if ("double".equals(item.getValueType())) {
				writer.writeDouble(((Number)value).doubleValue());
			}
		}
		
		// 步骤二，将各选项字段的选中状态合并为位数据，并且写入
		int bits[] = new int[source.getBitmapSize()];
		Arrays.fill(bits, 0);
		// Bit positions run on across all option fields without restarting. Option number k
		// overall goes to int k / 32, bit k % 32; for example, the 35th option (k = 34) sets bit 2
		// of bits[1].
		int i = 0, j = 0;
		
		for (FieldSpec item: source.getOptionIndications()) {
			Object value = record.get(item.getName());
			Values field = item.getOptions();
			
			List<String> optionNames = null;
			// Only a multi-selection field whose value is a List is matched by membership. Any
			// other value is compared with each option value through equals, so a null value sets
			// no bit.
			if (!field.isSingleSelection() && value instanceof List<?>)
				optionNames = (List<String>) value;
			for (Option option: field.getItems()) {
				if (optionNames != null) {
					if (optionNames.contains(option.getValue()))
						bits[i] |= 1 << j;
				} else if (value != null && value.equals(option.getValue())) {
					bits[i] |= 1 << j;
				}
				j++;
				if (j == 32) {
					j = 0;
					i++;
				}
			}
		}
		for (int bitValue: bits) {
			writer.writeInt(bitValue);
		}
	}
}
