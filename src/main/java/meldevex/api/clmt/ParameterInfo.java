/*
 * Serializable description of one service parameter, holding its name, type and description,
 * mapped to the param_info model type in the clmt namespace.
 */
package meldevex.api.clmt;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.io.Serializable;

@Model(type = "param_info", ns = "clmt")
public class ParameterInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@Prop(name = "name")
	private String name;
	@Prop(name = "type")
	private String type;
	@Prop(name = "description")
	private String description;

	public ParameterInfo() {

	}

	/**
	 * This constructor leaves type null until setType is called.
	 */
	public ParameterInfo(String name, String desc) {
		this.name = name;
		this.description = desc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
