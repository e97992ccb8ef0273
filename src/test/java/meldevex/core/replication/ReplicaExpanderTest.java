/*
 * Checks how ReplicaExpander spreads the values of a config's dataBind expression over copies of
 * an item. Each test registers the bound names in a ScriptContext, builds a single-dimension
 * config whose binder is resolved against that context, then expands a childless Item. Several
 * values give the item plus copies, one or no value stays on the item, and a visitor can take the
 * copies in place of a returned list.
 */
package meldevex.core.replication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import meldevex.core.expr.ScriptContext;

import org.junit.Test;

/**
 * Replicating an item by the values its config's dataBind gives.
 */
public class ReplicaExpanderTest {

	/**
	 * A childless ReplicaItem: getCount is 0, getChild gives null and setChild ignores its
	 * argument, so only the value varies; copy shares the config but starts with no value.
	 */
	static class Item implements ReplicaItem {
		final ReplicationConfig config;
		Object value;

		Item(ReplicationConfig config) {
			this.config = config;
		}

		public ReplicationConfig getConfig() {
			return config;
		}

		public int getCount() {
			return 0;
		}

		public ReplicaItem copy() {
			return new Item(config);
		}

		public ReplicaItem getChild(int index) {
			return null;
		}

		public void setChild(int index, ReplicaItem child) {
		}

		public void setValue(Object value) {
			this.value = value;
		}

		public Object getValue() {
			return value;
		}
	}

	private static ReplicationConfig config(String dataBind, ScriptContext context) {
		ReplicationConfig config = new ReplicationConfig();
		config.setDataBind(dataBind);
		config.setDimension(ReplicationConfig.MODE_SINGLE);
		// Resolved here, after each test has put the names the expression reads into the context.
		config.resolveBinder(context);
		return config;
	}

	@Test
	public void expandsOneItemPerValue() {
		ScriptContext context = new ScriptContext();
		context.putNamedObject("names", Arrays.asList("a", "b", "c"));
		Item item = new Item(config("=names", context));
		List<ReplicaItem> items = ReplicaExpander.create(item.getConfig(), item, context).expand();
		assertEquals(3, items.size());
		// The original item takes the first value and copies take the rest, so the last of the
		// three gets c.
		assertSame(item, items.get(0));
		assertEquals("a", item.getValue());
		assertEquals("c", items.get(2).getValue());
	}

	@Test
	public void singleOrNoValueStaysOnTheItem() {
		ScriptContext context = new ScriptContext();
		Item item = new Item(config("=2 + 3", context));
		// A single value, 2 + 3, is set on the item itself, and expand returns null.
		assertNull(ReplicaExpander.create(item.getConfig(), item, context).expand());
		assertEquals(5, ((Number) item.getValue()).intValue());
		context.putNamedObject("none", new ArrayList<Object>());
		item = new Item(config("=none", context));
		item.setValue("old");
		ReplicaExpander.create(item.getConfig(), item, context).expand();
		// An empty list still overwrites the earlier value with null.
		assertNull(item.getValue());
	}

	@Test
	public void visitorReceivesTheCopies() {
		ScriptContext context = new ScriptContext();
		context.putNamedObject("names", Arrays.asList("a", "b", "c"));
		Item item = new Item(config("=names", context));
		final List<Object> seen = new ArrayList<>();
		ReplicaVisitor visitor = new ReplicaVisitor() {
			public void visitAll(ReplicaItem it, List<Object> values, int dimension) {
				seen.add(values.size());
			}

			public void visitItem(ReplicaItem parent, ReplicaItem ri, int dimension, int index) {
				seen.add(index + ":" + ri.getValue());
			}
		};
		// The visitor sees the value count once, then the copies at indexes 1 and 2; index 0 is
		// the item itself and is not passed, and expand returns null.
		assertNull(ReplicaExpander.create(item.getConfig(), item, context).expand(visitor));
		assertEquals(Arrays.asList(3, "1:b", "2:c"), seen);
	}
}
