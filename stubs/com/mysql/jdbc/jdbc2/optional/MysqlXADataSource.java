package com.mysql.jdbc.jdbc2.optional;

/**
 * Stand-in for Connector/J 5's XA data source class (not the product's own): sharding-jdbc 3.1.0
 * builds the XA data source of a MySQL-type source by this name, which Connector/J 8 holds as
 * com.mysql.cj.jdbc.MysqlXADataSource. It is that class under the old name and adds nothing.
 */
public class MysqlXADataSource extends com.mysql.cj.jdbc.MysqlXADataSource {

	private static final long serialVersionUID = 1L;
}
