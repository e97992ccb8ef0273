package meldevex.core.engine.data;

import meldevex.core.component.BaseComponent;

/**
 * A data call component. CalcLog logs components of this kind; no component of the templet extends it.
 */
public abstract class DataCall extends BaseComponent {
    private static final long serialVersionUID = -5360713987346186105L;
}
