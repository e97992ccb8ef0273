/*
 * Pairs a data array with a parallel label array, so a value can be found from its label and a
 * label from its value by matching index. OPTIONS_YES_NO maps YES (1) and NO (0) to their two
 * labels.
 */
package meldevex.common.props;

import meldevex.common.ListKit;

/**
 * 通用选项
 */
public class CommonOptions
{
	private Object[] datas;
	private String[] labels;

    public static final int YES = 1, NO = 0;
    public static final CommonOptions OPTIONS_YES_NO = create(new Object[] {YES, NO}, new String[] {"是", "否"});
    
	private CommonOptions(Object[] datas, String[] labels)
	{
		this.datas = datas;
		this.labels = labels;
	}
	
	public Object[] getDatas()
	{
		return datas;
	}

	public String[] getLabels()
	{
		return labels;
	}
	
    public Object getData(String label)
    {
    	return getData(ListKit.getIndex(labels, label));
    }
    
    public Object getData(int index)
    {
    	// Any index outside datas, such as a negative one, yields null instead of throwing.
    	if(index < 0 || index >= datas.length)
    		return null;
    	return datas[index];
    }
    
    public int getDataIndex(Object data)
    {
    	return ListKit.getIndex(datas, data);
    }
	
	public String getLabel(Object data)
	{
    	int index = ListKit.getIndex(datas, data);
    	// Checked against labels separately because the two arrays may differ in length. A data
    	// value positioned past the last label gives null.
    	if(index < 0 || index >= labels.length)
    		return null;
    	return labels[index];
	}
	
	public static CommonOptions create(Object[] datas, String[] labels)
	{
		return new CommonOptions(datas, labels);
	}
}
