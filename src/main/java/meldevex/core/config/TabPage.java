/*
 * A panel that serves as one page inside a tabs container; it adds nothing to panel behavior.
 */
package meldevex.core.config;

import meldevex.common.model.Model;

@Model(type = "tab_page", ns = "clmt")
public class TabPage extends PanelView {
    private static final long serialVersionUID = -5869268852608304798L;
}
