/*
 * Holds the ordered buttons of a bar. The list starts empty, and since there is no setter, callers
 * add to the returned list directly.
 */
package meldevex.core.config;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.util.ArrayList;
import java.util.List;

@Model(description = "buttonBar")
public class ButtonBar {
    @Prop(name = "items")
    private List<ButtonModel> items = new ArrayList<>();

    public List<ButtonModel> getItems() {
        return items;
    }
}
