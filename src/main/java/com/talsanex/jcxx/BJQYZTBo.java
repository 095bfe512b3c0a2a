/*
 * Runs SQL for TR_YW_BJLX_JC and a few table-generic helpers through the inherited
 * dataBaseService. guiling and bianyi work as a pair: clear all enabled flags, then enable a
 * parsed id list. Numeric inputs to bianyi, update and del are parsed to long before they are
 * concatenated. getCodeCount doubles single quotes in the code. insertOrUpdate and del open a
 * connection for PublicBO and close it in a finally block.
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

/**   
 * 项目名称：taaq     
 * 类说明：   
 * 		报警类型配置BO     
 */
public class BJQYZTBo extends BaseBO {
    private final Log log = LogFactory.getLog(this.getClass());

	/** 
	 * @param tablename:表名称
	 * @param wheresql：查询条件字符串，带where
	 * @return 查询结果条数总数
	 */
	public int getRowCount(String tablename,String wheresql) {
		int count = 0;
		String sql = "select count(1) as count from "+tablename + " "+wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);

		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>)list.get(0);
			count = Integer.parseInt((String)map.get("count"));
		}
		return count;
	}


	/** 
	 * @param tablename:表名称
	 * @param wheresql：查询条件字符串，带where
	 * @param beginpage：起始页
	 * @param pagesize：每页条数
	 * @return 当前页的查询结果列表
	 */
	public List<Object> getPageList(String tablename,String wheresql, int beginpage,
			int pagesize) {
		List<Object> list = new ArrayList<Object>();
		String sql = "select * from "+tablename +" "+wheresql;
		list = dataBaseService.executePageQuery(sql, beginpage, pagesize);

		return list;
	}
	
	/**
	 * 方法描述：将报警类型配置表的enabled全部置为0.
	 */
	public void guiling() {
		// There is no where clause, so every row is switched off.
		String sql="update TR_YW_BJLX_JC set enabled=0";
		dataBaseService.execute(sql);
	}
	
	/**
	 * 方法描述：启用指定id的配置项.
	 */
	public void bianyi(String ids) {
		// "enabled=0" matches every row right after guiling, and leaves rows that are already
		// enabled untouched.
		String sql="update TR_YW_BJLX_JC set enabled=1 where enabled=0 and id in ("+toIdList(ids)+")";
		dataBaseService.execute(sql);
	}

	/**
	 * Keeps only the parts that parse as long: " 3, x,,12 " becomes "3,12". With null or no valid
	 * ids it returns "null", giving "in (null)", which matches no rows.
	 */
	private static String toIdList(String ids) {
		StringBuilder sb = new StringBuilder();
		if (ids != null) {
			for (String part : ids.split(",")) {
				String p = part.trim();
				if (p.length() == 0) {
					continue;
				}
				try {
					long v = Long.parseLong(p);
					if (sb.length() > 0) {
						sb.append(',');
					}
					sb.append(v);
				} catch (NumberFormatException e) {
					// 忽略非数字的id
				}
			}
		}
		return sb.length() > 0 ? sb.toString() : "null";
	}

	/** 
	 * 类描述：查询报警配置信息
	 * wheresql：查询条件
	 * 返回参数：查询的列表信息
	 */
	public List<HashMap<String,Object>> getList(String wheresql){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Every row gets pid 0. ISCHECKED is the text 'true' when ENABLED is 1, otherwise null.
		String sql = "select ID, 0 as pid,INORDER,CODE,NAME,ENABLED,CASE ENABLED WHEN 1 THEN 'true' ELSE null END AS ISCHECKED,MEMO,DELFLAG from TR_YW_BJLX_JC";
		if(!SystemUtil.isNull(wheresql)){
			// The fragment is joined directly after the table name, so it must begin with a space.
			sql += wheresql;
		}
		list = dataBaseService.executeQuery(sql);
		return list;
	}
	
	/**
	 * The connection is closed in finally even when the insert or update throws, and the exception
	 * still reaches the caller.
	 */
	public void insertOrUpdate(String tablename,HashMap<String,Object> domap,String addOrUpdate) throws Exception {
        PublicBO bo = new PublicBO();
        Connection conn = dataBaseService.getConnection();
        try {
            bo.insertOrUpdateTable(conn, tablename, domap,addOrUpdate, "ID");
        } finally {
            dataBaseService.closeConnection();
        }
    }
	
	/*
	 * 修改
	 */
	public boolean update(String id, String enabled) {
		try {
			// A blank, non-numeric or null value makes parsing throw, so update returns false and
			// no SQL runs. " 1 " is trimmed to 1.
			String sqlstr = "update TR_YW_BJLX_JC set enabled="+Long.parseLong(enabled.trim())+" where id="+Long.parseLong(id.trim());
			dataBaseService.execute(sqlstr);
			return true;
			
		} catch (Exception e) {
			return false;
		}
	}
	
	public void del(String tablename,String id){
        PublicBO bo = new PublicBO();
        Connection conn = dataBaseService.getConnection();
        try {
            // A non-numeric id throws NumberFormatException to the caller; the finally block still
            // closes the connection.
            bo.delRowByWhereFromTable(conn, tablename, " where ID="+Long.parseLong(id.trim()));
        } finally {
            dataBaseService.closeConnection();
        }
	}
	
	/** 
	 * 类描述：查询编号是否重复           
	 * tablename：表名称
	 * code：编号
	 * id：需排除的记录id
	 * 返回参数：符合条件的记录数
	 */
    public int getCodeCount(String tablename,String code,String id){
        int count = 0;
        // "1=1" lets both optional clauses start with " and". Quotes in the code are doubled, and
        // id excludes the record being edited.
        String sql = "select count(1) as count from "+tablename +" where 1=1 ";
        if(!SystemUtil.isNull(code)){
            sql += " and code = '"+code.replace("'", "''") +"'";
        }
        if(!SystemUtil.isNull(id)){
            sql += " and id != "+id ;
        }
        List<Object> list = dataBaseService.executeQuery(sql);

        // An empty result leaves the count at 0.
        if (list.size()>0) {
            HashMap<String, Object> map = (HashMap<String, Object>)list.get(0);
            count = Integer.parseInt((String)map.get("count"));
        }
        return count;
    }
	
}
