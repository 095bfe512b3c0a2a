/*
 * Executes the SQL for TR_YW_BJCLZT_JC through the inherited dataBaseService. Counts and page
 * fetches prepend a select to a WHERE clause built by the caller, and getCodeCount builds its own.
 * Saving and deleting go through PublicBO on a borrowed connection, which a finally block closes
 * even when the call throws.
 */
package com.talsanex.jcxx;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TR_YW_BJCLZT_JCBo extends BaseBO {
	private final Log log = LogFactory.getLog(getClass());

	/**
	 * Produces an SQL literal: null stays the unquoted keyword null, and other text is
	 * single-quoted with each inner quote doubled, as a'b to 'a''b'.
	 */
	private static String quote(String value) {
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}

	public int getRowCount(String tablename,String wheresql){
		int count = 0;
		// wheresql is used verbatim, so it must carry its own 'where'. The count comes back under
		// the alias count.
		String sql = "select count(1) as count from "+tablename+" "+wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size()>0)
		{
			HashMap<String,Object> map = (HashMap<String, Object>)list.get(0);
			// The first row must be a HashMap with count as a String, or the cast fails. With no
			// rows, 0 is returned.
			count = Integer.parseInt((String)map.get("count"));
		}
		return count;
	}

	public List<Object> getPageList(String tablename, String wheresql,int beginpage, int pagesize)
	{
		List<Object> list = new ArrayList<Object>();
		String sql = "select * from "+tablename+" "+wheresql;
		// The returned list replaces the empty one. beginpage is passed as the zero-based start
		// row and pagesize as the number of rows.
		list = dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;
	}


	public void insertOrUpdate(String tablename,HashMap<String,Object> domap,String addOrUpdate) throws Exception
	{
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			// ID is the key column. The finally block closes the connection on success or failure,
			// and a thrown exception then reaches the caller.
			bo.insertOrUpdateTable(conn,tablename,domap,addOrUpdate,"ID");
		} finally {
			dataBaseService.closeConnection();
		}
	}

	public void del(String tablename,String id)
	{
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			// For a null id the clause reads 'where ID=null', which in SQL matches nothing.
			bo.delRowByWhereFromTable(conn,tablename," where ID="+quote(id));
		} finally {
			dataBaseService.closeConnection();
		}
	}

	public int getCodeCount(String tablename,String code,String id){
		int count = 0;
		// Each condition is appended only when SystemUtil.isNull does not report its value empty.
		// Passing an id excludes that row, so a record is not counted as a duplicate of itself.
		String sql = "select count(1) as count from "+tablename+" where 1=1 ";
		if(!SystemUtil.isNull(code)){
			sql += " and code = '"+code.replace("'", "''")+"'";
		}
		if(!SystemUtil.isNull(id)){
			sql += " and id != "+quote(id);
		}
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size()>0)
		{
			HashMap<String,Object> map = (HashMap<String, Object>)list.get(0);
			count = Integer.parseInt((String)map.get("count"));
		}
		return count;
	}

}
