/*
 * Checks, before calculation, that every variable named in a model's expressions can be resolved,
 * and collects the components a given one depends on. A VariableCollector walks each component.
 * Each name it finds must be a reserved key, a model parameter, an earlier component in the
 * checked list, or a registry global or registered service. In a Scope model, an output may also
 * use a scope variable. Any other name raises a CalcException. Both entry points install the
 * runner's EvalContext as current when none is set and clear it afterwards.
 */
package meldevex.core.calc;

import meldevex.core.api.Group;
import meldevex.core.api.ReservedKeys;
import meldevex.core.api.Scope;
import meldevex.core.component.BaseComponent;
import meldevex.core.component.ParameterComponent;
import meldevex.core.eval.EvalContext;
import meldevex.core.eval.FunctionRegistry;
import meldevex.core.service.ServiceHub;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查模板组件中表达式引用的变量, 并收集依赖
 */
public class CalcRunner {
    private Group model;
    /**
     * Package-visible so VariableCollector can compile expression names against it.
     */
    EvalContext scope;

    /**
     * Set once a Scope output's reference is accepted as a scope variable; nothing resets it, so
     * it stays true for later calls on the same runner.
     */
    private boolean deferred;
    
    public CalcRunner(Group model, EvalContext scope) {
    	this.model = model;
    	this.scope = scope;
    }
   
    /**
     * 检查自身组件中的变量引用.
     * 
     * @param revisit boolean
     */
    public void evaluateAll(boolean revisit) {
        // Only the call that installed the context removes it, so a context set by an outer caller
        // survives.
        boolean needClear = (EvalContext.getCurrent() == null);
        if(needClear) {
            EvalContext.setCurrent(scope);
        }
        try {
			List<BaseComponent> components = new ArrayList<BaseComponent>();
			components.addAll(model.getResults());
			// The first pass checks results plus outputs. The revisit pass checks results plus operations.
			// List order matters, because position decides what counts as not yet assigned.
			if (!revisit && model.getOutputs() != null) {
				components.addAll(model.getOutputs());
			}
			else if (revisit && model.getOperations() != null) {
				components.addAll(model.getOperations());
			}

			// Each component is checked against the ones before it; flags and parameters are null,
			// so nothing is collected.
			for(int i = 0; i < components.size(); i++){
				evaluateNode(components.get(i), components, i, null, null);
			}
        }
        finally {
            if(needClear) {
                EvalContext.setCurrent(null);
            }
        }
    }

    /**
     * 收集指定变量所直接依赖的所有组件
     */
    public List<BaseComponent> collectDependencies(String rootName, List<ParameterComponent> parameters) {
        boolean needClear = (EvalContext.getCurrent() == null);
        if(needClear) {
            EvalContext.setCurrent(scope);
        }
        try {
			List<BaseComponent> components = new ArrayList<BaseComponent>();
			components.addAll(model.getResults());
			// Outputs are added when rootName is an output, and operations when it is an operation.
			if (model.findOutput(rootName) != null) {
				components.addAll(model.getOutputs());
			}
			else if (model.findOperation(rootName) != null) {
				components.addAll(model.getOperations());
			}

            // If rootName is not in the list, index stays -1 and an empty list is returned.
            int index = -1;
            for (int i = 0; i < components.size(); i++) {
                if (rootName.equals(components.get(i).getName())) {
                    index = i;
                    break;
                }
            }

            List<BaseComponent> dependencies = new ArrayList<BaseComponent>();
			if (index >= 0) {
			    // One slot per component before the root. Example: with results [a, b] where b
			    // refers to a, index is 1, flags[0] becomes a, and the result is [a].
			    BaseComponent[] flags = new BaseComponent[index];
			    evaluateNode(components.get(index), components, index, flags, parameters);
			    for (BaseComponent flag : flags) {
			    	if (flag != null)
			    		dependencies.add(flag);
			    }
            }
			return dependencies;
        }
        finally {
            if(needClear) {
                EvalContext.setCurrent(null);
            }
        }
    }

	/**
	 * Fails on the first bad name, in the order the collector found them. Only entries at or
	 * before position count as assigned.
	 */
	private void evaluateNode(BaseComponent component, List<BaseComponent> components, int position, BaseComponent[] flags, List<ParameterComponent> parameters) {
		VariableCollector tracer = new VariableCollector(this, component);
		component.accept(tracer);

		for (String token : tracer.names) {
			if (ReservedKeys.RESERVED_KEYS.contains(token)) {
				continue;
			}

			// A component using its own name is a self-reference and is rejected before any
			// lookup.
			if (component.getName().equals(token)) {
				// 变量名循环引用
				throwValueError(component, tracer.valuesByName.get(token), "变量名循环引用 [" + token + "]");
			}
			
			boolean defined = false;
			for (ParameterComponent element : model.getParams()) {
				if (element.getName().equals(token)) {
					defined = true;
					// Each parameter used is collected once, however many components refer to it.
					if (parameters != null && !parameters.contains(element)) {
					    parameters.add(element);
					}
					break;
				}
			}
			if (!defined) {
				for (int i = 0; i < components.size(); i++) {
					BaseComponent e = components.get(i);
					if (e.getName().equals(token)) {
						// Example: the component at position 0 referring to the one at position 2
						// fails here.
						if (i > position) {
							throwValueError(component, tracer.valuesByName.get(token), "引用的变量 [" + token + "] 尚未赋值");
						}
						// A filled slot marks a dependency already visited, so each is recursed
						// into once and its own dependencies are collected too.
						if (flags != null && flags[i] == null) {
							flags[i] = e;

							evaluateNode(e, components, i, flags, parameters);
						}
						defined = true;
						break;
					}
				}
			}
			
			// In a Scope model, an output may refer to a scope variable. The check is
			// then deferred instead of failing.
			if(!defined && model instanceof Scope && model.findOutput(component.getName()) != null && isModelVariable(token)) {
			    deferred = true;
			    defined = true;
			}
			
			// The last fallbacks are the function registry's global scope and the registered
			// services.
			if (!defined && !isGlobalVariable(token) && ServiceHub.findService(token) == null) {
				throwValueError(component, tracer.valuesByName.get(token), "未定义的变量 [" + token + "]");
			}
		}
	}

    /**
     * When the collector recorded the inner element where the name was used, that element starts
     * the path and the component is prepended before it.
     */
    private void throwValueError(BaseComponent component, Object valueObject, String message) {
        message = "表达式设置存在异常: " + message;
        CalcException e;
        if (valueObject != null) {
            e = new CalcException(valueObject, message);
            e.addFirst(component);
        }
        else {
            e = new CalcException(component, message);
        }
        throw e;
    }

    /**
     * Called only after the model was checked to be a Scope.
     */
    private boolean isModelVariable(String variableName) {
        return ((Scope)model).getVariables().contains(variableName);
    }

	private boolean isGlobalVariable(String variableName) {
		return FunctionRegistry.getInstance().getGlobalScope().contains(variableName);
	}

	public boolean isDeferred() {
		return deferred;
	}
}
