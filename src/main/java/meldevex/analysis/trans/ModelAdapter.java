/*
 * Serialization hook for the model framework: it renames the id and name keys of AnalyTree and
 * Section, drops layout and internal props, and in FIXED mode marks AnalyStatDimension beans. No
 * reverse key mapping or extra parsing is done, since toModelProp returns null and additionParse
 * is empty.
 */
package meldevex.analysis.trans;

import meldevex.analysis.model.FieldSpec;
import meldevex.analysis.model.AnalyTree;
import meldevex.analysis.model.Option;
import meldevex.analysis.model.Section;
import meldevex.analy.model.AnalyStatDimension;
import meldevex.common.model.TransAdapter;

import java.util.HashMap;
import java.util.Map;

class ModelAdapter implements TransAdapter
	{
	/**
	 * Null with the no-arg constructor, and then the FIXED branches never apply.
	 */
	private String typeName;

	ModelAdapter()
		{}

	ModelAdapter(String typeName)
		{
		this.typeName = typeName;
		}

	@Override
	public Map<String, Object> additionSerialize(Object bean)
		{
		if (bean instanceof AnalyStatDimension && AdapterTypes.FIXED.equals(typeName))
			{
			Map<String, Object> props = new HashMap<>();
			props.put("fixed", true);
			return props;
			}
		return null;
		}

	@Override
	public void additionParse(Object bean, Object json, String modelName)
		{}

	@Override
	public String toSerializedKey(String propKey, Class<?> clazz)
		{
		// AnalyTree and Section write id as "value" and name as "text"; null keeps the key unchanged.
		if (clazz == AnalyTree.class || clazz == Section.class)
			{
			if ("id".equals(propKey))
				{
				return "value";
				}

			if ("name".equals(propKey))
				{
				return "text";
				}
			}
		return null;
		}

	@Override
	public String toModelProp(String serializedKey, Class<?> clazz)
		{
		return null;
		}

	@Override
	public int[] getFilters()
		{
		return null;
		}

	@Override
	public boolean ignoreProp(Class<?> clazz, String propKey)
		{
		// In FIXED mode the bean's own fixed prop is skipped, and additionSerialize writes fixed
		// as true instead.
		if (AdapterTypes.FIXED.equals(typeName) && clazz == AnalyStatDimension.class && "fixed".equals(propKey))
			{
			return true;
			}

		// Classes are compared exactly, so a subclass such as Item is not matched by the Option
		// check.
		if (clazz == FieldSpec.class)
			{
			return "valueType".equals(propKey) || "index".equals(propKey);
			}

		if (clazz == Option.class)
			{
			return "ig".equals(propKey);
			}

		if (clazz == Section.class)
			{
			return "index".equals(propKey) || "scope".equals(propKey) || "parent".equals(propKey) || "props".equals(propKey);
			}

		return false;
		}
	}
