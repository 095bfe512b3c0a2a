/*
 * Runs the SQL behind the department-area endpoints, building each statement as a string from a
 * table name plus a where clause the caller has already assembled. Counts and page lists read
 * CF_DEPARTMENT_AREA left-joined to CF_DEPARTMENT. Saves and deletes take a connection from
 * dataBaseService, pass it to PublicBO, and release it in a finally block, so exceptions still
 * reach the caller.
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

public class CF_Department_AreaBo extends BaseBO {
	private final Log log = LogFactory.getLog(getClass());
	
	public int getRowCount(String tablename,String wheresql)
	{
		int count=0;
		// Counted over the same join as getPageList, since the filters may name CF_DEPARTMENT.
		String sql="select count(1) as count from "+tablename+
				" left join CF_DEPARTMENT on CF_DEPARTMENT_AREA.deptid=CF_DEPARTMENT.deptid"+wheresql+"";
		// The count comes back as a String under the alias "count" and is parsed; an empty result
		// list leaves it at 0.
		List<Object> list=dataBaseService.executeQuery(sql);
		if(list.size()>0){
			HashMap<String,Object> map=(HashMap<String,Object>)list.get(0);
			count=Integer.parseInt((String)map.get("count"));
		}
		return count;
	}
	
	public List<Object> getPageList(String tablename,String wheresql,int beginpage,int pagesize)
	{		
		List<Object> list=new ArrayList<Object>();
		// Only these columns are returned; deptname is null for an area whose deptid has no
		// matching department, since this is a left join.
		String sql="select CF_DEPARTMENT_AREA.id,CF_DEPARTMENT_AREA.deptid,CF_DEPARTMENT_AREA.name,CF_DEPARTMENT_AREA.jd,"
				+ "CF_DEPARTMENT_AREA.wd,CF_DEPARTMENT.deptname from "+tablename+
				" left join CF_DEPARTMENT on CF_DEPARTMENT_AREA.deptid=CF_DEPARTMENT.deptid"+wheresql+"";
		// beginpage is a zero-based row offset and pagesize a row count; any order by clause
		// travels inside wheresql.
		list=dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;
	}

	public void insertOrUpdate(String tablename,
			HashMap<String, Object> domap, String addOrUpdate) throws Exception {
		PublicBO bo=new PublicBO();
		Connection conn=dataBaseService.getConnection();
		try {
			// "ID" names the key column; the mode string from the action is passed through
			// unchanged.
			bo.insertOrUpdateTable(conn, tablename, domap, addOrUpdate, "ID");
		} finally {
			dataBaseService.closeConnection();
		}
			
	}
	/**
	 * 删除指定ID的记录
	 * @param tablename
	 * @param id
	 */
	public void del(String tablename,String id) {
		PublicBO bo=new PublicBO();
		Connection conn=dataBaseService.getConnection();
		try {
			// The id is parsed as a long, so " 42 " becomes " where ID=42". A non-numeric id
			// throws NumberFormatException and a null id throws NullPointerException; either way
			// the finally block still closes the connection.
			bo.delRowByWhereFromTable(conn, tablename, " where ID=" + Long.parseLong(id.trim()));
		} finally {
			dataBaseService.closeConnection();
		}
	}

	/**
	 * Counts rows whose code equals the given code, excluding the row with the given id; code "A1"
	 * and id "5" give "... and code = 'A1' and id != 5".
	 */
	public int getCodeCount(String tablename, String code, String id) {
		int count=0;
		String sql="select count(1) as count from "+tablename+" where 1=1 ";
		if(!SystemUtil.isNull(code))
		{
			sql=sql+" and code = '"+code.replace("'", "''")+"'";
		}
		if(!SystemUtil.isNull(id))
		{
			sql=sql+" and id != "+Long.parseLong(id.trim());
		}
		List<Object> list=dataBaseService.executeQuery(sql);
		if(list.size()>0){
			HashMap<String,Object> map=(HashMap<String,Object>)list.get(0);
			count=Integer.parseInt((String)map.get("count"));
		}
		return count;
	}

}
