package com.lorverex.spider;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens database connections with the settings of db.properties on the classpath.
 */
public class DB {

	private static Properties settings = new Properties();

	static {
		try (InputStream in = DB.class.getResourceAsStream("/db.properties")) {
			settings.load(in);
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * A new connection on each call: batchInsert turns auto-commit off on the one it gets and
	 * closes it at the end.
	 */
	public static Connection DBConnection() throws SQLException {
		return DriverManager.getConnection(settings.getProperty("jdbc.url"),
				settings.getProperty("jdbc.user"), settings.getProperty("jdbc.password"));
	}
}
