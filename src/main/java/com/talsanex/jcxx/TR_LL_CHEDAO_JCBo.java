/*
 * Runs the single-table SQL behind the TR_LL_CHEDAO_JC endpoints, with no join. The caller
 * supplies the table name and a ready-made where clause, including any order by. Saves and deletes
 * take a connection from dataBaseService, pass it to PublicBO, and close it in finally.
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

public class TR_LL_CHEDAO_JCBo extends BaseBO 
{
	private final Log log = LogFactory.getLog(getClass());
	
	public int getRowCount(String tablename,String wheresql)
	{
		int count=0;
		// The result is read from the "count" alias as a String and parsed; an empty list keeps 0.
		String sql="select count(1) as count from "+tablename+" "+wheresql+"";
		List<Object> list=dataBaseService.executeQuery(sql);
		if(list.size()>0)
		{
			HashMap<String,Object> map=(HashMap<String,Object>)list.get(0);
			count=Integer.parseInt((String)map.get("count"));
		}
		return count;
	}
	
	public List<Object> getPageList(String tablename,String wheresql,int beginpage,int pagesize)
	{		
		List<Object> list=new ArrayList<Object>();
		// Selects every column; beginpage is a zero-based offset and pagesize the row count.
		String sql="select * from "+tablename+" "+wheresql+"";
		list=dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;
	}

	public void insertOrUpdate(String tablename,
			HashMap<String, Object> domap, String addOrUpdate) throws Exception 
	{
		PublicBO bo=new PublicBO();
		Connection conn=dataBaseService.getConnection();
		try
		{
			// Passes the mode through and names "ID" as the key column; exceptions propagate after
			// the connection is closed.
			bo.insertOrUpdateTable(conn, tablename, domap, addOrUpdate, "ID");
		}
		finally
		{
			dataBaseService.closeConnection();
		}
			
	}
	/**
	 * 删除指定ID的记录
	 * @param tablename
	 * @param id
	 */
	public void del(String tablename,String id) 
	{
		PublicBO bo=new PublicBO();
		Connection conn=dataBaseService.getConnection();
		try
		{
			// Long.parseLong on the trimmed id keeps the clause numeric, " 7" giving " where
			// ID=7". Bad input throws before the delete runs.
			bo.delRowByWhereFromTable(conn, tablename, " where ID=" + Long.parseLong(id.trim()));
		}
		finally
		{
			dataBaseService.closeConnection();
		}
	}

	/**
	 * Counts rows with this code other than the row with this id; code "X" and id "3" produce "...
	 * and code = 'X' and id != 3". The quote doubling keeps the code inside its literal.
	 */
	public int getCodeCount(String tablename, String code, String id) 
	{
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
		if(list.size()>0)
		{
			HashMap<String,Object> map=(HashMap<String,Object>)list.get(0);
			count=Integer.parseInt((String)map.get("count"));
		}
		return count;
	}	
}
