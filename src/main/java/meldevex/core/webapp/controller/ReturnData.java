/*
 * Holds the result of a controller action as a status code, a message, a forward target and a
 * keyed data map. It serialises itself to JSON through ModelTrans.
 */
package meldevex.core.webapp.controller;

import meldevex.common.JsonSerializer;
import meldevex.common.model.Model;
import meldevex.common.model.ModelTrans;
import meldevex.common.model.Prop;

import java.util.HashMap;

@Model
public class ReturnData implements JsonSerializer {
	public static final int SUCCESS = 1;
	public static final int ERROR = -1;
	@Prop(name = "code")
	private int code = SUCCESS;
	@Prop(name = "returnTip")
	private String returnTip;
	@Prop(name = "forward")
	private String forward;
	@Prop(name = "datas")
	private HashMap<String, Object> datas = new HashMap<String, Object>();

	public ReturnData() {
	}

	public ReturnData(int code, String returnTip) {
		this.code = code;
		this.returnTip = returnTip;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getReturnTip() {
		return returnTip;
	}

	public void setReturnTip(String returnTip) {
		this.returnTip = returnTip;
	}

	public String getForward() {
		return forward;
	}

	public void setForward(String forward) {
		this.forward = forward;
	}

	public Object getData(String key) {
		return datas.get(key);
	}

	/**
	 * Setting an existing key replaces its earlier value.
	 */
	public void setData(String key, Object data) {
		this.datas.put(key, data);
	}

	@Override
	public String toJson(StringBuilder sb) {
		StringBuilder json = (sb == null ? new StringBuilder() : sb);
		json.append(ModelTrans.get().notMarkType().toJson(this));
		return sb == null ? json.toString() : null;
	}
}
