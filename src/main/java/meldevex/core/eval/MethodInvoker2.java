package meldevex.core.eval;

import meldevex.core.builtin.Coercion;
import meldevex.core.eval.template.NodeRenderer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodInvoker2 implements Invoker
{
	/**
	 * With a converter, this method belongs to the converter and takes the converted target first.
	 * paramTypes then lists only the remaining args.
	 */
	private Method method;
	private Converter converter;
	private Class<?>[] paramTypes;
	private String name;
	private boolean enabled = true;
	private NodeRenderer parent;
	private String owner;
	private boolean marked = false;
	private SourceRef source;
	
	public MethodInvoker2()
    {
    }

	public Method getMethod()
	{
		return method;
	}

	public void setMethod(Method method)
	{
		this.method = method;
	}

	public void setConverter(Converter converter)
	{
		this.converter = converter;
	}

	public Class<?>[] getParamTypes()
	{
		return paramTypes;
	}

	public void setParamTypes(Class<?>[] paramTypes)
	{
		this.paramTypes = paramTypes;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public boolean canInvokeDirectly()
	{
		return enabled;
	}
	
	public void setEnabled(boolean v)
	{
		enabled = v;
	}

	public String getOwner()
	{
		return owner;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	/**
	 * Always ends in "()" whatever the parameters, e.g. owner "Str" and name "len" give
	 * "Str.len()".
	 */
	public String getSignature()
    {
    	return (owner != null ? owner + "." + name : name) + "()";
    }
	
	/**
	 * Cacheable only when marked.
	 */
	@Override
	public boolean isCacheable()
	{
		return marked;
	}
	
	public void setMarked(boolean marked)
	{
		this.marked = marked;
	}

	public SourceRef getSource()
    {
    	return source;
    }
	
	public void setSource(SourceRef source)
	{
		this.source = source;
	}

	/**
	 * A single Object[] parameter receives all args as one array. Otherwise the arg count must
	 * equal paramTypes or QueryException is thrown, and each arg is cast to its type. Null
	 * paramTypes pass no args at all.
	 */
	@Override
	public Object invoke(Object target, Object... args)
	throws IllegalAccessException, InvocationTargetException
	{
		Object convertTarget;
		Object[] argArray;
		if(converter != null)
		{
			//方法在转换器上调用，转换后的目标作为第一个参数
			convertTarget = converter;
			Object owner = converter.convert(target);
			
			if(paramTypes != null)
			{
				if(paramTypes.length == 1 && paramTypes[0] == Object[].class)
				{
					argArray = new Object[] {owner, args};
				}
				else
				{
					if(paramTypes.length != args.length)
						throw new QueryException(getSignature(), source != null ? source.text : null);
					// E.g. paramTypes {int, String} with args {"2", "a"} give {converted,
					// castTo("2", int), castTo("a", String)}, three entries.
					argArray = new Object[args.length + 1];
					argArray[0] = owner;
					for(int i=1; i<argArray.length; i++)
					{
						argArray[i] = Coercion.castTo(args[i-1], paramTypes[i-1]);
					}
				}
			}
			else
			{
				argArray = new Object[] {owner};
			}
		}
		else
		{
			convertTarget = target;
			if(paramTypes != null)
			{
				if(paramTypes.length == 1 && paramTypes[0] == Object[].class)
				{
					argArray = new Object[] {args};
				}
				else
				{
					if(paramTypes.length != args.length)
						throw new QueryException(getSignature(), source != null ? source.text : null);
					argArray = new Object[args.length];
					for(int i=0; i<argArray.length; i++)
					{
						argArray[i] = Coercion.castTo(args[i], paramTypes[i]);
					}
				}
			}
			else
			{
				argArray = new Object[0];
			}
		}
		return method.invoke(convertTarget, argArray);
	}

	@Override
	public NodeRenderer getTemplate()
	{
		return parent;
	}
	
	public void setParent(NodeRenderer parent)
	{
		this.parent = parent;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
