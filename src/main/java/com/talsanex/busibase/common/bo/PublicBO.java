/*
 * Builds insert and update statements from a column-to-value map and runs them, with a delete by
 * condition, on a connection the caller supplies and keeps owning. insertOrUpdateTable and
 * getInsertOrUpdateSqlByRequestMap share buildSql. The first passes a list that collects values
 * for ? placeholders. The second passes null, so values are inlined as quoted literals. Column
 * order follows the map's iteration order, not the order in which the caller filled the map.
 */
package com.talsanex.busibase.common.bo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按字段Map生成并执行新增、修改、删除语句。键date_X的值是字段X的SQL表达式，原样写入语句。
 */
public class PublicBO {

	private static final String DATE_PREFIX = "date_";

	/**
	 * 新增（add）或修改（update）一行，值作为参数传入。新增时主键为空则取序列 SQ_表名 的下一个值。
	 */
	public void insertOrUpdateTable(Connection conn, String table, HashMap<String, Object> map,
			String addOrUpdate, String key) throws Exception {
		List<Object> values = new ArrayList<Object>();
		String sql = buildSql(table, map, addOrUpdate, key, values);
		// buildSql added each value to values in the same order it wrote the matching ? into the
		// SQL, so index i + 1 binds the i-th placeholder.
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.size(); i++) {
				ps.setObject(i + 1, values.get(i));
			}
			ps.executeUpdate();
		}
	}

	/**
	 * 与insertOrUpdateTable相同的语句，值写成加倍单引号的字面量
	 */
	public String getInsertOrUpdateSqlByRequestMap(String table, HashMap map, String addOrUpdate,
			String key) throws Exception {
		return buildSql(table, map, addOrUpdate, key, null);
	}

	/**
	 * 按条件删除，失败时抛出非受检异常
	 */
	public void delRowByWhereFromTable(Connection conn, String table, String where) {
		try (Statement st = conn.createStatement()) {
			// where is appended straight after the table name, so it must start with a space, e.g.
			// " where id=5".
			st.executeUpdate("delete from " + table + where);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * values为null时值写成字面量，否则写成?并按顺序加入values
	 */
	private static String buildSql(String table, Map<String, Object> map, String addOrUpdate,
			String key, List<Object> values) {
		Object keyValue = null;
		for (Map.Entry<String, Object> e : map.entrySet()) {
			// Key matching ignores case; if the map holds the key under several casings, the last
			// one iterated wins, and keyValue stays null when it is absent.
			if (e.getKey().equalsIgnoreCase(key)) {
				keyValue = e.getValue();
			}
		}
		// Any value other than exactly "add" is treated as an update.
		boolean add = addOrUpdate.equals("add");
		List<String> columns = new ArrayList<String>();
		List<String> exprs = new ArrayList<String>();
		if (add) {
			// On insert the key column comes first. A null or blank key value falls back to the
			// sequence as raw SQL, e.g. table T gives SQ_T.nextval, which is never bound.
			columns.add(key);
			exprs.add(keyValue == null || keyValue.toString().trim().length() == 0
					? "SQ_" + table + ".nextval" : value(keyValue, values));
		}
		for (Map.Entry<String, Object> e : map.entrySet()) {
			String column = e.getKey();
			// The key is skipped here because it is already the first insert column, or it is the
			// where condition of the update.
			if (column.equalsIgnoreCase(key)) {
				continue;
			}
			// The prefix is stripped from the column name and the value is written unquoted, e.g.
			// date_TCSJ with to_date(...) gives column TCSJ and expression to_date(...); such
			// values never enter values.
			if (column.startsWith(DATE_PREFIX)) {
				columns.add(column.substring(DATE_PREFIX.length()));
				exprs.add(String.valueOf(e.getValue()));
			} else {
				columns.add(column);
				exprs.add(value(e.getValue(), values));
			}
		}
		if (add) {
			return "insert into " + table + " (" + String.join(",", columns) + ") values ("
					+ String.join(",", exprs) + ")";
		}
		StringBuilder set = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			set.append(i == 0 ? "" : ",").append(columns.get(i)).append("=").append(exprs.get(i));
		}
		// If the key was the only entry, the SET list would be empty; key=key keeps the statement
		// valid while changing nothing.
		if (columns.isEmpty()) {
			set.append(key).append("=").append(key);
		}
		// The key is bound last, after every SET placeholder, matching its position in values; a
		// missing key gives key=null, which SQL never treats as true.
		return "update " + table + " set " + set + " where " + key + "=" + value(keyValue, values);
	}

	private static String value(Object v, List<Object> values) {
		if (values != null) {
			values.add(v);
			return "?";
		}
		// In literal mode, single quotes are doubled, e.g. O'Neil becomes 'O''Neil', and null
		// becomes the bare keyword null.
		return v == null ? "null" : "'" + v.toString().replace("'", "''") + "'";
	}
}
