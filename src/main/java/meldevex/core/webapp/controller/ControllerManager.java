/*
 * Routes a url to an annotated method of a registered controller and writes that method's result.
 * registController creates one instance per class and files each @Controller method under its
 * action string, in the exact map and, in prefix mode, also in the prefix map. handleAction finds
 * the action, checks the request method, runs the @Intercept filters, invokes the method with
 * arguments picked by parameter type, and writes the result as JSON, HTML or a view. The request
 * sits in a thread local only while the method runs. Actions must be registered before they can be
 * handled.
 */
package meldevex.core.webapp.controller;

import meldevex.core.log.MeldevexLog;
import meldevex.core.webapp.plugin.IFilter;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Maps urls to the @Controller methods of registered classes and writes their results.
 */
public class ControllerManager {

	/**
	 * Used when an action's Response is DEFAULT; public and mutable, so a change applies to every
	 * later request.
	 */
	public static Response defaultResponse = Response.VIEW;
	public static ViewType defaultViewType = ViewType.FREE_MARKER;

	/**
	 * Keyed by the action string; a later registration with the same string, from any class,
	 * replaces the earlier one.
	 */
	private static Map<String, Action> actions = new HashMap<String, Action>();
	/**
	 * Holds only prefixMode actions, which are also in actions; it is read only when the exact
	 * lookup misses.
	 */
	private static Map<String, Action> prefixActions = new HashMap<String, Action>();
	private static ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();

	/**
	 * Filter instances are created once at registration and reused for every request to the
	 * action.
	 */
	static class Action {
		Object controller;
		Method method;
		Controller conf;
		String viewPath;
		IFilter[] before;
	}

	/**
	 * @param pluginId the registering plugin's id; actions are not prefixed with it
	 */
	public static void registController(Class<?> cls, String pluginId) {
		// A class without @Controller gets an empty viewPath, so its views resolve to "/" +
		// result.
		Controller clsConf = cls.getAnnotation(Controller.class);
		String viewPath = (clsConf == null ? "" : clsConf.viewPath());
		Object controller;
		try {
			// One instance serves all of the class's actions and all requests; a failure to
			// construct it stops registration.
			controller = cls.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException("Controller [" + cls.getName() + "] create error : " + e.getMessage(), e);
		}
		// getMethods returns only public methods, inherited ones included.
		for (Method method : cls.getMethods()) {
			Controller conf = method.getAnnotation(Controller.class);
			if (conf == null) {
				continue;
			}
			Action act = new Action();
			act.controller = controller;
			act.method = method;
			act.conf = conf;
			act.viewPath = viewPath;
			Intercept intercept = method.getAnnotation(Intercept.class);
			// A failing filter constructor aborts registration, but actions of this class that are
			// already put stay registered.
			act.before = new IFilter[intercept == null ? 0 : intercept.before().length];
			for (int i = 0; i < act.before.length; i++) {
				try {
					act.before[i] = intercept.before()[i].getDeclaredConstructor().newInstance();
				} catch (Exception e) {
					throw new RuntimeException("Interceptor [" + intercept.before()[i].getName() + "] create error : " + e.getMessage(), e);
				}
			}
			actions.put(conf.action(), act);
			if (conf.prefixMode()) {
				prefixActions.put(conf.action(), act);
			}
		}
	}

	/**
	 * An exact action wins; else the longest prefix action whose url is followed by "/".
	 * @return false when no action answers the url
	 */
	public static boolean handleAction(String url, HttpServletRequest request, HttpServletResponse response) throws IOException {
		Action act = actions.get(url);
		String rest = null;
		// Walks back over each '/' after index 0, longest prefix first. For "/doc/a/b" it tries
		// "/doc/a" with rest "b", then "/doc" with rest "a/b". An exact match leaves rest null.
		for (int i = url.length(); act == null && (i = url.lastIndexOf('/', i - 1)) > 0;) {
			act = prefixActions.get(url.substring(0, i));
			rest = url.substring(i + 1);
		}
		if (act == null) {
			return false;
		}
		RequestMethod requestMethod = act.conf.requestMethod();
		// Only POST restricts. On a mismatch the response gets 405 and true is returned, so the
		// url counts as handled.
		if (requestMethod != RequestMethod.ALL && !requestMethod.name().equalsIgnoreCase(request.getMethod())) {
			response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return true;
		}
		// A filter returning false ends the request as handled; filters receive a null chain.
		for (IFilter interceptor : act.before) {
			if (!interceptor.doFilter(url, request, response, null)) {
				return true;
			}
		}
		ResponseHandler handler = new ResponseHandler(request, response);
		Object result;
		try {
			currentRequest.set(request);
			result = act.method.invoke(act.controller, buildArgs(act.method, request, response, rest));
		} catch (Exception e) {
			// Reflection wraps the action's own exceptions; unwrapping them logs and reports the
			// real cause, and an Error is wrapped in a RuntimeException.
			Throwable t = (e instanceof InvocationTargetException ? e.getCause() : e);
			MeldevexLog.sys().error("Action [" + url + "] error : " + t.getMessage(), t);
			handler.handleException(t instanceof Exception ? (Exception) t : new RuntimeException(t));
			return true;
		} finally {
			currentRequest.remove();
		}
		// No output is added for a null result or for a response the action already committed.
		if (result == null || response.isCommitted()) {
			return true;
		}
		switch (act.conf.response() == Response.DEFAULT ? defaultResponse : act.conf.response()) {
		case JSON:
			handler.handleJson(result);
			break;
		case HTML:
			handler.handleHtml(result.toString());
			break;
		default:
			// viewPath "/user" with the result "list" gives "/user/list"; FreeMarker renders it
			// unless the resolved type is JSP.
			String view = act.viewPath + "/" + result;
			if ((act.conf.viewType() == ViewType.DEFAULT ? defaultViewType : act.conf.viewType()) == ViewType.JSP) {
				handler.handleJsp(view);
			} else {
				handler.handleFreeMarkerView(view);
			}
			break;
		}
		return true;
	}

	/**
	 * The request of the action running on this thread (e.g. for Captcha.render, which gets the response only).
	 */
	public static HttpServletRequest getRequest() {
		// Null on any thread that is not inside an action invocation.
		return currentRequest.get();
	}

	/**
	 * Parameters are given by type: the request, the response, and the url rest as String.
	 */
	private static Object[] buildArgs(Method method, HttpServletRequest request, HttpServletResponse response, String rest) {
		// Parameters of other types get null, and every String parameter gets the same rest.
		Class<?>[] types = method.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			if (types[i] == HttpServletRequest.class) {
				args[i] = request;
			} else if (types[i] == HttpServletResponse.class) {
				args[i] = response;
			} else if (types[i] == String.class) {
				args[i] = rest;
			}
		}
		return args;
	}

}
