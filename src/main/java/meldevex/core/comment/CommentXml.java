/*
 * Converts comment models to and from XML through one shared CommentPropAdapter. Reading uses the
 * "clmt" namespace that the comment model classes declare.
 */
package meldevex.core.comment;

import meldevex.common.model.XmlSupporter;
import meldevex.common.props.PropTransAdapter;

import java.io.InputStream;

public class CommentXml {
	
	public static final int PROP_LIMIT = 10;
	private static PropTransAdapter adapter = new CommentPropAdapter(true, 2, PROP_LIMIT);
	
	public static String toXml(Object obj) {
		return XmlSupporter.get(adapter).toXml(obj);
	}
	public static Object parse(InputStream is) {
		// Without a target type, null is passed and XmlSupporter decides the result type.
		return XmlSupporter.get(adapter, "clmt").parse(is, null);
	}
	public static <T> T parse(InputStream is, Class<T> type) {
		return XmlSupporter.get(adapter, "clmt").parse(is, type);
	}
	
}
