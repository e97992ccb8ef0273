/*
 * Loads a sharding source and a master_slave source from YAML files on the test classpath, both
 * over the MySQL databases test and test2. The tests check where rows land by reading each
 * database through a plain source. ShardingDb's static hints choose the target database, the
 * master, or XA versus local transactions for the calls that follow, and tearDown clears them
 * after each test. Tables are created in both databases before any source is loaded and dropped
 * when the class ends.
 */
package meldevex.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import meldevex.core.db.dialect.MysqlDialect;
import meldevex.core.log.MeldevexLog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import io.shardingsphere.api.algorithm.sharding.ListShardingValue;
import io.shardingsphere.api.algorithm.sharding.ShardingValue;
import io.shardingsphere.api.algorithm.sharding.hint.HintShardingAlgorithm;

/**
 * Sharding and master_slave sources from YAML over the MariaDB databases test and test2.
 */
public class ShardingDbTest {

	/**
	 * The URL of this source names no database, so every statement on it names test. or test2.
	 * explicitly.
	 */
	private static DbImpl plain;

	/**
	 * Routes to the data sources whose name ends with the hinted value.
	 */
	public static class SuffixHint implements HintShardingAlgorithm {
		@Override
		public Collection<String> doSharding(Collection<String> targets, ShardingValue value) {
			List<String> result = new ArrayList<>();
			// Each hinted value is matched as a suffix against every target name: hint 1 picks any
			// target ending in 1, and a value that matches none adds nothing.
			for (Object v : ((ListShardingValue<?>) value).getValues()) {
				for (String target : targets) {
					if (target.endsWith(String.valueOf(v))) {
						result.add(target);
					}
				}
			}
			return result;
		}
	}

	private static DbConfig config(String name, String type, String yaml) throws Exception {
		DbConfig cfg = new DbConfig();
		cfg.setName(name);
		cfg.setDbType(type);
		// The YAML is found as a class resource and handed over as a file path.
		cfg.setConfigYaml(new File(ShardingDbTest.class.getResource(yaml).toURI()).getPath());
		cfg.setDialectClass(MysqlDialect.class.getName());
		cfg.init();
		return cfg;
	}

	@BeforeClass
	public static void setUpClass() throws Exception {
		MeldevexLog.init();
		Db.test("shardtest_plain", DbConfig.DB_MYSQL, "jdbc:mysql://127.0.0.1:3306/", "root", "", false);
		plain = Db.use("shardtest_plain");
		// test2 is created if missing, and both databases get the same dx_order table.
		plain.update("create database if not exists test2");
		for (String db : new String[] {"test", "test2"}) {
			plain.update("drop table if exists " + db + ".dx_order");
			plain.update("create table " + db + ".dx_order (id int primary key, item varchar(20))");
		}
		// the XA transaction log is written under target
		System.setProperty("com.atomikos.icatch.log_base_dir", "target/xa_logs");
		Db.loadConfig(config("shardtest_sharding", DbConfig.DB_SHARDING, "sharding.yaml"),
				config("shardtest_ms", DbConfig.DB_MASTER_SLAVE, "master_slave.yaml"));
	}

	@AfterClass
	public static void tearDownClass() {
		plain.update("drop table if exists test.dx_order");
		plain.update("drop table if exists test2.dx_order");
	}

	@After
	public void tearDown() {
		ShardingDb.clearHint();
	}

	@Test
	public void shardingHintsPickTheDatabase() {
		DbImpl db = Db.use("shardtest_sharding");
		// Hint 1 sends the save to test2 and hint 0 sends the next insert to test, as the plain
		// reads below confirm.
		ShardingDb.useShardingDb(1);
		Record r = db.newRecord();
		r.setData("id", 1);
		r.setData("item", "one");
		db.save("dx_order", r);
		ShardingDb.clearHint();
		ShardingDb.useShardingDb(0);
		db.update("insert into dx_order(id, item) values(?,?)", 2, "zero");
		ShardingDb.clearHint();

		assertEquals("one", plain.findFirst("select item from test2.dx_order").getStr("item"));
		assertEquals("zero", plain.findFirst("select item from test.dx_order").getStr("item"));

		// a hint holds for one call: closing the connection clears it
		ShardingDb.useShardingDb(1);
		// Under hint 1, id 2 is not found because it sits in test.
		assertNull(db.findFirst("select item from dx_order where id=?", 2));
		// This call carries no hint and reads both databases, so it sees both rows.
		assertEquals(2, db.find("select * from dx_order").size());
		ShardingDb.useShardingDb(1);
		assertEquals(1, db.find("select * from dx_order").size());
	}

	private static boolean insertBoth(DbImpl db, int id0, int id1) {
		// One tx holds both inserts. The hint is cleared and set again between them, so each
		// insert goes to its own database.
		return db.tx(() -> {
			ShardingDb.useShardingDb(0);
			db.update("insert into dx_order(id, item) values(?,?)", id0, "xa0");
			ShardingDb.clearHint();
			ShardingDb.useShardingDb(1);
			return db.update("insert into dx_order(id, item) values(?,?)", id1, "xa1") == 1;
		});
	}

	@Test
	public void xaTransactionOverBothDatabases() {
		DbImpl db = Db.use("shardtest_sharding");
		// Id 33 is already in test2, so the second insert of the next call fails on the duplicate
		// key.
		plain.update("insert into test2.dx_order values(33, 'taken')");
		// XA mode stays on for both calls and is switched back to local transactions in finally.
		ShardingDb.useXA();
		try {
			assertTrue(insertBoth(db, 30, 31));
			ShardingDb.clearHint();
			try {
				insertBoth(db, 32, 33);
				fail("the repeated key must throw");
			} catch (MeldevexDbException e) {
				// the first insert is rolled back with the second
			}
		} finally {
			ShardingDb.clearHint();
			ShardingDb.useLocalTX();
		}
		assertEquals("xa0", plain.findFirst("select item from test.dx_order where id=30").getStr("item"));
		assertEquals("xa1", plain.findFirst("select item from test2.dx_order where id=31").getStr("item"));
		// Id 32 went into test before the failure and is gone, so the rollback reached both
		// databases.
		assertNull(plain.findFirst("select item from test.dx_order where id=32"));
		plain.update("delete from test.dx_order where id>=30");
		plain.update("delete from test2.dx_order where id>=30");
	}

	@Test
	public void masterSlaveReadsSlaveUnlessMasterHinted() {
		plain.update("insert into test.dx_order values(10, 'master')");
		plain.update("insert into test2.dx_order values(10, 'slave')");
		DbImpl db = Db.use("shardtest_ms");
		// Without a hint the read returns test2's row; with useMasterDb it returns test's row.
		assertEquals("slave", db.findFirst("select item from dx_order where id=?", 10).getStr("item"));
		ShardingDb.useMasterDb();
		assertEquals("master", db.findFirst("select item from dx_order where id=?", 10).getStr("item"));
		// The rows are removed here because tearDown only clears hints.
		plain.update("delete from test.dx_order where id=10");
		plain.update("delete from test2.dx_order where id=10");
	}
}
