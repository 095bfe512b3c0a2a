/*
 * Data access for the layer screen. It returns NAME and ID pairs from XT_CK_ZC and two type lists,
 * counts rows and reads one page of them, and writes and deletes rows keyed on ID. Unlike the
 * other BOs, its page query always reads the view V_TR_LL_LAYER_JC_TUCENG, whatever table is
 * passed in. Writes open a connection and close it in finally.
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

public class TR_LL_LAYER_JCBo extends BaseBO{
	/**
	 * Returns every row of XT_CK_ZC, with no filter or order.
	 */
	public List getLayer(){
		String sqlstr="select NAME,ID from XT_CK_ZC";
		List list=dataBaseService.executeQuery(sqlstr);
		return list;
	}
	
	
	private final Log log = LogFactory.getLog(getClass());
	
	public int getRowCount(String tablename,String wheresql){
		int count=0;
		// The wheresql text must be empty or begin with "where"; the count arrives as a String
		// under the alias "count". An empty result gives 0.
		String sql="select count(1) as count from "+tablename+" "+wheresql;
		List<Object> list=dataBaseService.executeQuery(sql);
		if(list.size()>0){
			HashMap<String,Object> map=(HashMap)list.get(0);
			count=Integer.parseInt((String)map.get("count"));
		}
		return count;
	}
	
	public List<Object> getPageList(String tablename,String wheresql,int beginpage,int pagesize){
		List<Object> list=new ArrayList();
		// tablename is not used here: the rows always come from the view, so the caller's wheresql
		// must refer to that view's columns.
		String sql="select * from V_TR_LL_LAYER_JC_TUCENG "+wheresql;
		list=this.dataBaseService.executePageQuery(sql,beginpage,pagesize);
		return list;
	}
	
	public void insertOrUpdate(String tablename,HashMap<String,Object> domap,String addOrUpdate) throws Exception{
		PublicBO bo=new PublicBO();
		Connection conn=dataBaseService.getConnection();
		try {
			// The mode string and "ID" as the key column go straight to PublicBO; the connection
			// is closed in finally, and any error is passed up.
			bo.insertOrUpdateTable(conn, tablename,domap, addOrUpdate,"ID");
		} finally {
			dataBaseService.closeConnection();
		}
		}
	
	
	
	public void del(String tablename,String id){
		PublicBO bo=new PublicBO();
		Connection conn=dataBaseService.getConnection();
		try {
			// A null id throws at replace, after the connection is opened; the finally block still
			// closes it.
			bo.delRowByWhereFromTable(conn, tablename, " where ID='"+id.replace("'", "''")+"'");
		} finally {
			dataBaseService.closeConnection();
		}
		}
	
	/**
	 * Counts the rows that have the given code, leaving out the row with the given id; a result of
	 * 0 means no other row uses that code. Each filter is skipped when its value is null or empty.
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
	
	
	public List getCKZCLX(){
		// ID is renamed typeid, so each row map carries the keys NAME and typeid.
		String sqlstr="select NAME,ID as typeid from XT_CK_ZCLX_JC";
		List list=dataBaseService.executeQuery(sqlstr);
		return list;}


	public List getJZZCLX() {
		String sqlstr="select NAME,ID as typeid from XT_JZ_ZCLX_JC";
		List list=dataBaseService.executeQuery(sqlstr);
		return list;
	}

}
