/*
 * Builds SQL text for the XT_CK_ZC tables and the V_CK_DCLYQ view and runs it through the
 * inherited dataBaseService. It lists tree rows, counts and pages view rows, keeps one record
 * spread over XT_CK_ZC, XT_CK_WG and XT_CK_ZC_Tree under a single shared id, deletes that id from
 * all three, and counts duplicate codes. Most queries take a caller-built where fragment that is
 * concatenated directly onto the fixed SQL. getLuyouqiCount and getdicilyqPage read the same view
 * with the same fragment shape, so a caller can pair them as total and page.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**   
 * 项目名称：taaq     
 * 文件名称：diCiLYQBo.java     
 * 类说明：   
 * 业务处理     
 */
public class diCiLYQBo extends BaseBO {
    private final Log log = LogFactory.getLog(this.getClass());
	/**
	 * Turns a field map into an insert or update statement for insertOrUpdatedclyq.
	 */
	private final PublicBO pbo = new PublicBO();

	/** 
	 * 类描述             
	 * 根据查询条件，查询仓库资产树
	 * 
	 * 输入参数           
	 * wheresql：查询条件
	 * 返回参数：查询的列表信息
	 */
	public List<HashMap<String,Object>> getCkZcTreeList(String wheresql){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// The fixed condition is wrapped in parentheses, so an appended fragment such as " and
		// deptid=3" narrows the whole OR group instead of binding to its last term.
		String sql = "select * from XT_CK_ZC_Tree where (id=7 or id=8 or ckzclxid=9 or parentid=-1)";
		// The fragment goes straight after the closing parenthesis, so it must begin with a space
		// and a connective.
		if(!SystemUtil.isNull(wheresql)){
			sql += wheresql;
		}
		list = dataBaseService.executeQuery(sql);
		return list;
	}
	
	public int getLuyouqiCount(String wheresql){
		int count = 0;
		// The fragment is joined with no separator, so it must begin with a space, e.g. " where
		// vck.deptid=3".
		String sql = "select count(1) as count from V_CK_DCLYQ vck"+wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		// A null or empty result leaves the count at 0.
		if (list!=null && list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>)list.get(0);
			count = Integer.parseInt((String)map.get("count"));
		}
		return count;
	}
	
	public List<Object> getdicilyqPage(String wheresql, int beginpage, int pagesize) {
        List<Object> list = new ArrayList<Object>();
        // Both date columns come back as yyyy-MM-dd text, not date objects.
        String sql="select to_char(vck.zhtxsj,'yyyy-MM-dd') as zhtxsj,to_char(vck.tcsj,'yyyy-MM-dd') as tcsj,vck.ccsid,vck.sbzt,vck.scname,vck.txcsfsid,vck.txcsxylxid,vck.txgyid,vck.sid,vck.azwz,vck.csid,vck.sbtxztid,vck.zt,vck.enabled,vck.sccjid,vck.mph,vck.xh,vck.jd,vck.wd,vck.code,vck.id,vck.name,vck.deptid,vck.jzzcid,vck.ckzclxid,vck.parentid,vck.cj,vck.deptname,vck.jzzcname,vck.ckzcname,vck.memo,vck.net_nwip,vck.net_nwwebport,vck.net_wwip,vck.net_wwwebport,vck.net_nwport,vck.net_wwport,vck.enable,vck.zzt from V_CK_DCLYQ vck"+wheresql;
        try {
            // Any failure returns null rather than an empty list, so callers must check for null.
            list = dataBaseService.executePageQuery(sql, beginpage, pagesize);
        }catch(Exception e){
            return null;
        }
        return list;
    }
	
	/**
	 * On "add", one key from getTableKeyId("XT_CK_ZC") becomes the id of all three maps and the
	 * inorder of ckmap and treemap. Otherwise the id already in ckmap is copied the same way. The
	 * three statements then run as one batch, and setCkSidByKeyId follows unless bupdatesid was
	 * cleared.
	 */
	public void insertOrUpdatedclyq(HashMap<String,Object> ckmap,HashMap<String,Object> sbmap,HashMap<String,Object> treemap,String addOrUpdate,String oldCode) throws Exception {
		String[] sql = new String[3];
		// Stays true for every add, and for an update whose code differs from oldCode.
		boolean bupdatesid = true;
		
        int id=-1;
        if (addOrUpdate.equals("add")) {
        	id = this.getTableKeyId("XT_CK_ZC");
        	ckmap.put("id", id);
        	sbmap.put("id", id);
        	treemap.put("id", id);
        	ckmap.put("inorder", id);
        	treemap.put("inorder", id);
        }else{
        	sbmap.put("id", ckmap.get("id"));
        	treemap.put("id", ckmap.get("id"));
        	ckmap.put("inorder", ckmap.get("id"));
        	treemap.put("inorder", ckmap.get("id"));
        	// On the update path oldCode must be non-null. An unchanged code skips the later
        	// setCkSidByKeyId call.
        	if (oldCode.equals(ckmap.get("code"))) {
				bupdatesid = false;
			}
        }
        sql[0] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap, addOrUpdate, "id");
        sql[1] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_WG", sbmap, addOrUpdate, "id");
        sql[2] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_Tree", treemap, addOrUpdate, "id");
        
        dataBaseService.execLongBatch(sql);
        
        if (bupdatesid) {
        	setCkSidByKeyId(id);
		}
    }
	
	public void deletedclyq(String id) throws Exception {
		String[] sql = new String[3];
		// Parsing to long and back rejects non-numeric input before any SQL is built, and
		// normalises it: " 007 " becomes "7".
		id = String.valueOf(Long.parseLong(id.trim()));
        sql[0] = "delete from XT_CK_ZC where id="+id;
        sql[1] = "delete from XT_CK_WG where id="+id;
        sql[2] = "delete from XT_CK_ZC_TREE where id="+id;
        dataBaseService.execLongBatch(sql);
    }
	
	/** 
	 * 类描述：查询编号是否重复           
	 * code：编号
	 * id：需排除的记录id
	 * 返回参数：符合条件的记录数
	 */
    public int getCodeCount(String code,String id){
        int count = 0;
        // "1=1" lets each optional clause start with " and" whether or not the other one is
        // present.
        String sql = "select count(1) as count from XT_CK_ZC where 1=1 ";
        if(!SystemUtil.isNull(code)){
            // Single quotes are doubled, so O'Neil becomes 'O''Neil'.
            sql += " and code = '"+code.replace("'", "''") +"'";
        }
        if(!SystemUtil.isNull(id)){
            // Excluding the record's own id stops an edit from counting itself as a duplicate.
            sql += " and id != "+id ;
        }
        List<Object> list = dataBaseService.executeQuery(sql);
        if (list.size()>0) {
            HashMap<String, Object> map = (HashMap<String, Object>)list.get(0);
            count = Integer.parseInt((String)map.get("count"));
        }
        return count;
    }
    /** 
     * 类描述：根据查询条件查询仓库资产           
     * wheresql：查询条件
     * 返回参数：查询的列表信息
     */
    public List<Object> getCkZcByWhere(String wheresql){
    	// An empty fragment selects the whole table.
    	String sql = "select * from XT_CK_ZC "+wheresql;
    	return dataBaseService.executeQuery(sql);
    }
}
