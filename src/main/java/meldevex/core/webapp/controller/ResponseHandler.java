/*
 * Writes one servlet response in a chosen form: plain text, HTML, JSON, raw bytes, a forwarded
 * JSP, a rendered FreeMarker template, a redirect or an exception report. Each instance wraps a
 * single request and response pair, and the constructor stores the context path on the request so
 * that later views can read it. The text, HTML and JSON writers send no-cache headers first. They
 * then flush and close the writer, which commits the response, so a second handler call cannot
 * change headers already sent. I/O failures are logged through MeldevexLog and are not rethrown.
 */
package meldevex.core.webapp.controller;

import meldevex.common.JsonKit;
import meldevex.core.log.MeldevexLog;
import meldevex.core.webapp.MeldevexSettings;
import meldevex.core.webapp.SysConst;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResponseHandler {
	public static final String CONTENT_TYPE_TEXT = "text/plain";
	public static final String CONTENT_TYPE_HTML = "text/html";
	public static final String CONTENT_TYPE_JSON = "application/json";
	private HttpServletRequest request;
	private HttpServletResponse response;

	public ResponseHandler(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
		// This is set at construction so that any JSP forwarded to, or FreeMarker template
		// rendered later, finds the context path among the request attributes.
		this.request.setAttribute(SysConst.PAGE_ATTR_CONTEXT_PATH, request.getServletContext().getContextPath());
	}

	public void setAttribute(String attr, Object obj) {
		request.setAttribute(attr, obj);
	}

	public void handleText(String text) {
		writeResponse(text, CONTENT_TYPE_TEXT, MeldevexSettings.encoding);
	}

	public void handleHtml(String text) {
		writeResponse(text, CONTENT_TYPE_HTML, MeldevexSettings.encoding);
	}

	/**
	 * The character encoding must be set before getWriter is called, or the writer ignores it.
	 */
	private void writeResponse(String text, String contentType, String encoding) {
		PrintWriter writer = null;
		try {
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Cache-Control", "no-cache");
			// An Expires date of 0 is the epoch, so the response counts as already expired.
			response.setDateHeader("Expires", 0);
			response.setContentType(contentType);
			response.setCharacterEncoding(encoding);
			writer = response.getWriter();
			writer.write(text);
			writer.flush();
			writer.close();
		} catch (IOException ex) {
			logIoError(ex, null);
		}
	}

	public void handleJson(Object obj) {
		String json;
		// A null value writes an empty body and a String is written unchanged. Any other object is
		// serialised by JsonKit.
		if (obj == null) {
			json = "";
		} else {
			json = ((obj instanceof String) ? (String) obj : JsonKit.valToJson(obj));
		}
		PrintWriter writer = null;
		try {
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Cache-Control", "no-cache");
			response.setDateHeader("Expires", 0);
			String encoding = MeldevexSettings.encoding;
			// Putting the charset in the content type has the same effect as setCharacterEncoding,
			// because it also comes before getWriter.
			response.setContentType("application/json; charset=" + encoding);
			writer = response.getWriter();
			writer.write(json);
			writer.flush();
			writer.close();
		} catch (IOException ex) {
			logIoError(ex, null);
		}
	}

	/**
	 * A DEFAULT view type, or any other value, falls through and writes nothing.
	 */
	public void handleView(String view) {
		switch (ControllerManager.defaultViewType) {
		case JSP:
			handleJsp(view);
			break;
		case FREE_MARKER:
			handleFreeMarkerView(view);
			break;
		default:
			break;
		}
	}

	public void handleJsp(String view) {
		try {
			request.getRequestDispatcher(view).forward(request, response);
		} catch (IOException ex) {
			logIoError(ex, null);
		} catch (Exception ex) {
			// A null writer is passed, so non-I/O forward failures are only logged and nothing is
			// written to the client.
			logAndWriteError(ex, null, null);
		}
	}

	public void handleFreeMarkerView(String view) {
		PrintWriter writer = null;
		String encoding = MeldevexSettings.encoding;
		// The content type is set before getWriter so that the writer encodes output with the
		// configured charset.
		response.setContentType("text/html; charset=" + encoding);

		// expose all request attributes to the template
		Map<String, Object> root = new HashMap<String, Object>();

		// This takes a snapshot of the attributes at call time, including the context path set by
		// the constructor. Attributes set afterwards do not reach the template.
		Enumeration<String> attrs = request.getAttributeNames();
		while (attrs.hasMoreElements()) {
			String key = attrs.nextElement();
			root.put(key, request.getAttribute(key));
		}

		try {
			writer = response.getWriter();
			FreeMarker.process(view, root, writer);
			writer.close();
		} catch (IOException ex) {
			logIoError(ex, null);
		} catch (Exception ex) {
			// Template errors go to the same writer, after whatever the template has already
			// written.
			logAndWriteError(ex, writer, null);
		}
	}

	/**
	 * No content type or cache headers are set here. If the write fails, logIoError closes the
	 * stream.
	 */
	public void handleBytes(byte[] data) {
		OutputStream os = null;
		try {
			os = response.getOutputStream();
			os.write(data);
			os.close();
		} catch (IOException ex) {
			logIoError(ex, os);
		}
	}

	public void redirect(String url) {
		try {
			// The URL is prefixed with the context path, so it should start with "/". For example,
			// context "/app" and url "/login" give "/app/login".
			response.sendRedirect(request.getContextPath() + url);
		} catch (IOException e) {
			logIoError(e, null);
		}
	}

	private void logIoError(IOException ex, OutputStream os) {
		MeldevexLog.sys().error(ex.getMessage(), ex);
		if (os != null) {
			try {
				// A failure while closing the stream is ignored, because the original error has
				// already been logged.
				os.close();
			} catch (IOException e) {
			}
		}
	}

	private void logAndWriteError(Exception e, PrintWriter writer,
			OutputStream os) {
		MeldevexLog.sys().error(e.getMessage(), e);

		if (os != null) {
			// A stream, when given, replaces any writer passed in.
			writer = new PrintWriter(os);
		}
		if (writer != null) {
			String encoding = MeldevexSettings.encoding;
			response.setContentType("text/plain; charset=" + encoding);
			// Develop mode shows the full stack trace. Otherwise only a fixed message is written,
			// so exception details stay hidden.
			if (MeldevexSettings.developMode) {
				e.printStackTrace(writer);
			} else {
				writer.write("Response Error");
			}
			writer.close();
		}
	}

	public void handleException(Exception e) {
		PrintWriter writer;
		try {
			String encoding = MeldevexSettings.encoding;
			response.setContentType("text/plain; charset=" + encoding);
			writer = response.getWriter();
			if (MeldevexSettings.developMode) {
				e.printStackTrace(writer);
			} else {
				// PrintWriter.print writes "null" when the exception has no message.
				writer.print(e.getMessage());
			}
			writer.flush();
			writer.close();
		} catch (IOException e1) {
			logIoError(e1, null);
		}

	}
}
