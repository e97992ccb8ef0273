/*
 * Builds session ids by joining two non-negative random longs written in base 36. It uses a
 * SecureRandom when one can be created, and otherwise mixes a plain Random with free memory and
 * the request's hash code.
 */
package meldevex.core.webapp.auth;

import java.security.SecureRandom;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

/**
 * sessionId 产生工具类
 */
public class SessionIdBuilder {
	private static Random random;
	private static boolean insecureRandom;
	/**
	 * Creating an instance here runs the constructor during class initialization, which fills
	 * random and insecureRandom before any id is built.
	 */
	private static int seed = new SessionIdBuilder().hashCode();

	private SessionIdBuilder() {
		try {
			random = new SecureRandom();
			insecureRandom = false;
		} catch (Exception e) {
			random = new Random();
			insecureRandom = true;
			System.err.println("Could not generate SecureRandom for accessToken randomness");
		}
	}

	public static String getSessionId(HttpServletRequest request) {
		String sessionId = null;
		while (sessionId == null || sessionId.length() == 0) {
			long time = insecureRandom ? seed ^ Runtime.getRuntime().freeMemory() ^ (long) random.nextInt() ^ ((long) request.hashCode()) << 32 : random.nextLong();
			long rand = random.nextLong();
			time = (time < 0) ? -time : time;
			rand = (rand < 0) ? -rand : rand;
			sessionId = Long.toString(time, 36) + Long.toString(rand, 36);
		}

		return sessionId;
	}

}
