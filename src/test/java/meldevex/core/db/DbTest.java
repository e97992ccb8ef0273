/*
 * Exercises Db's static shortcuts and DbImpl instances against two sources: a MySQL-type source
 * loaded as the default, and an in-memory H2 source registered through Db.test. The class saves
 * the existing source set with Db.bak before loading its own and restores it with Db.applyBak
 * afterwards, so the static calls reach its MySQL source. Every test starts from newly created
 * dx_person and dx_item tables, so auto-increment ids start at 1. Further tests add sources by
 * DataSource, by injector and by JNDI, and check paging, batching, transactions, metadata and
 * error wrapping.
 */
package meldevex.core.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import meldevex.core.log.MeldevexLog;
import meldevex.core.query.SqlExpression;

import com.alibaba.druid.pool.DruidDataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Db against MariaDB (test db, a Druid pool, the current source) and H2 (plain JDBC through
 * Db.test, a DataSource through addDataSource and one through MeldevexDsInjector).
 */
public class DbTest {

	private static final String MARIA = "dbtest_maria";
	private static final String H2 = "dbtest_h2";

	/**
	 * Holds the source set that was loaded before this class; tearDownClass puts it back.
	 */
	private static Object[] backup;

	@BeforeClass
	public static void setUpClass() {
		MeldevexLog.init();
		DbConfig maria = new DbConfig();
		maria.setName(MARIA);
		maria.setDbType(DbConfig.DB_MYSQL);
		maria.setJdbcUrl("jdbc:mysql://127.0.0.1:3306/test");
		maria.setUser("root");
		maria.setPassword("");
		// init() is called on the config before reLoadConfig loads it.
		maria.setProp(DbConfig.PROP_INIT_POOL_SIZE, 1);
		maria.init();
		// the static shortcuts work on the first source loaded, so this class loads its own set
		backup = Db.bak();
		Db.reLoadConfig(maria);
		// DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive while no connection is
		// open, so later connections, including the data sources added in other tests, see the
		// same tables.
		Db.test(H2, DbConfig.DB_H2, "jdbc:h2:mem:dbtest;DB_CLOSE_DELAY=-1", "sa", "", false);
	}

	@AfterClass
	public static void tearDownClass() {
		Db.close();
		// The class's sources are closed before the earlier set is restored.
		Db.applyBak(backup);
	}

	@Before
	public void setUp() {
		Db.update("drop table if exists dx_person");
		// The note column carries the comment 'a note', which tableAndFieldMetadata reads back at
		// field index 3.
		Db.update("create table dx_person (id int auto_increment primary key, name varchar(40), age int, note varchar(200) comment 'a note')");
		Db.use(H2).update("drop table if exists dx_item");
		Db.use(H2).update("create table dx_item (id int auto_increment primary key, title varchar(40))");
	}

	@After
	public void tearDown() {
		Db.update("drop table if exists dx_person");
		Db.use(H2).update("drop table if exists dx_item");
	}

	private static Record person(String name, int age) {
		// No id is set; the table assigns it.
		Record r = Db.newRecord();
		r.setData("name", name);
		r.setData("age", age);
		return r;
	}

	@Test
	public void saveFindQueryUpdateDelete() {
		Record ann = person("ann", 30);
		// Saving with id as the key column writes the generated key back into the record's id
		// field: 1, because the table was just created.
		assertEquals(1, Db.save("dx_person", "id", ann));
		assertEquals(1, ((Number) ann.getData("id")).intValue());
		Record bob = person("bob", 40);
		// With Record.GENERATED_KEY the key goes into no field and is read through
		// getGeneratedKey; bob is the second row, so 2.
		Db.save("dx_person", Record.GENERATED_KEY, bob);
		assertEquals(2, ((Number) bob.getGeneratedKey()).intValue());

		assertEquals("bob", Db.findFirst("select name from dx_person where age>?", 35).getStr("name"));
		assertEquals(2, Db.find("select * from dx_person order by id").size());
		List<QueryRecord> rows = Db.query("select id, name from dx_person where name=?", "ann");
		assertEquals(1, rows.size());
		// Column names come back in select-list order.
		assertArrayEquals(new String[] {"id", "name"}, rows.get(0).getColNames());
		// one row adds a and b, the other only b
		rows = Db.query("select id, name from dx_person order by id");
		rows.get(0).addCol("a", 1);
		rows.get(0).addCol("b", 2);
		rows.get(1).addCol("b", 3);
		// Columns added to one row leave the other row alone: row 2 gets only b, holding 3.
		assertEquals(3, rows.get(1).getData("b"));

		ann.setData("age", 31);
		assertEquals(1, Db.update("dx_person", "id", ann));
		assertEquals(31, Db.findFirst("select age from dx_person where id=1").getNum("age").intValue());

		// delete matches on the id field, so the generated key is copied into it first.
		bob.setData("id", bob.getGeneratedKey());
		assertEquals(1, Db.delete("dx_person", "id", bob));
		assertEquals(1, Db.deleteById("dx_person", "id", 1));
		assertNull(Db.findFirst("select * from dx_person"));
	}

	@Test
	public void deleteByCompositeKeyAndNullValue() {
		Db.save("dx_person", person("ann", 30));
		Db.save("dx_person", person("ann", 31));
		Record key = Db.newRecord();
		key.setData("name", "ann");
		key.setData("age", 31);
		// A comma-separated key list gives a composite match: name ann and age 31 hit only the
		// second row.
		assertEquals(1, Db.delete("dx_person", "name, age", key));
		HashMap<String, Object> fields = new HashMap<>();
		fields.put("note", null);
		// A null field value is expected to match the one remaining row, whose note was never set.
		assertEquals(1, Db.deleteByFields("dx_person", fields));
	}

	@Test
	public void saveOrUpdateSingleAndList() {
		Record ann = person("ann", 30);
		// The pair counts inserts, then updates: the first call inserts ann, the second finds name
		// ann and updates it.
		assertArrayEquals(new int[] {1, 0}, Db.saveOrUpdate("dx_person", "name", ann));
		ann.setData("age", 33);
		assertArrayEquals(new int[] {0, 1}, Db.saveOrUpdate("dx_person", "name", ann));

		List<Record> list = Arrays.asList(person("ann", 34), person("cid", 20), person("dan", 21));
		// ann already exists and is updated, while cid and dan are inserted: 2 inserts, 1 update,
		// 3 rows in all.
		assertArrayEquals(new int[] {2, 1}, Db.saveOrUpdate("dx_person", "name", list));
		assertEquals(34, Db.findFirst("select age from dx_person where name='ann'").getNum("age").intValue());
		// getData with no name is expected to give the single column of the count query.
		assertEquals(3L, ((Number) Db.findFirst("select count(*) c from dx_person").getData()).longValue());

		// a list of one record, and a record of a longer list that goes the single way as one with
		// an SQL expression does, leave out the excluded fields too
		List<String[]> excluded = Arrays.asList(new String[] {"note"}, new String[0]);
		// eve and fay are both new rows and both end with a null note, so the first array's note
		// field is left out of these saves.
		Record eve = person("eve", 50);
		eve.setData("note", "n");
		Db.use().saveOrUpdate("dx_person", "name", Collections.singletonList(eve), excluded);
		assertNull(Db.findFirst("select note from dx_person where name='eve'").getStr("note"));
		Record fay = person("fay", 0);
		fay.setData("age", new SqlExpression("51"));
		// A record that holds an SqlExpression value is flagged with setHasStatementCol.
		fay.setHasStatementCol(true);
		fay.setData("note", "n");
		Db.use().saveOrUpdate("dx_person", "name", Arrays.asList(person("gus", 52), fay), excluded);
		assertNull(Db.findFirst("select note from dx_person where name='fay'").getStr("note"));
	}

	@Test
	public void batchAndPaginate() {
		List<Object[]> params = new ArrayList<>();
		for (int i = 1; i <= 25; i++) {
			params.add(new Object[] {"p" + i, i});
		}
		// 25 rows sent in batches of 10 (10, 10, 5) still give one count per row.
		assertEquals(25, Db.batch("insert into dx_person(name, age) values(?,?)", params, 10).length);

		// Ages run from 1 to 25, so page 3 of size 10 holds rows 21 to 25: 3 pages, 5 rows, first
		// age 21.
		Page<Record> page = Db.paginate(3, 10, "select * from dx_person where age>? order by age", 0);
		assertEquals(25, page.getTotalRow());
		assertEquals(3, page.getTotalPage());
		assertEquals(5, page.getList().size());
		assertEquals(21, page.getList().get(0).getNum("age").intValue());
		// Page 4 lies past the last page and comes back empty rather than failing.
		assertTrue(Db.paginate(4, 10, "select * from dx_person").getList().isEmpty());

		List<Record> saves = Arrays.asList(person("x", 1), person("y", 2));
		Db.batchSave("dx_person", saves, 50);
		// batchSave writes each generated key back into its record.
		assertNotNull(saves.get(1).getGeneratedKey());
		Record x = saves.get(0);
		x.setData("id", x.getGeneratedKey());
		x.setData("age", 100);
		Db.batchUpdate("dx_person", "id", Collections.singletonList(x), 50);
		assertEquals(100, Db.findFirst("select age from dx_person where name='x'").getNum("age").intValue());

		// every record is bound by the first one's columns, and each map by the first map's keys
		Record y = saves.get(1);
		y.setData("id", y.getGeneratedKey());
		y.setData("age", 101);
		Record xAge = Db.newRecord();
		xAge.setData("id", x.getGeneratedKey());
		xAge.setData("age", 102);
		// The columns come from xAge, the first record: id and age. y also holds name, but only
		// its id and age are bound, which sets age 101.
		Db.batchUpdate("dx_person", "id", Arrays.asList(xAge, y), 50);
		assertEquals(101, Db.findFirst("select age from dx_person where name='y'").getNum("age").intValue());
		LinkedHashMap<String, Object> xKey = new LinkedHashMap<>();
		xKey.put("name", "x");
		xKey.put("age", 102);
		LinkedHashMap<String, Object> yKey = new LinkedHashMap<>();
		yKey.put("age", 101);
		yKey.put("name", "y");
		// yKey lists its keys in the other order. Values are bound by the first map's key names,
		// name then age, so each map still deletes its own row.
		assertArrayEquals(new int[] {1, 1}, Db.use().batchDelete("dx_person", Arrays.asList(xKey, yKey), 50));

		try {
			// Page numbers start at 1, so page 0 is rejected with IllegalArgumentException.
			Db.paginate(0, 10, "select * from dx_person");
			fail();
		} catch (IllegalArgumentException e) {
			// pages are 1-based
		}
	}

	@Test
	public void batchSaveKeysOfEveryChunk() {
		List<Record> saves = Arrays.asList(person("x", 1), person("y", 2), person("z", 3));
		// With chunks of 2, the three records go as 2 and 1, and the record in the second chunk
		// must get its key as well.
		Db.batchSave("dx_person", saves, 2);
		for (Record r : saves) {
			assertNotNull(r.getGeneratedKey());
			assertEquals(r.getStr("name"), Db.findFirst("select name from dx_person where id=?", r.getGeneratedKey()).getStr("name"));
		}
	}

	@Test
	public void poolSizesFromProps() {
		DbConfig cfg = new DbConfig();
		cfg.setName("dbtest_pool");
		cfg.setDbType(DbConfig.DB_MYSQL);
		cfg.setJdbcUrl("jdbc:mysql://127.0.0.1:3306/test");
		cfg.setProp(DbConfig.PROP_MAX_POOL_SIZE, 20);
		cfg.setProp(DbConfig.PROP_MIN_POOL_SIZE, 1);
		Db.loadConfig(cfg);
		DruidDataSource ds = (DruidDataSource) Db.getDataSource("dbtest_pool").getDataSource();
		// PROP_MAX_POOL_SIZE and PROP_MIN_POOL_SIZE map to Druid's maxActive and minIdle.
		assertEquals(20, ds.getMaxActive());
		assertEquals(1, ds.getMinIdle());
		// a second build takes no filter from the first one's config
		DruidDs druid = new DruidDs();
		cfg.setProp("stat", true);
		// The first build runs with stat on. The second, on the same DruidDs with stat off, must
		// have no proxy filters.
		druid.build(cfg);
		cfg.setProp("stat", false);
		assertTrue(((DruidDataSource) druid.build(cfg)).getProxyFilters().isEmpty());
	}

	@Test
	public void txCommitsNestedAndRollsBack() {
		assertTrue(Db.tx(() -> {
			Db.save("dx_person", person("ann", 1));
			// The nested tx runs inside the outer one, and both rows commit when both calls return
			// true.
			return Db.tx(() -> Db.save("dx_person", person("bob", 2)) == 1);
		}));
		assertEquals(2, Db.find("select * from dx_person").size());

		// a nested tx returning false rolls the outer one back
		assertFalse(Db.tx(() -> {
			Db.save("dx_person", person("cid", 3));
			return Db.tx(() -> {
				Db.save("dx_person", person("dan", 4));
				// The inner call's false undoes cid as well as dan, so the count stays at 2.
				return false;
			});
		}));
		assertEquals(2, Db.find("select * from dx_person").size());

		try {
			Db.tx(() -> {
				Db.save("dx_person", person("eve", 5));
				// The missing table makes this statement fail; the error comes out as
				// MeldevexDbException and eve's insert is rolled back.
				Db.update("insert into dx_nothing values(1)");
				return true;
			});
			fail();
		} catch (MeldevexDbException e) {
			assertEquals(2, Db.find("select * from dx_person").size());
		}
		// After the failed tx the default source is no longer in a transaction.
		assertFalse(Db.getDataSource().isInTransaction());
	}

	@Test
	public void tableAndFieldMetadata() {
		List<String[]> fields = Db.getTableFields("test", "dx_person");
		// Each field is a String array with the name at index 0 and the column comment at index 3;
		// note is the fourth of four columns.
		assertEquals(4, fields.size());
		assertEquals("note", fields.get(3)[0]);
		assertEquals("a note", fields.get(3)[3]);
		assertEquals("test", Db.defaultSchema());
		assertTrue(Db.listSchemas().contains("test"));
		boolean found = false;
		for (String[] t : Db.listTables("test")) {
			found |= "dx_person".equals(t[0]);
		}
		assertTrue(found);
		// The select labels come back, alias n rather than name, with a parameter bound for the
		// where clause.
		assertArrayEquals(new String[] {"id", "n"}, Db.getSqlFields("select id, name n from dx_person where age>?", 1));

		// H2 (case-insensitive: names lower-cased)
		DbImpl h2 = Db.use(H2);
		// H2 stores unquoted names in upper case, but the test expects them lower-cased and the
		// default schema as public.
		List<String[]> items = h2.getTableFields(h2.defaultSchema(), "dx_item");
		assertEquals("title", items.get(1)[0]);
		assertEquals("public", h2.defaultSchema());
	}

	@Test
	public void h2PlainJdbcSaveAndPaginate() {
		DbImpl h2 = Db.use(H2);
		Record r = h2.newRecord();
		// The column name is given in upper case here and is still saved into title.
		r.setData("TITLE", "first");
		h2.save("dx_item", "id", r);
		assertEquals(1, ((Number) r.getData("id")).intValue());
		h2.update("insert into dx_item(title) values(?)", "second");
		// With one row per page, page 2 is the second insert, out of two pages.
		Page<Record> page = h2.paginate(2, 1, "select * from dx_item order by id");
		assertEquals("second", page.getList().get(0).getStr("title"));
		assertEquals(2, page.getTotalPage());

		// large CLOB and BLOB values, which the driver hands over in several reads
		char[] text = new char[100000];
		// 100000 characters and 1,000,000 bytes must be read back whole through getStr and
		// getData.
		Arrays.fill(text, 'a');
		byte[] data = new byte[1000000];
		Arrays.fill(data, (byte) 1);
		h2.update("create table dx_lob (body clob, data blob)");
		try {
			h2.update("insert into dx_lob values(?, ?)", new String(text), data);
			Record lob = h2.findFirst("select body, data from dx_lob");
			assertEquals(new String(text), lob.getStr("body"));
			assertArrayEquals(data, (byte[]) lob.getData("data"));
		} finally {
			h2.update("drop table dx_lob");
		}
	}

	@Test
	public void addDataSourceAndInjector() {
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL("jdbc:h2:mem:dbtest;DB_CLOSE_DELAY=-1");
		ds.setUser("sa");
		// Registers an existing DataSource under a name; getDataSource must return that same
		// object.
		Db.addDataSource("dbtest_added", DbConfig.DB_H2, ds, null);
		assertSame(ds, Db.getDataSource("dbtest_added").getDataSource());
		assertEquals(0, Db.use("dbtest_added").find("select * from dx_item").size());

		DbConfig injected = new DbConfig();
		injected.setName("dbtest_injected");
		injected.setDbType(DbConfig.DB_H2);
		HashMap<String, javax.sql.DataSource> map = new HashMap<>();
		map.put("any", ds);
		// The injector map's only key, any, is not the config's name, yet with a single config
		// that DataSource is used.
		Db.loadConfig(new MeldevexDsInjector(map), injected);
		assertSame(ds, Db.getDataSource("dbtest_injected").getDataSource());
		Db.use("dbtest_injected").update("insert into dx_item(title) values(?)", "t");
		// The injected source points at the same in-memory database, so the row shows through the
		// H2 source.
		assertEquals("t", Db.use(H2).findFirst("select title from dx_item").getStr("title"));

		// with several configs a name missing from the injected map fails
		DbConfig other = new DbConfig();
		other.setName("dbtest_missing");
		other.setDbType(DbConfig.DB_H2);
		try {
			Db.loadConfig(new MeldevexDsInjector(map), other, injected);
			fail();
		} catch (RuntimeException e) {
			// The failed load leaves no source under the missing name.
			assertNull(Db.use("dbtest_missing"));
		}
	}

	/**
	 * Gives the H2 DataSource for every JNDI name.
	 */
	public static class H2Jndi implements InitialContextFactory {
		/**
		 * Each lookup returns a new H2 DataSource whose in-memory database is named after the JNDI
		 * name.
		 */
		public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
			return new InitialContext(true) {
				@Override
				public Object lookup(String name) {
					JdbcDataSource ds = new JdbcDataSource();
					ds.setURL("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
					return ds;
				}
			};
		}
	}

	@Test
	public void jndiDataSource() {
		// InitialContext picks its factory from this system property, which is cleared in finally
		// so later tests get the default again.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, H2Jndi.class.getName());
		try {
			DbConfig cfg = new DbConfig();
			cfg.setName("dbtest_jndi");
			cfg.setDbType(DbConfig.DB_H2);
			cfg.setJndi("jnditest");
			Db.loadConfig(cfg);
			assertEquals("jdbc:h2:mem:jnditest;DB_CLOSE_DELAY=-1",
					((JdbcDataSource) Db.getDataSource("dbtest_jndi").getDataSource()).getURL());
			// A query with no table shows that the looked-up DataSource works.
			assertEquals(1, Db.use("dbtest_jndi").find("select 1 x").size());
		} finally {
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		}
	}

	@Test
	public void sqlErrorIsWrapped() {
		try {
			Db.find("select * from dx_nothing where id=?", 1);
			fail();
		} catch (MeldevexDbException e) {
			// The driver's SQLException is kept as the cause.
			assertTrue(e.getCause() instanceof java.sql.SQLException);
		}
	}
}
