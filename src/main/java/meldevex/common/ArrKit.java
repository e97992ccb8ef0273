/*
 * Appends values to an array by building a new one, leaving the input array unchanged. Each of the
 * seven overloads copies arr into the front of a fresh array of length arr.length + vals.length
 * and writes vals after it.
 */
package meldevex.common;

/**
  * <p><b>用途：</b></p><p>ArrKit</p>
  */
public class ArrKit {
	
	/**
	 * add(new Object[]{a, b}, c) returns {a, b, c}. With no vals the result is a same-length copy,
	 * and a null arr throws NullPointerException.
	 */
	public static Object[] add(Object[] arr, Object... vals){
		Object[] rtn = new Object[arr.length + vals.length];
		System.arraycopy(arr, 0, rtn, 0, arr.length);
		for(int i=0; i<vals.length; i++){
			rtn[arr.length + i] = vals[i];
		}
		return rtn;
	}
	
	/**
	 * This separate overload lets callers get a String[] back instead of an Object[] they would
	 * have to cast.
	 */
	public static String[] add(String[] arr, String... vals){
		String[] rtn = new String[arr.length + vals.length];
		System.arraycopy(arr, 0, rtn, 0, arr.length);
		for(int i=0; i<vals.length; i++){
			rtn[arr.length + i] = vals[i];
		}
		return rtn;
	}
	
	/**
	 * The primitive overloads are needed because boolean[], int[], double[] and float[] cannot be
	 * passed as Object[].
	 */
	public static boolean[] add(boolean[] arr, boolean... vals){
		boolean[] rtn = new boolean[arr.length + vals.length];
		System.arraycopy(arr, 0, rtn, 0, arr.length);
		for(int i=0; i<vals.length; i++){
			rtn[arr.length + i] = vals[i];
		}
		return rtn;
	}
	
	public static int[] add(int[] arr, int... vals){
		int[] rtn = new int[arr.length + vals.length];
		System.arraycopy(arr, 0, rtn, 0, arr.length);
		for(int i=0; i<vals.length; i++){
			rtn[arr.length + i] = vals[i];
		}
		return rtn;
	}
	
	public static double[] add(double[] arr, double... vals){
		double[] rtn = new double[arr.length + vals.length];
		System.arraycopy(arr, 0, rtn, 0, arr.length);
		for(int i=0; i<vals.length; i++){
			rtn[arr.length + i] = vals[i];
		}
		return rtn;
	}
	
	public static float[] add(float[] arr, float... vals){
		float[] rtn = new float[arr.length + vals.length];
		System.arraycopy(arr, 0, rtn, 0, arr.length);
		for(int i=0; i<vals.length; i++){
			rtn[arr.length + i] = vals[i];
		}
		return rtn;
	}
	
	public static Class<?>[] add(Class<?>[] arr, Class<?>... vals){
		Class<?>[] rtn = new Class<?>[arr.length + vals.length];
		System.arraycopy(arr, 0, rtn, 0, arr.length);
		for(int i=0; i<vals.length; i++){
			rtn[arr.length + i] = vals[i];
		}
		return rtn;
	}

}
