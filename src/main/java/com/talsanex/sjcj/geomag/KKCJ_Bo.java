/*
 * Builds and runs the SQL behind KKCJ_Action through the inherited dataBaseService. The list and
 * count queries join the link table to XT_JZ_ZC, XT_CK_ZC and XT_CK_SB_SP_SXJ, and caller-built
 * where and order text is appended to them. Each insert, update or delete gets a connection and
 * closes it in a finally block, delegating the write to PublicBO.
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

public class KKCJ_Bo extends BaseBO {

	private final Log log = LogFactory.getLog(getClass());

	/**
	 * 获取总行数
	 */
	public int getRowCount(String tablename, String wheresql) {
		int count = 0;
		// Inner joins count only link rows that have a match in all three joined tables. The alias
		// jzzc is what the action's treesid filter refers to. wheresql is appended verbatim, so it
		// must begin with a space.
		String sql1 = "select count(1)as count " 
					+" from XT_JZ_LDSXX_CJD_GX ld "
					+" inner join  XT_JZ_ZC jzzc "
					+" on ld.ldsxxid=jzzc.id "
					+" inner join XT_CK_ZC kk "
					+" on kk.id=ld.cjdbh "
					+" inner join  XT_CK_SB_SP_SXJ sxj "
					+" on sxj.id=kk.id "
					+ wheresql;

		List<Object> list = dataBaseService.executeQuery(sql1);
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			// The count is read as a String under key "count". An empty result leaves 0.
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	/**
	 * 获取分页列表
	 */
	public List<Object> getPageList(String tablename, String wheresql, int beginpage, int pagesize) {
		List<Object> list = new ArrayList<>();
		// This uses the same joins as getRowCount, so Total agrees with the rows paged here. The
		// case turns clgx 1 or 0 into a label, and any other value gives a null cclgx.
		String sql1 = "select ld.id,kk.fullname,kk.code,kk.azwz,sxj.wwip,ld.clgx,ld.ldsxxid,ld.cjdbh,"
					+" case(ld.clgx)"
					+" when 1 then '驶出' "
					+" when 0 then '驶入' "
					+" end as cclgx,ld.memo,jzzc.fullname as jzzcname "
					+" from XT_JZ_LDSXX_CJD_GX ld "
					+" inner join  XT_JZ_ZC jzzc "
					+" on ld.ldsxxid=jzzc.id "
					+" inner join XT_CK_ZC kk "
					+" on kk.id=ld.cjdbh "
					+" inner join  XT_CK_SB_SP_SXJ sxj "
					+" on sxj.id=kk.id"
					+ wheresql;
		list = dataBaseService.executePageQuery(sql1, beginpage, pagesize);
		return list;
	}

	/**
	 * 插入或修改
	 */
	public void insertOrUpdate(String tablename, HashMap<String, Object> domap, String addOrUpdate)
			throws Exception {

		PublicBO bo = new PublicBO();
		// closeConnection runs in the finally block even when insertOrUpdateTable throws, and the
		// exception still reaches the caller. "ID" is passed as the key column.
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
			// A null id becomes "where ID=null", which in SQL matches no row.
			bo.delRowByWhereFromTable(conn, tablename, " where ID=" + quote(id));
		} finally {
			dataBaseService.closeConnection();
		}
	}

	public int getCodeCount(String tablename, String code, String id) {
		int count = 0;
		// Counts rows with the given code, excluding the given id. For example, code "K01" and id
		// "7" give "where 1=1 and code = 'K01' and id != '7'". A null or empty code or id drops
		// that filter. tablename is inserted unquoted.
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
		// For example, a'b becomes 'a''b', and null becomes the bare SQL keyword null.
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}

}
