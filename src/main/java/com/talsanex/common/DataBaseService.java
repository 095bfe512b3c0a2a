/*
 * Most methods open a new JDBC connection from the configured settings for each call and close it
 * before returning. getConnection instead hands out one connection per instance, which stays open
 * until closeConnection, so code that uses it must call closeConnection in a finally block. Read
 * methods log failures and return an empty list or null. execute, execLongBatch and excuteProc
 * throw instead.
 */
package com.talsanex.common;

import com.talsanex.common.utils.SystemUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据库访问服务。连接参数取自配置项 jdbc.driver、jdbc.url、jdbc.user、jdbc.password。
 * 查询结果为HashMap行的列表，键为小写列名，值为字符串。
 */
public class DataBaseService {

	private final Log log = LogFactory.getLog(getClass());

	/** getConnection交给调用者的连接，直到closeConnection */
	private Connection connection;

	private static Connection open() throws SQLException {
		try {
			// Loading the class registers older drivers with DriverManager; a missing class is
			// rethrown as SQLException and takes the same path as a failed connect.
			Class.forName(SystemUtil.getConfig("jdbc.driver"));
		} catch (ClassNotFoundException e) {
			throw new SQLException(e);
		}
		return DriverManager.getConnection(SystemUtil.getConfig("jdbc.url"),
				SystemUtil.getConfig("jdbc.user"), SystemUtil.getConfig("jdbc.password"));
	}

	public Connection getConnection() {
		try {
			// A null or closed connection is replaced, so calling getConnection after
			// closeConnection reconnects, and repeated calls return the same object.
			if (connection == null || connection.isClosed()) {
				connection = open();
			}
			return connection;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public void closeConnection() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			log.error(e);
		}
		// The field is cleared even if close fails, so the next getConnection opens a new
		// connection.
		connection = null;
	}

	/**
	 * 查询出错时记录日志并返回空列表
	 */
	public List executeQuery(String sql) {
		return executeQuery(sql, new ArrayList<Object>());
	}

	/**
	 * sql中的?按顺序取params的值
	 */
	public List executeQuery(String sql, List params) {
		try (Connection conn = open(); PreparedStatement ps = prepare(conn, sql, params)) {
			// toRows reads every row into memory before the connection closes, so the list stays
			// usable; an empty list means either no rows or a logged failure.
			return toRows(ps.executeQuery());
		} catch (SQLException e) {
			log.error(sql + " : " + e.getMessage());
			return new ArrayList<Object>();
		}
	}

	/**
	 * 分页查询：从第begin行（从0开始）起的pagesize行
	 */
	public List executePageQuery(String sql, int begin, int pagesize) {
		return executePageQuery(sql, new ArrayList<Object>(), begin, pagesize);
	}

	public List executePageQuery(String sql, List params, int begin, int pagesize) {
		// Appends the standard OFFSET/FETCH clause, whose two placeholders come after the
		// caller's: with 2 params, begin binds index 3 and pagesize index 4, and begin 20 with
		// pagesize 10 returns rows 21 to 30.
		String pageSql = sql + " offset ? rows fetch next ? rows only";
		try (Connection conn = open(); PreparedStatement ps = prepare(conn, pageSql, params)) {
			ps.setInt(params.size() + 1, begin);
			ps.setInt(params.size() + 2, pagesize);
			return toRows(ps.executeQuery());
		} catch (SQLException e) {
			log.error(pageSql + " : " + e.getMessage());
			return new ArrayList<Object>();
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, List params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			ps.setObject(i + 1, params.get(i));
		}
		return ps;
	}

	private static List toRows(ResultSet rs) throws SQLException {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next()) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				// Values are read as driver text and labels are lower-cased, so ID and id both
				// give the key id; a repeated label keeps the last column.
				row.put(meta.getColumnLabel(i).toLowerCase(), rs.getString(i));
			}
			list.add(row);
		}
		rs.close();
		return list;
	}

	public void execute(String sql) {
		try (Connection conn = open(); Statement st = conn.createStatement()) {
			st.execute(sql);
		} catch (SQLException e) {
			throw new RuntimeException(sql, e);
		}
	}

	/**
	 * 第一行第一列的值，无结果时为null
	 */
	public Object executeScalar(String sql) {
		try (Connection conn = open(); Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			// null also comes back when the query failed and was logged.
			return rs.next() ? rs.getObject(1) : null;
		} catch (SQLException e) {
			log.error(sql + " : " + e.getMessage());
			return null;
		}
	}

	/**
	 * 在一个事务中执行全部语句，失败时回滚并抛出
	 */
	public void execLongBatch(String[] sql) throws Exception {
		try (Connection conn = open()) {
			conn.setAutoCommit(false);
			try (Statement st = conn.createStatement()) {
				for (String s : sql) {
					st.execute(s);
				}
				conn.commit();
			} catch (SQLException e) {
				// Only an SQLException triggers the rollback, and the same exception is rethrown.
				conn.rollback();
				throw e;
			}
		}
	}

	/**
	 * 调用存储过程，参数按顺序传入
	 */
	public void excuteProc(String name, List params) throws Exception {
		// Builds JDBC escape syntax with one placeholder per parameter: name P with two params
		// gives {call P(?, ?)}, and no params give {call P()}; only IN parameters are bound.
		StringBuilder call = new StringBuilder("{call " + name + "(");
		for (int i = 0; i < params.size(); i++) {
			call.append(i == 0 ? "?" : ", ?");
		}
		call.append(")}");
		try (Connection conn = open(); CallableStatement cs = conn.prepareCall(call.toString())) {
			for (int i = 0; i < params.size(); i++) {
				cs.setObject(i + 1, params.get(i));
			}
			cs.execute();
		}
	}

	/**
	 * 把页号限制在1到最后一页之间
	 */
	public int checkPage(int total, int pagesize, int page) {
		// Ceiling division counts the pages: total 25 with pagesize 10 gives 3. Total 0 gives last
		// 0, so the result is page 1; pagesize 0 throws ArithmeticException.
		int last = (total + pagesize - 1) / pagesize;
		if (page > last) {
			page = last;
		}
		return page < 1 ? 1 : page;
	}
}
