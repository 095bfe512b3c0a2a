/*
 * Runs the SQL behind TR_LL_LDYDJL_ZXAction through the inherited dataBaseService. Counting reads
 * the table alone, while the page query left-joins the state and road name tables. Map-based
 * writes go through PublicBO on a connection closed in a finally block. A second insert path calls
 * a stored procedure with positional arguments.
 */
package com.talsanex.sjcj.geomag;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TR_LL_LDYDJL_ZXBo  extends BaseBO{

	private final Log log = LogFactory.getLog(getClass());

	/**
	 * 获取总行数
	 */
	public int getRowCount(String tablename, String wheresql) {
		int count = 0;
		// tablename and wheresql are concatenated unquoted, and the count is read as a String
		// under "count". An empty result leaves 0.
		String sql = "select count(1) as count from " + tablename + " " + wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	/**
	 * 获取分页列表
	 */
	public List<Object> getPageList(String wheresql, int beginpage, int pagesize){
		List<Object> list = new ArrayList<Object>();
		// The left joins keep rows without a matching congestion state or road in XT_JZ_ZC, with
		// null names, so the rows agree with getRowCount, which counts the table alone.
		String sql = "select cs.roadid,cs.ydztid,cs.showstate,cs.updatetime,yd.name as ydztname,jz.name as roadname "
				   + "from TR_LL_LDYDJL_ZX cs "
		      	   + "left join TR_LL_CONGESTIONSTATE_JC yd on cs.ydztid=yd.id "
			   	   + "left join XT_JZ_ZC jz on cs.roadid=jz.id "
			   	   + wheresql;
		// The offset and page size come from the action's page arithmetic.
		list = dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;
	}

	/**
	 * 插入或修改
	 */
	public void insertOrUpdate(String tablename, HashMap<String, Object> domap, String addOrUpdate)
			throws Exception {

		PublicBO bo = new PublicBO();
		// closeConnection runs even when insertOrUpdateTable throws, and the exception still
		// reaches the caller.
		Connection conn = dataBaseService.getConnection();
		try {
			bo.insertOrUpdateTable(conn, tablename, domap, addOrUpdate, "ID");
		} finally {
			dataBaseService.closeConnection();
		}
	}

	/**
	 * 删除
	 */
	public void del(String tablename, String id) {
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			// A null id becomes "where ID=null", which matches no row.
			bo.delRowByWhereFromTable(conn, tablename, " where ID=" + quote(id));
		} finally {
			dataBaseService.closeConnection();
		}
	}
	
	public int getCodeCount(String tablename, String code, String id) {
		int count = 0;
		// For example, code "K01" and id "7" give "and code = 'K01' and id != '7'". A null or
		// empty code or id drops that filter.
		String sql = "select count(1) as count from " + tablename + " where 1=1 ";
		
		if (!SystemUtil.isNull(code))
			sql += " and code = " + quote(code);
		if (!SystemUtil.isNull(id))
			sql += " and id != " + quote(id);
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	// 转为SQL字符串常量，单引号加倍
	private static String quote(String value) {
		// For example, a'b becomes 'a''b', and null becomes the bare keyword null.
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}
	
	/**
	 * Always adds a row to TR_LL_LDYDJL_ZX, whatever the map holds, with "ID" as the key column.
	 */
	public  void insert(HashMap<String,Object> domap)throws Exception
	{
		PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			bo.insertOrUpdateTable(conn, "TR_LL_LDYDJL_ZX", domap, "add", "ID");
		} finally {
			dataBaseService.closeConnection();
		}
	}
	
	/**
	 * The parameters are passed by position, ldsxxid then ydztid, and must follow the procedure's
	 * order. Exceptions are printed and passed on to the caller.
	 */
	public void insert(String ldsxxid,String ydztid) throws Exception
	{
		ArrayList procParams = new ArrayList(); 
        procParams.add(ldsxxid);  
        procParams.add(ydztid);  	
		try {
			dataBaseService.excuteProc("SP_TR_LL_UPDATELDYDZT_ZX",procParams);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	
}
