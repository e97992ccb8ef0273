/*
 * Serializes a Comments set to XML with CommentXml.toXml and parses it back twice, once untyped
 * and once as Comments.class. Both copies must keep their items and serialize to the same text.
 */
package meldevex.core.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CommentXmlTest {

	private static InputStream stream(String xml) {
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void xmlRoundTripWithAndWithoutType() {
		Comments comments = new Comments();
		Comment comment = comments.createComment(null);
		// Markup characters, quotes, a newline and a tab check that escaping survives the round
		// trip.
		comment.addItem("x < y & \"z\"\n\tnext line", "李");
		comment.addItem("second", "bo");
		// A second, empty comment, so each copy must hold two.
		comments.createComment(null);
		String xml = CommentXml.toXml(comments);

		Object found = CommentXml.parse(stream(xml));
		assertTrue(found instanceof Comments);
		Comments typed = CommentXml.parse(stream(xml), Comments.class);
		for (Comments back : new Comments[] { (Comments) found, typed }) {
			assertEquals(2, back.getComments().size());
			CommentItem item = back.findComment("0").getItems().get(0);
			assertEquals("x < y & \"z\"\n\tnext line", item.getContent());
			assertEquals("李", item.getAuthor());
			assertEquals(comment.getItems().get(0).getUpdateTime(), item.getUpdateTime());
			// Serializing a parsed copy again must give exactly the same text.
			assertEquals(xml, CommentXml.toXml(back));
		}
	}

}
