package meldevex.core.engine.data.entity;

import meldevex.core.component.BaseComponent;

/**
 * A data object component. CalcLog and CalcException name components of this kind; no component of the
 * templet extends it.
 */
public abstract class DataObject extends BaseComponent {
    private static final long serialVersionUID = 2618021367410694532L;
}
