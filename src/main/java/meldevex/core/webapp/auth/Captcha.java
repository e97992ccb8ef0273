package meldevex.core.webapp.auth;

import meldevex.core.log.MeldevexLog;
import meldevex.core.webapp.controller.ControllerManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The captcha: the code is kept in the HttpSession of the request being handled.
 */
public class Captcha {
	//验证码在session中的属性名
	private static final String CAPTCHA_ATTR = "_meldevex_captcha";
	private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXY3456789";
	private static final int WIDTH = 100;
	private static final int HEIGHT = 36;

	private static final Random random = new SecureRandom();

	/**
	 * Writes a new code as a png image and keeps it for validate.
	 */
	public static void render(HttpServletResponse response) {
		char[] code = new char[4];
		for (int i = 0; i < code.length; i++) {
			code[i] = CHARS.charAt(random.nextInt(CHARS.length()));
		}
		ControllerManager.getRequest().getSession().setAttribute(CAPTCHA_ATTR, new String(code));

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
	 * Compares the code, ignoring case, with the one last rendered in this session.
	 * @param consume true to use the code up (it then fails on every later call)
	 */
	public static boolean validate(HttpServletRequest request, HttpServletResponse response, String code, boolean consume) {
		HttpSession session = request.getSession();
		Object expected = session.getAttribute(CAPTCHA_ATTR);
		if (consume) {
			session.removeAttribute(CAPTCHA_ATTR);
		}
		return expected != null && code != null && expected.toString().equalsIgnoreCase(code.trim());
	}

}
