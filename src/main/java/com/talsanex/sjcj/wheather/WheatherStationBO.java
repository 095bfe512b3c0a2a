/*
 * Persists weather stations across three tables that share one id: XT_CK_ZC, its tree table
 * XT_CK_ZC_Tree and xt_ck_zc_fw_glqxz. Reads count and page XT_CK_ZC under the alias ck, joined to
 * department and XT_JZ_ZC names. Writes and deletes send one statement per table in a single
 * execLongBatch call. An add, or an update that changes the code, is followed by a sid
 * recalculation through setCkSidByKeyId.
 */
package com.talsanex.sjcj.wheather;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WheatherStationBO extends BaseBO {

	
	private final Log log = LogFactory.getLog(this.getClass());
	
	private final PublicBO pbo = new PublicBO();
	/**
	 * 
	 * @param tablename 表名
	 * @param wheresql 查询条件
	 * @return 返回查询到的数量
	 */
	public int getRowCount(String tablename, String wheresql) {
		int count = 0;
		// The alias ck is fixed here because the action's where clause refers to it.
		String sql = "select count(1) as count from XT_CK_ZC ck  " + wheresql;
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
		// The left joins keep stations whose deptid or jzzcid has no match, with deptname or
		// jzzcname then null.
		String sql = "select ck.fullname,ck.inorder,ck.id,ck.code,ck.name,ck.deptid,ck.jzzcid,d.deptname,j.name as jzzcname,azwz,ck.jd,ck.wd from XT_CK_ZC ck "
				+ "left join CF_DEPARTMENT d on d.deptid = ck.deptid "
				+ " left join XT_JZ_ZC j on j.id = ck.jzzcid "
				+ wheresql;
		list = dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;
	}
	
	/**
	 * what- 进行增加或修改操作，同时写入树表
	 * 
	 * @param ckmap - 站存数据
	 * @param treemap - 树表数据
	 * @param qxzmap - 气象站操作员数据
	 * @param addOrUpdate - 操作类型，add为增加，update为修改
	 * @throws Exception
	 */
	public void insertOrUpdate(HashMap<String, Object>ckmap, HashMap<String, Object>treemap, HashMap<String, Object>qxzmap, String addOrUpdate, String oldCode) throws Exception{
		String[] sql = new String[3];
		boolean bupdatesid = true;
		int id = -1;
		if (addOrUpdate.equals("add")) {
			// On add, a new key from getTableKeyId becomes both id and inorder in every map, so
			// the three rows share one id.
			id = getTableKeyId("XT_CK_ZC");
			ckmap.put("id", id);
			qxzmap.put("id", id);
			treemap.put("id", id);
			ckmap.put("inorder", id);
			treemap.put("inorder", id);
		}else{
			// On update, the id the action placed in ckmap is copied into the other maps, and
			// inorder is reset to that id.
			qxzmap.put("id", ckmap.get("id"));
			treemap.put("id", ckmap.get("id"));
			ckmap.put("inorder", ckmap.get("id"));
			treemap.put("inorder", ckmap.get("id"));
			// sid is left alone only for an update whose code equals oldCode; oldCode must not be
			// null on this path.
			if(oldCode.equals(ckmap.get("code")))
				bupdatesid = false;
		}
		// Each statement is built in the same add or update mode with key column id, and all three
		// run in one batch call.
		sql[0] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap, addOrUpdate, "id");
		sql[1] = pbo.getInsertOrUpdateSqlByRequestMap("xt_ck_zc_fw_glqxz", qxzmap, addOrUpdate, "id");
		sql[2] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_Tree", treemap, addOrUpdate, "id");
		dataBaseService.execLongBatch(sql);
		//追加sid
		if (bupdatesid)
			setCkSidByKeyId(id);
	}
	/**
	 * what- 根据给定条件查询气象站
	 * 
	 * @param wheresql - 查询条件
	 */
	public List<Object> getCkZcByWhere(String wheresql) {
		String sql = "select * from XT_CK_ZC "+wheresql;
		return dataBaseService.executeQuery(sql);
	}
	
	/**
	 * what- 删除指定记录
	 * how - 要同时删除树表中数据
	 * 
	 * @param id - 主键
	 * @throws Exception 
	 */
	public void del(String id) throws Exception{
		String[] sql = new String[3];
		// Rows in all three tables are removed by the same id in one batch; a null id yields
		// id=null, which deletes nothing.
		sql[0] = "delete from XT_CK_ZC where id="+sqlLiteral(id);
		sql[1] = "delete from xt_ck_zc_fw_glqxz where id="+sqlLiteral(id);
		sql[2] = "delete from XT_CK_ZC_TREE where id="+sqlLiteral(id);
		dataBaseService.execLongBatch(sql);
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
		// Follows the same counting rule as TR_QX_TX101CYJLBo: with no code there is no code
		// filter, and the row with the given id is excluded.
		String sql = "select count(1) as count from " + tablename + " where 1=1 ";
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

	private static String sqlLiteral(String value) {
		// Doubles embedded single quotes and wraps the value in quotes; null becomes the SQL
		// keyword null.
		return value == null ? "null" : "'" + value.replace("'", "''") + "'";
	}
}
