/*
 * Reads and writes TR_QX_ZXCY and its view for the record action. It counts and pages rows for a
 * where clause the caller has already built, writes or deletes single records through PublicBO on
 * a connection from dataBaseService, and reads the newest records with wind direction turned into
 * text. Column names in the incoming where clauses must match the table or view named in each
 * query.
 */
package com.talsanex.sjcj.wheather;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TR_QX_TX101CYJLBo extends BaseBO {

	private final Log log = LogFactory.getLog(this.getClass());

	/**
	 * 
	 * @param tablename 表名
	 * @param wheresql 查询条件
	 * @return 返回查询到的数量
	 */
	public int getRowCount(String tablename, String wheresql) {
		int count = 0;
		// The count comes back as a String under the lowercase alias count and is parsed; an empty
		// result list leaves it at 0.
		String sql = "select count(1) as count from " + tablename + " " + wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	/**
	 * 
	 * @param tablename 所要查询的表名
	 * @param wheresql 查询条件
	 * @param beginpage 起始页（sql语句中的起始页）
	 * @param pagesize 每页记录条数
	 */
	public List<Object> getPageList(String tablename, String wheresql, int beginpage, int pagesize) {
		List<Object> list = new ArrayList<>();
		// collectime is converted with to_char, so each row carries it as formatted text in the
		// yyyy-MM-dd hh24:mi:ss pattern.
		String sql = "select deviceid,"
				+ "temperature,humidity,precipitation,pressure,winddirect,windspeed,visibility,waterthick,icethick,snowthicj,to_char(collectime,'yyyy-MM-dd hh24:mi:ss')as collectime ,memo "
				+ "from " + tablename + " " + wheresql;
		// beginpage is the zero-based offset from the action, for example 20 for page 3 of size
		// 10.
		list = dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;
	}
	
	/**
	 * what- 进行增加或修改操作
	 * 
	 * @param tablename - 表名
	 * @param domap - hashmap对象
	 * @param addOrUpdate - 操作类型，add为增加，update为修改
	 * @throws Exception
	 */
	public void insertOrUpdate(String tablename, HashMap<String, Object>domap,String addOrUpdate) throws Exception{
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			bo.insertOrUpdateTable(conn, tablename, domap, addOrUpdate, "ID");
		} finally {
			// The connection is closed in finally so it is released even when the write throws;
			// the exception still reaches the action.
			dataBaseService.closeConnection();
		}
	}
	
	/**
	 * what- 删除指定记录
	 * @param tablename - 表名
	 * @param id - 主键
	 */
	public void del(String tablename,String id){
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			// With a null id, sqlLiteral yields "where ID=null", which in SQL matches no row.
			bo.delRowByWhereFromTable(conn, tablename, " where ID="+sqlLiteral(id));
		} finally {
			dataBaseService.closeConnection();
		}
	}
	
	/**
	 * what- 根据编号统计记录条数
	 * how - 用于判断编号不重复
	 * 
	 * @param tablename
	 * @param code
	 * @param id
	 */
	public int getCodeCount(String tablename, String code, String id){
		int count = 0;
		String sql = "select count(1) as count from " + tablename + " where 1=1 ";
		// With no code there is no code filter. When an id is given, that row is excluded, so
		// editing a record without changing its code counts 0.
		if (!SystemUtil.isNull(code)) {
			sql += " and code = '"+code.replace("'", "''")+"'";
		}
		if (!SystemUtil.isNull(id)) {
			sql += " and id != "+sqlLiteral(id);
		}
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	public List<Object> getnews(String wheresql) {
		List<Object> list = new ArrayList<>();
		// The CASE maps winddirect 0 to 3 to direction labels and yields null for any other value.
		// The ordering sits in the inner query so that a rownum filter in wheresql picks from rows
		// already sorted newest first.
		String sql1 = "select deviceid,temperature,humidity,precipitation,pressure,case winddirect when 0 then '东' when 1 then '西' when 2 then '南' when 3 then '北' end as winddirect,windspeed,visibility,waterthick,icethick,snowthicj,to_char(collectime,'yyyy-MM-dd hh24:mi:ss')as collectime ,memo from TR_QX_ZXCY order by collectime desc ";
		String sql = "select * from (" + sql1 + ")" + " " + wheresql;
		list = dataBaseService.executeQuery(sql);
		return list;
	}

	private static String sqlLiteral(String value) {
		// Doubles embedded single quotes and wraps the result in quotes, so ab'c becomes 'ab''c';
		// null becomes the SQL keyword null.
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}
}
