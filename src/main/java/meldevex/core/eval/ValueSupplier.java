package meldevex.core.eval;

import meldevex.core.api.ValueProvider;

/**
 * Data whose value is taken late, such as a view element or a grid cell; get() returns its value.
 */
public interface ValueSupplier extends ValueProvider {
}
