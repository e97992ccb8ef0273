/*
 * A generic factory whose genetate method builds a T from any number of untyped arguments.
 */
package meldevex.common;

/**
  * <p><b>用途：</b></p><p>IFactory</p>
  */
public interface IFactory<T> {

	T genetate(Object... args);
}
