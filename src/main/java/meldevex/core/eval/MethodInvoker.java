/*
 * Calls a reflected method, first coercing each argument to its declared parameter type. With a
 * converter set, the method runs on the converter and receives the converted target as its first
 * argument; otherwise it runs on the target itself. A parameter list of exactly Object[] receives
 * all arguments as one uncoerced array. A null paramTypes passes no arguments, or only the
 * converted target. All settings are fields filled through setters before invoke is called.
 */
package meldevex.core.eval;

import meldevex.core.builtin.Coercion;
import meldevex.core.eval.template.NodeRenderer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodInvoker implements Invoker
{
	private Method method;
	private Converter converter;
	private Class<?>[] paramTypes;
	private String name;
	private boolean direct = true;
	private NodeRenderer renderer;
	private String owner;
	private boolean cacheable = false;
	private SourceRef source;
	
	public MethodInvoker()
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
		return direct;
	}
	
	public void setDirect(boolean v)
	{
		direct = v;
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
	 * For example, owner "Str" and name "len" give "Str.len()"; parameters are never listed.
	 */
	public String getSignature()
    {
    	return (owner != null ? owner + "." + name : name) + "()";
    }
	
	@Override
	public boolean isCacheable()
	{
		return cacheable;
	}
	
	public void setCacheable(boolean cacheable)
	{
		this.cacheable = cacheable;
	}

	public SourceRef getSource()
    {
    	return source;
    }
	
	public void setSource(SourceRef source)
	{
		this.source = source;
	}

	@Override
	public Object invoke(Object target, Object... args)
	throws IllegalAccessException, InvocationTargetException
	{
		Object receiver;
		Object[] argArray;
		if(converter != null)
		{
			//方法在转换器上调用，转换后的目标作为第一个参数
			receiver = converter;
			Object converted = converter.convert(target);
			
			if(paramTypes != null)
			{
				// The method takes the converted target plus one array parameter, so the raw args
				// array is passed as-is after the converted target.
				if(paramTypes.length == 1 && paramTypes[0] == Object[].class)
				{
					argArray = new Object[] {converted, args};
				}
				else
				{
					// The argument count must equal the declared count. A mismatch throws
					// QueryException carrying the signature and, if known, the source text.
					if(paramTypes.length != args.length)
						throw new QueryException(getSignature(), source != null ? source.text : null);
					argArray = new Object[args.length + 1];
					argArray[0] = converted;
					// Arguments shift one slot right. For example, with paramTypes {int, String}
					// and args {a, b}, argArray becomes {converted, castTo(a, int), castTo(b,
					// String)}.
					for(int i=1; i<argArray.length; i++)
					{
						argArray[i] = Coercion.castTo(args[i-1], paramTypes[i-1]);
					}
				}
			}
			else
			{
				argArray = new Object[] {converted};
			}
		}
		else
		{
			receiver = target;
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
				// When no parameter types are declared, any given args are ignored and the method
				// is called with none.
				argArray = new Object[0];
			}
		}
		// Exceptions thrown by the called method arrive wrapped in InvocationTargetException.
		return method.invoke(receiver, argArray);
	}

	@Override
	public NodeRenderer getRenderer()
	{
		return renderer;
	}
	
	public void setRenderer(NodeRenderer renderer)
	{
		this.renderer = renderer;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
