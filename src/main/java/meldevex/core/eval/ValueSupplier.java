package meldevex.core.eval;

import meldevex.core.api.ValueProvider;

/**
 * 延迟取值的数据, such as a view element or a grid cell; get() returns its value.
 */
public interface ValueSupplier extends ValueProvider {
}
