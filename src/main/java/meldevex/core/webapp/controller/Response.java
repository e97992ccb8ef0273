/*
 * How an action's result is written; DEFAULT means defaultResponse.
 */
package meldevex.core.webapp.controller;

public enum Response {
	VIEW, JSON, HTML, DEFAULT;
}
