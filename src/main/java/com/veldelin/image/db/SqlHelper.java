/*
 * Builds SQL strings; a table is created only if missing and dropped only if present.
 */
package com.veldelin.image.db;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the CREATE and DROP statements of the tables.
 */
public class SqlHelper {

	public static String formCreateTableSqlString(String tableName,
			HashMap<String, String> columnNameAndType) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(tableName).append(" (");
		boolean first = true;
		// Columns come out in HashMap order, e.g. {"id": "INTEGER"} gives CREATE TABLE IF NOT
		// EXISTS t ("id" INTEGER).
		for (Map.Entry<String, String> column : columnNameAndType.entrySet()) {
			if (!first) {
				sql.append(", ");
			}
			sql.append('"').append(column.getKey()).append("\" ").append(column.getValue());
			first = false;
		}
		return sql.append(")").toString();
	}

	public static String formDeleteTableSqlString(String tableName) {
		return "DROP TABLE IF EXISTS " + tableName;
	}
}
