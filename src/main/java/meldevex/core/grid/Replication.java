/*
 * Replication configuration extended with a name and a span, both plain properties; span defaults
 * to 0 through its Prop annotation.
 */
package meldevex.core.grid;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.replication.ReplicationConfig;

/**
 * 数据复制
 *
 */
@Model(ns = "clmt", type = "l_replication")
public class Replication extends ReplicationConfig {

	@Prop(name = "name")
	private String name;
	@Prop(name = "span", defaultValue = "0")
	private int span;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getSpan()
	{
		return span;
	}

	public void setSpan(int span)
	{
		this.span = span;
	}
}
