/*
 * Base for business objects: each subclass gets its own DataBaseService, takes primary keys from
 * per-table sequences and rebuilds the hierarchical sid codes of warehouse assets. Parent links
 * from both asset tables go into one map, so a node in one table can have its parent in the other.
 */
package com.talsanex.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BO基类
 */
public class BaseBO {

	protected DataBaseService dataBaseService = new DataBaseService();

	/**
	 * 表的下一个主键值，取自序列 SQ_表名
	 */
	public int getTableKeyId(String table) {
		// When the sequence is missing, executeScalar logs the error and returns null, so this
		// line throws NullPointerException.
		Object id = dataBaseService.executeScalar("select SQ_" + table + ".nextval from dual");
		return Integer.parseInt(id.toString());
	}

	/**
	 * 设置资产的sid：父节点的sid后接4位的本节点id，使节点的sid是其下所有sid的前缀。
	 * id为-1时重新设置全部资产的sid。
	 */
	public void setCkSidByKeyId(int id) {
		Map<String, String> parents = new HashMap<String, String>();
		// XT_CK_ZC is read last, so for an id present in both tables its parentid wins.
		for (String table : new String[] { "XT_CK_ZC_Tree", "XT_CK_ZC" }) {
			List<HashMap<String, Object>> rows = dataBaseService.executeQuery("select id,parentid from " + table);
			for (HashMap<String, Object> row : rows) {
				parents.put((String) row.get("id"), (String) row.get("parentid"));
			}
		}
		Map<String, String> sids = new HashMap<String, String>();
		Connection conn = dataBaseService.getConnection();
		try {
			for (String table : new String[] { "XT_CK_ZC", "XT_CK_ZC_Tree" }) {
				try (PreparedStatement ps = conn.prepareStatement("update " + table + " set sid=? where id=?")) {
					// With id -1 every id from either table is updated; otherwise only the given
					// id is, and its ancestors' sids are computed but not written. An id absent
					// from one table updates no row there.
					for (String key : id == -1 ? parents.keySet() : Collections.singleton(String.valueOf(id))) {
						ps.setString(1, sidOf(key, parents, sids, 0));
						ps.setString(2, key);
						ps.executeUpdate();
					}
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			dataBaseService.closeConnection();
		}
	}

	/**
	 * Walks up the parent chain and caches each result in sids, so shared ancestors are computed
	 * once across both tables. The chain stops at a null parent, at a parent missing from both
	 * tables, or once depth exceeds the number of ids, which ends cycles. Example: id 7 with
	 * parent 1, whose parent is null, gives 0001 + 0007 = 00010007. Ids above 9999 take more than
	 * four digits, and a non-numeric id throws NumberFormatException.
	 */
	private static String sidOf(String id, Map<String, String> parents, Map<String, String> sids, int depth) {
		String sid = sids.get(id);
		if (sid == null) {
			String parent = parents.get(id);
			String own = String.format("%04d", Long.parseLong(id));
			sid = parent == null || !parents.containsKey(parent) || depth > parents.size()
					? own : sidOf(parent, parents, sids, depth + 1) + own;
			sids.put(id, sid);
		}
		return sid;
	}
}
