package meldevex.core.webapp.auth;

import meldevex.common.StrKit;
import meldevex.core.cache.CacheManager;
import meldevex.core.cache.CacheStrategy;
import meldevex.core.log.MeldevexLog;
import meldevex.core.webapp.controller.CookieUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 验证码: the code is kept on the server in the cache "captcha" under a random key, which the
 * client holds in a cookie.
 */
public class Captcha {
	//验证码cookie名称
	private static final String CAPTCHA_COOKIE = "_meldevex_captcha";
	//验证码缓存名称
	private static final String CACHE_NAME = "captcha";
	//验证码有效时间(秒)
	private static final int TIMEOUT = 300;
	private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXY3456789";
	private static final int WIDTH = 100;
	private static final int HEIGHT = 36;

	private static final Random random = new SecureRandom();
	private static CacheStrategy cache;

	private static synchronized CacheStrategy getCache() {
		if (cache == null) {
			CacheManager.addCoreCache(CACHE_NAME, TIMEOUT);
			cache = CacheManager.get(CACHE_NAME);
		}
		return cache;
	}

	/**
	 * Writes a new code as a png image and keeps it for validate.
	 */
	public static void render(HttpServletResponse response) {
		char[] code = new char[4];
		for (int i = 0; i < code.length; i++) {
			code[i] = CHARS.charAt(random.nextInt(CHARS.length()));
		}
		String key = UUID.randomUUID().toString();
		getCache().put(key, new String(code));
		CookieUtil.setCookie(response, CAPTCHA_COOKIE, key, -1);

		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		for (int i = 0; i < 12; i++) {
			g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			g.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
		for (int i = 0; i < code.length; i++) {
			g.setColor(new Color(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			g.drawString(String.valueOf(code[i]), 8 + i * 22, 26 + random.nextInt(6) - 3);
		}
		g.dispose();

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
		response.setContentType("image/png");
		try {
			OutputStream os = response.getOutputStream();
			ImageIO.write(image, "png", os);
			os.flush();
		} catch (Exception e) {
			MeldevexLog.sys().error("Captcha render error : " + e.getMessage(), e);
		}
	}

	/**
	 * Compares the code, ignoring case, with the one last rendered for this client.
	 * @param consume true to use the code up (it then fails on every later call)
	 */
	public static boolean validate(HttpServletRequest request, HttpServletResponse response, String code, boolean consume) {
		String key = CookieUtil.getCookie(request, CAPTCHA_COOKIE);
		if (StrKit.isBlank(key)) {
			return false;
		}
		Object expected = getCache().get(key);
		if (consume) {
			getCache().remove(key);
			CookieUtil.removeCookie(response, CAPTCHA_COOKIE);
		}
		return expected != null && code != null && expected.toString().equalsIgnoreCase(code.trim());
	}

}
