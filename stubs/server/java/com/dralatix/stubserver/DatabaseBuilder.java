/*
 * Part of the local stand-in for the conference server (for running and testing the app on this
 * machine): builds a plain SQLite ConferenceDB file from the project's schema
 * (src/main/schema/ConferenceDB.sql) and the rows the server hands in.
 */
package com.dralatix.stubserver;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DatabaseBuilder {

	private DatabaseBuilder() {
	}

	/**
	 * Runs the schema script on a new file and inserts each row under its table; every key of a
	 * row is a column of its table.
	 */
	static byte[] build(File schema, Map<String, List<JSONObject>> tables) throws IOException {
		File file = File.createTempFile("stubserver", ".db");
		try {
			Connection connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
			try {
				Statement statement = connection.createStatement();
				statement.executeUpdate(new String(Files.readAllBytes(schema.toPath()), StandardCharsets.UTF_8));
				statement.close();
				connection.setAutoCommit(false);
				for (Map.Entry<String, List<JSONObject>> table : tables.entrySet()) {
					insert(connection, table.getKey(), table.getValue());
				}
				connection.commit();
			} finally {
				connection.close();
			}
			return Files.readAllBytes(file.toPath());
		} catch (SQLException e) {
			throw new IOException(e);
		} finally {
			file.delete();
		}
	}

	private static void insert(Connection connection, String table, List<JSONObject> rows) throws SQLException {
		for (JSONObject row : rows) {
			List<String> names = new ArrayList<String>();
			Iterator<String> keys = row.keys();
			while (keys.hasNext()) {
				names.add(keys.next());
			}
			StringBuilder sql = new StringBuilder("INSERT INTO \"" + table + "\" (");
			StringBuilder values = new StringBuilder();
			for (int i = 0; i < names.size(); i++) {
				sql.append(i == 0 ? "\"" : ", \"").append(names.get(i)).append('"');
				values.append(i == 0 ? "?" : ", ?");
			}
			PreparedStatement insert = connection.prepareStatement(sql + ") VALUES (" + values + ")");
			for (int i = 0; i < names.size(); i++) {
				insert.setObject(i + 1, row.opt(names.get(i)));
			}
			insert.executeUpdate();
			insert.close();
		}
	}
}
