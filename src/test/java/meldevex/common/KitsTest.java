/*
 * Unit checks for small utilities in meldevex.common: substitution of ${...} variables in text,
 * packing two ints into one id and back, byte conversion of primitive numbers, a current value
 * that nests like a stack, a map that keeps keys and values one to one, and errors from IOKit
 * writes surfacing as RuntimeException.
 */
package meldevex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class KitsTest {

	@Test
	public void variablesAreReplaced() {
		Map<String, String> vars = new HashMap<String, String>();
		vars.put("class_name", "Order");
		// A variable with no value, such as ${missing}, stays in the text unchanged.
		assertEquals("class Order { ${missing} }",
				VariableKit.get().replaceVariables("class ${class_name} { ${missing} }", vars, null));

		VariableKit.Context upper = new VariableKit.Context() {
			@Override
			public String replaceVariable(String expr) {
				return expr.toUpperCase();
			}
		};
		// With a Context each ${...} body goes through replaceVariable, so f({a:1}) becomes
		// F({A:1}) with its inner braces kept, while the unclosed ${open is left as it is.
		assertEquals("[F({A:1})] ${open", VariableKit.get(upper).replaceVariables("[${f({a:1})}] ${open", null));
		assertTrue(VariableKit.containsVariable("x ${a} y"));
		assertFalse(VariableKit.containsVariable("x ${a y"));
		// A $ not directly followed by { does not start a variable.
		assertFalse(VariableKit.containsVariable("$a {b}"));
	}

	@Test
	public void idsAndBytesRoundTrip() {
		SmartIdL idl = new SmartIdL();
		SmartId id = new SmartId(12);
		// The extremes, -1 and 4095 check sign and boundary handling of the packing.
		int[] vals = { Integer.MIN_VALUE, -1, 0, 1, 4095, Integer.MAX_VALUE };
		for (int x : vals) {
			for (int y : vals) {
				long l = idl.getId(x, y);
				assertEquals(x, idl.getX(l));
				assertEquals(y, idl.getY(l));
				// SmartId(12) is checked only for y below 2^12 = 4096 and x below 2^19; pairs
				// outside that range are skipped.
				if (x >= 0 && x < (1 << 19) && y >= 0 && y < 4096) {
					assertEquals(x, id.getX(id.getId(x, y)));
					assertEquals(y, id.getY(id.getId(x, y)));
				}
			}
		}
		// Swapping x and y must give a different id.
		assertFalse(idl.getId(1, 2) == idl.getId(2, 1));

		assertEquals(-123456789, BytesTrans.bytesToInt(BytesTrans.intToBytes(-123456789)));
		assertEquals((short) -2, BytesTrans.bytesToShort(BytesTrans.shortToBytes((short) -2)));
		assertEquals(Long.MIN_VALUE + 7, BytesTrans.bytesToLong(BytesTrans.longToBytes(Long.MIN_VALUE + 7)));
		assertEquals(-1.25f, BytesTrans.bytesToFloat(BytesTrans.floatToBytes(-1.25f)), 0);
		assertEquals(Math.PI, BytesTrans.bytesToDouble(BytesTrans.doubleToBytes(Math.PI)), 0);
	}

	@Test
	public void nestedCurrentIsRestored() {
		StackCurrentStore<String> store = new StackCurrentStore<String>();
		store.setCurrent("outer");
		store.setCurrent("inner");
		assertEquals("inner", store.getCurrent());
		store.clearCurrent();
		assertEquals("outer", store.getCurrent());
		store.clearCurrent();
		assertNull(store.getCurrent());
	}

	@Test
	public void bidirectionMapKeepsOnePairPerKeyAndValue() {
		BidirectionMap<String, String> map = new BidirectionMap<String, String>();
		map.put("a", "1");
		map.put("a", "2");
		map.put("b", "2");
		// Putting a to 2 drops the pair a–1, and putting b to 2 then drops a–2, so only b–2
		// remains.
		assertNull(map.getByValue("1"));
		assertNull(map.get("a"));
		assertEquals("b", map.getByValue("2"));
	}

	@Test
	public void failedEncryptedWriteIsReported() {
		try {
			// a pipe that is not connected refuses the write
			IOKit.writeContent1("x", new PipedOutputStream());
			fail("no error for a failed write");
		} catch (RuntimeException e) {
		}
	}

	@Test
	public void failedPlainWriteIsReported() {
		try {
			// As in the test above, the refused write must reach the caller as a RuntimeException.
			IOKit.writeContent("x", new PipedOutputStream());
			fail("no error for a failed write");
		} catch (RuntimeException e) {
		}
	}

}
