/*
 * Lists the ways a view name can be rendered.
 */
package meldevex.core.webapp.controller;

public enum ViewType {
	JSP, FREE_MARKER, DEFAULT;
}
