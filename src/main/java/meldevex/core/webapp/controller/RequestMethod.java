package meldevex.core.webapp.controller;

public enum RequestMethod {
	GET, POST, PUT, DELETE, ALL;
}
