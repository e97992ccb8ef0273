package meldevex.core.io;

import meldevex.common.model.ModelTrans;
import meldevex.common.model.TransAdapter;
import meldevex.common.model.TransFilter;
import meldevex.common.model.XmlSupporter;
import meldevex.common.props.PropTransAdapter;

import java.io.InputStream;

/**
 * Reads and writes models: XML through XmlSupporter, JSON through ModelTrans.
 */
public class ModelCodec {
	
	/**
	 * XML fields only, with the indexed props of IProps models by name; comment fields are left
	 * to CommentXml.
	 */
	private static final TransAdapter XML_ADAPTER = new PropTransAdapter(true, TransFilter.FILTER_XML);
	
	/**
	 * Throws a RuntimeException when the XML is malformed or the stream is null.
	 */
	public static <T> T parseXmlAs(InputStream is, Class<T> type, String ns) {
		return XmlSupporter.get(XML_ADAPTER, ns).parse(is, type);
	}
	
	/**
	 * Rebuilds the models written by toJson2 from their _TYPE marks.
	 */
	public static Object parseJson(String json, String ns) {
		return ModelTrans.get(null, ns).fromJson(json);
	}
	
	/**
	 * Every property, with the _TYPE marks, so parseJson gives the same models back.
	 */
	public static String toJson2(Object obj) {
		return ModelTrans.get().toJson(obj);
	}
	
}
