package meldevex.api.analy;

import java.util.Map;

/**
 * 原始记录提供者
 */
public interface RecordProvider {
	
	/**
	 * 检查当前是否还有下一条数据
	 */
	boolean hasNext();
	
	/**
	 * 获取下一条记录的维度数据
	 */
	Map<String,Object> nextRecord();
	
	/**
	 * 关闭RecordProvider，释放资源
	 */
	void close();
}
