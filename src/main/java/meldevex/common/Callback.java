/*
 * A generic callback whose call method takes any number of untyped arguments and returns a T.
 */
package meldevex.common;

/**
  * <p><b>用途：</b></p><p>回调函数</p>
  */
public interface Callback<T> {
	
	T call(Object... args);

}
