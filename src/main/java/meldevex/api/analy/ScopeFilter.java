package meldevex.api.analy;

/**
 * 数据项过滤条件对象，每个数据项对应维度的过滤条件，用于过滤掉不在条件范围内的数据项，
 * 从而实现范围条件过滤，例如日期范围过滤。
 * 
 * <p>
 * 由于有些模型没有某个类型的数据项，那么接口对应的取值方法不必实现。
 * </p>
 */
public interface ScopeFilter {
    /**
     * 过滤项的第一个int类型数据值
     */
    public int getIntVal1();

    /**
     * 过滤项的第二个int类型数据值
     */
    public int getIntVal2();

    /**
     * 过滤项的第一个long类型数据值
     */
    public long getLongVal1();
    
    /**
     * 过滤项的第二个long类型数据值
     */
    public long getLongVal2();
    
    /**
     * 过滤项的第一个float类型数据值
     */
    public float getFloatVal1();
    
    /**
     * 过滤项的第二个float类型数据值
     */
    public float getFloatVal2();
    
    /**
     * 过滤项的第一个double类型数据值
     */
    public double getDoubleVal1();
    
    /**
     * 过滤项的第二个double类型数据值
     */
    public double getDoubleVal2();
}
