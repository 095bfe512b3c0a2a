/*
 * Runs SQL for whatever table the caller names, through the inherited dataBaseService: a filtered
 * row count, one page of rows, an insert or update keyed on ID, a delete by ID, and a count of
 * rows sharing a code. The table name and any where text are pasted into the SQL as given; only
 * the id and code values are quoted here, with single quotes doubled. Each write opens a
 * connection and closes it in finally.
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

public class TR_LL_CONGESTIONSTATE_JCBo  extends BaseBO {
	
	private final Log log = LogFactory.getLog(getClass());
	
	/**
	 * The wheresql text must be empty or begin with "where". The count is read from the alias
	 * "count" and must come back as a String, or the cast fails. An empty result gives 0.
	 */
	public int getRowCount(String tablename,String wheresql){
		int count=0;
		String sql="select count(1) as count from "+tablename+" "+wheresql;
		List<Object> list=dataBaseService.executeQuery(sql);
		if(list.size()>0){
			HashMap<String,Object> map=(HashMap)list.get(0);
			count=Integer.parseInt((String)map.get("count"));
		}
		return count;
	}
	
	/**
	 * The empty list made first is replaced by what executePageQuery returns; beginpage and
	 * pagesize are handed over unchanged.
	 */
	public List<Object> getPageList(String tablename,String wheresql,int beginpage,int pagesize){
		List<Object> list=new ArrayList();
		String sql="select * from "+tablename+" "+wheresql;
		list=this.dataBaseService.executePageQuery(sql,beginpage,pagesize);
		return list;
	}
	
	/**
	 * PublicBO gets the open connection, the row map, the mode string and "ID" as the key column;
	 * closeConnection runs even when the write throws, and the exception still reaches the caller.
	 */
	public void insertOrUpdate(String tablename,HashMap<String,Object> domap,String addOrUpdate) throws Exception{
		PublicBO bo=new PublicBO();
		Connection conn=dataBaseService.getConnection();
		try {
			bo.insertOrUpdateTable(conn, tablename,domap, addOrUpdate,"ID");
		} finally {
			dataBaseService.closeConnection();
		}
		}
	
	
	
	public void del(String tablename,String id){
		PublicBO bo=new PublicBO();
		Connection conn=dataBaseService.getConnection();
		try {
			// Doubling single quotes keeps the value inside the literal, so id a'b becomes where
			// ID='a''b'.
			bo.delRowByWhereFromTable(conn, tablename, " where ID='"+id.replace("'", "''")+"'");
		} finally {
			dataBaseService.closeConnection();
		}
		}
	
	/**
	 * The "where 1=1" lets each optional filter start with "and". With code "C1" and id "7", this
	 * counts rows with code C1 other than row 7, so 0 means no other row holds that code; with
	 * both null or empty, every row is counted.
	 */
	public int getCodeCount(String tablename,String code,String id){
		int count=0;
		String sql="select count(1) as count from "+tablename+" where 1=1 ";
		if(!SystemUtil.isNull(code)){
			sql+=" and code = '"+code.replace("'", "''")+"'";
		}
		if(!SystemUtil.isNull(id)){
			sql+=" and id != '"+id.replace("'", "''")+"'";
		}
		List<Object> list=dataBaseService.executeQuery(sql);
		if(list.size()>0){
			HashMap<String,Object> map=(HashMap)list.get(0);
			count=Integer.parseInt((String)map.get("count"));
		}
		return count;
	}

}
