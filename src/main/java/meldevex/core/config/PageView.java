/*
 * A panel used as a page; it keeps all panel behavior and overrides setValue with an empty body.
 */
package meldevex.core.config;

import meldevex.common.model.Model;
import meldevex.core.api.ValueProvider;

@Model(type = "page", ns = "clmt")
public class PageView extends PanelView {
    private static final long serialVersionUID = -8730761929889375347L;
    @Override
    public void setValue(ValueProvider value) {
    }
}
