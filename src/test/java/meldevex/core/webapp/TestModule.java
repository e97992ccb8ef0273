package meldevex.core.webapp;

import meldevex.core.webapp.auth.Module;
import meldevex.core.webapp.controller.Controller;
import meldevex.core.webapp.controller.Response;

/**
 * Test fixture: a module plugin named in the test config's modules, with a free resource and an
 * action that fails without a message.
 */
public class TestModule extends Module {

	public static boolean started;

	@Override
	public void addControllers() {
		addController(Hello.class);
	}

	@Override
	protected void onStart() {
		started = true;
	}

	@Override
	public void stop() {
	}

	public static class Hello {
		@Controller(action = "/mod/free/hello", response = Response.HTML)
		public String hello() {
			return "hello " + started;
		}

		@Controller(action = "/mod/free/fail", response = Response.HTML)
		public String fail() {
			throw new IllegalStateException();
		}
	}

}
