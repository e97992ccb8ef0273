/*
 * Request methods an action accepts; ALL skips the check.
 */
package meldevex.core.webapp.controller;

public enum RequestMethod {
	POST, ALL;
}
