/*
 * Holds one filter's bounds or value lists in each of the int, long, float and double widths,
 * which generated data item code reads through the ScopeFilter and ListFilter getters. Scope
 * checks compare a field against Val1 and Val2, and list checks test membership in the Vals array
 * of the field's type. The object also carries its own position (index, group index, sub index),
 * an enabled flag that IndexGroup.finish turns on, and a bit position split into a word number and
 * a mask.
 */
package meldevex.analy.scope;

import meldevex.api.analy.ListFilter;
import meldevex.api.analy.ScopeFilter;

public class FilterValues implements ListFilter, ScopeFilter{
	
	public final static int KIND_NONE = 0;
	public final static int KIND_SCOPE = 1;
	public final static int KIND_LIST = 2;
	
	protected int index;
	private int groupIndex, subIndex;
	/**
	 * Starts false and is set to true for every filter of a group when IndexGroup.finish runs with
	 * filters present.
	 */
	private boolean enabled  = false;
	private int bitWord, bitMask;
	
	private int intVal1, intVal2;
	private long longVal1, longVal2;
	private float floatVal1, floatVal2;
	private double doubleVal1, doubleVal2;
	private int[] intVals;
	private long[] longVals;
	private float[] floatVals;
	private double[] doubleVals;
	
	
	public FilterValues(int index){
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public int getGroupIndex() {
		return groupIndex;
	}

	/**
	 * IndexGroup.setFilters calls this with the group's field index.
	 */
	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public int getSubIndex() {
		return subIndex;
	}

	public void setSubIndex(int subIndex) {
		this.subIndex = subIndex;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Splits a bit index into a 64-bit word number and a mask for the bit inside that word: index
	 * 70 gives word 70 >> 6 = 1 and bit 70 & 63 = 6, so the mask is 1 << 6 = 64.
	 */
	public void setBitIndex(int index){
		this.bitWord = (index >> 6);
		this.bitMask = 1 << (index & 63);
	}
	
	public int getBitWord(){
		return this.bitWord;
	}
	
	public int getBitMask(){
		return this.bitMask;
	}

	/**
	 * Val1 and Val2 are the inclusive lower and upper bounds in generated scope checks, and byte
	 * and short fields also use these int bounds.
	 */
	@Override
	public int getIntVal1() {
		return intVal1;
	}

	public void setIntVal1(int intVal1) {
		this.intVal1 = intVal1;
	}

	@Override
	public int getIntVal2() {
		return intVal2;
	}

	public void setIntVal2(int intVal2) {
		this.intVal2 = intVal2;
	}

	@Override
	public long getLongVal1() {
		return longVal1;
	}

	public void setLongVal1(long longVal1) {
		this.longVal1 = longVal1;
	}

	@Override
	public long getLongVal2() {
		return longVal2;
	}

	public void setLongVal2(long longVal2) {
		this.longVal2 = longVal2;
	}

	@Override
	public float getFloatVal1() {
		return floatVal1;
	}

	public void setFloatVal1(float floatVal1) {
		this.floatVal1 = floatVal1;
	}

	@Override
	public float getFloatVal2() {
		return floatVal2;
	}

	public void setFloatVal2(float floatVal2) {
		this.floatVal2 = floatVal2;
	}

	@Override
	public double getDoubleVal1() {
		return doubleVal1;
	}

	public void setDoubleVal1(double doubleVal1) {
		this.doubleVal1 = doubleVal1;
	}

	@Override
	public double getDoubleVal2() {
		return doubleVal2;
	}

	public void setDoubleVal2(double doubleVal2) {
		this.doubleVal2 = doubleVal2;
	}

	/**
	 * Generated list checks compare with element 0 when the length is 1 and loop otherwise, so an
	 * empty array matches no value.
	 */
	@Override
	public int[] getIntVals() {
		return intVals;
	}

	public void setIntVals(int[] intVals) {
		this.intVals = intVals;
	}

	@Override
	public long[] getLongVals() {
		return longVals;
	}

	public void setLongVals(long[] longVals) {
		this.longVals = longVals;
	}

	@Override
	public float[] getFloatVals() {
		return floatVals;
	}

	public void setFloatVals(float[] floatVals) {
		this.floatVals = floatVals;
	}

	@Override
	public double[] getDoubleVals() {
		return doubleVals;
	}

	public void setDoubleVals(double[] doubleVals) {
		this.doubleVals = doubleVals;
	}
	
}
