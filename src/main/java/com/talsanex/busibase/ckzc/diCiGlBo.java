/*
 * Reads and writes device records spread over three tables that share one id: XT_CK_ZC, XT_CK_SB
 * and XT_CK_SB_DC. Reads go through the view V_XT_CK_SB_DC and the tree table XT_CK_ZC_Tree, and
 * list callers run getdiciCount and getdiciPage with the same where clause and parameters.
 * insertOrUpdatedici builds one statement per table through PublicBO, runs all three as one batch,
 * and then calls setCkSidByKeyId. deletedici removes the rows in the reverse of that order.
 * ImportData checks spreadsheet rows with checkCodeIsExist and checkIsExist, turns names into ids
 * with GetIdByName, and saves each row through insertOrUpdatedici.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;
import com.talsanex.common.CommUtil;
import com.talsanex.common.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class diCiGlBo extends BaseBO
{
	private final Log log = LogFactory.getLog(getClass());
	/**
	 * Builds the insert or update statement text for each of the three tables.
	 */
	private final PublicBO pbo=new PublicBO();
	/**
	 * 获取资产树--地磁信息
	 * @param wheresql
	 * @return
	 */
	public List<HashMap<String, Object>> getCkZcTreeList(String wheresql) {
		List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		// The base filter picks nodes with id 7 or 8, nodes of type 9 and roots (parentid -1).
		// wheresql is appended after the closing parenthesis, so it must start with " and" or "
		// order by".
		String sql = "select * from XT_CK_ZC_Tree where (id=7 or id=8 or ckzclxid=9 or parentid=-1)";
		if(!SystemUtil.isNull(wheresql)){
			sql+=wheresql;
		}
		list = dataBaseService.executeQuery(sql);
		return list;
	}
	
	/**
	 * 获取地磁信息数量
	 * @param wheresql
	 * @param params wheresql中?的值
	 * @return
	 */
	public int getdiciCount(String wheresql, List<Object> params){
		int count=0;
		// wheresql is appended directly after the alias, so it must start with "where" or be
		// empty. params fill its ? placeholders in order.
		String sql="select count(1) as count from V_XT_CK_SB_DC v_xt "+wheresql+"";
		List<Object> list=dataBaseService.executeQuery(sql, params);
		if (list!=null&&list.size()>0) {
			HashMap<String, Object> map=(HashMap<String, Object>)list.get(0);
			// The cast relies on the query service returning column values as strings. An empty
			// result leaves the count at 0.
			count=Integer.parseInt((String)map.get("count"));
		}
		return count;
	}
	
	/**
	 * 获取地磁信息分页列表
	 * @param wheresql
	 * @param beginpage
	 * @param pagesize
	 * @param params wheresql中?的值
	 * @return
	 */
	public List<Object> getdiciPage(String wheresql, int beginpage, int pagesize, List<Object> params) {
		List<Object> list=new ArrayList<Object>();
		
		// Both dates are turned into yyyy-MM-dd text. The column list matches GetExportData, so
		// page rows and export rows have the same keys.
		String sql="select to_char(v_xt.zhtxsj,'yyyy-MM-dd') as zhtxsj,to_char(v_xt.tcsj,'yyyy-MM-dd') as tcsj,v_xt.ccsid,v_xt.sbzt,v_xt.scname,v_xt.txgyid,v_xt.txcsfsid,v_xt.txcsxylxid,v_xt.zt,v_xt.code,v_xt.id,v_xt.name,v_xt.deptid,v_xt.jzzcid,v_xt.ckzclxid,v_xt.parentid,v_xt.cj,v_xt.deptname,v_xt.jzzcname,v_xt.ckzcname,v_xt.memo,v_xt.roadcode,v_xt.linecode,v_xt.azwz,v_xt.csid,v_xt.sbtxztid,v_xt.enabled,v_xt.sccjid,v_xt.sid,v_xt.mph,v_xt.xh,v_xt.jd,v_xt.wd,v_xt.enable,v_xt.zzt from V_XT_CK_SB_DC v_xt "+wheresql+"";
		list =dataBaseService.executePageQuery(sql, params, beginpage, pagesize);
		return list;
	}
	/**
	 * 执行插入或修改地磁信息
	 * @param ckmap
	 * @param sbmap
	 * @param dicimap
	 * @param addOrUpdate
	 * @param oldCode
	 * @throws Exception
	 */
	public void insertOrUpdatedici(HashMap<String, Object> ckmap,HashMap<String, Object> sbmap,HashMap<String, Object> dicimap,String addOrUpdate,String oldCode) throws Exception {
		// Holds one statement per table: XT_CK_ZC, XT_CK_SB, then XT_CK_SB_DC.
		String[] sql= new String[3];
		boolean bupdatesid=true;//是否修改了地磁设备的编号，true：修改了，更新sid
		//如果是新增的时候，需要先获取新增的时候id，默认inorder等于id
		int id=-1;
		// Only the exact value "add" inserts; any other value takes the update path.
		if (addOrUpdate.equals("add")) {
			// One key is shared by all three rows so they join on id. inorder also starts out
			// equal to it.
			id = getTableKeyId("XT_CK_ZC");
			ckmap.put("id", id);
			sbmap.put("id", id);
			dicimap.put("id", id);
			//默认inorder=id
			ckmap.put("inorder", id);
			sbmap.put("inorder", id);
		}
		else {//非null字段的值都要赋值，其他的不变
			// On update the caller must already have put id in ckmap. It is copied to the other
			// maps so all three statements target the same record, and inorder is reset to that
			// id.
			sbmap.put("id", ckmap.get("id"));
			ckmap.put("id", ckmap.get("id"));
			dicimap.put("id", ckmap.get("id"));
			ckmap.put("inorder", ckmap.get("id"));
			sbmap.put("inorder", ckmap.get("id"));
			// oldCode must be non-null here. If the code is unchanged, sid is not recomputed.
			// ImportData passes "", so any non-empty code keeps the flag true.
			if (oldCode.equals(ckmap.get("code"))) {//没有修改地磁设备的编号
				bupdatesid = false;
			}
		}
		// "id" is passed as the key column for each table.
		sql[0]=pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC",ckmap, addOrUpdate, "id");
		sql[1]=pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB",sbmap, addOrUpdate, "id");
		sql[2]=pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB_DC",dicimap, addOrUpdate, "id");
		dataBaseService.execLongBatch(sql);
		// Runs after the batch, so the rows already exist when setCkSidByKeyId is called.
		if (bupdatesid) {//修改了地磁设备的编号，更新sid
			setCkSidByKeyId(id);
		}
	}
	/**
	 * 根据id删除地磁信息
	 * @param id
	 * @throws Exception
	 */
	public void deletedici(String id) throws Exception {
		String[] sql= new String[3];
		// Lets through only an optional minus sign followed by digits, so id can be joined into
		// the delete text.
		checkNumber(id);
		// Deletes from XT_CK_SB_DC, then XT_CK_SB, then XT_CK_ZC, the reverse of the insert order.
		sql[0]="delete from XT_CK_SB_DC where id="+id;
		sql[1]="delete from XT_CK_SB where id="+id;
		sql[2]="delete from XT_CK_ZC where id="+id;
		dataBaseService.execLongBatch(sql);		
	}
	/**
	 * 获取重复地磁信息编号
	 * @param code
	 * @param id
	 * @return
	 */
	public int getCodeCount(String code,String id) {
		int count=0;
		// "1=1" lets each optional filter be added with " and".
		String sql="select count(1) as count from XT_CK_ZC where 1=1 ";
		if (!SystemUtil.isNull(code)) {
			// Single quotes are doubled so the literal stays closed; for example O'Neil becomes
			// 'O''Neil'.
			sql+=" and code = '"+ code.replace("'", "''") +"'";
		}
		if (!SystemUtil.isNull(id)) {
			// Leaves out the record being edited, so saving its own unchanged code is not counted.
			// If code and id are both blank, every row is counted.
			sql+=" and id != "+checkNumber(id);
		}
		List<Object> list=dataBaseService.executeQuery(sql);
		if (list.size()>0) {
			HashMap<String, Object> map=(HashMap<String, Object>)list.get(0);
			count=Integer.parseInt((String)map.get("count"));
		}
		return count;
	}
	/**
	 * 获取地磁信息
	 * @param wheresql
	 * @param params wheresql中?的值
	 * @return
	 */
	public List<Object> getCkZcByWhere(String wheresql, List<Object> params) {
		// wheresql must carry its own "where", and params fill its placeholders.
		String sql = "select * from XT_CK_ZC "+wheresql;
		return dataBaseService.executeQuery(sql, params);
	}	
	
	/**
	 * 获取导出数据
	 * @param wheresql
	 * @param params wheresql中?的值
	 * @return
	 */
	public List<HashMap<String, Object>> GetExportData(String wheresql, List<Object> params) {
		// Same columns as getdiciPage, but without paging, so the whole filtered set is returned.
		String sql="select to_char(v_xt.zhtxsj,'yyyy-MM-dd') as zhtxsj,to_char(v_xt.tcsj,'yyyy-MM-dd') as tcsj,v_xt.ccsid,v_xt.sbzt,v_xt.scname,v_xt.txgyid,v_xt.txcsfsid,v_xt.txcsxylxid,v_xt.zt,v_xt.code,v_xt.id,v_xt.name,v_xt.deptid,v_xt.jzzcid,v_xt.ckzclxid,v_xt.parentid,v_xt.cj,v_xt.deptname,v_xt.jzzcname,v_xt.ckzcname,v_xt.memo,v_xt.roadcode,v_xt.linecode,v_xt.azwz,v_xt.csid,v_xt.sbtxztid,v_xt.enabled,v_xt.sccjid,v_xt.sid,v_xt.mph,v_xt.xh,v_xt.jd,v_xt.wd,v_xt.enable,v_xt.zzt from V_XT_CK_SB_DC v_xt "+wheresql+"";
		List<HashMap<String,Object>> list = dataBaseService.executeQuery(sql, params);
		return list;
	}	
	
	/**
	 * 导入地磁信息，逐行按insertOrUpdatedici保存到所选树节点下
	 * @param request
	 * @param tklist 地磁数据列表
	 * @param isUpdate true：已存在的编号修改对应的地磁，false：已存在的编号不导入
	 * @param treesid 所选树节点的sid
	 * @param treecj 所选树节点的层级
	 * @return 成功：空字符串，其他：提示信息
	 * @throws Exception
	 */
	public String ImportData(HttpServletRequest request, List<Map> tklist,
			boolean isUpdate, String treesid, String treecj)
			throws Exception {
		// Returns "" when every row has its required cells and no code exists yet; otherwise it
		// returns messages.
		String msg = checkCodeIsExist(tklist);
		//isUpdate时已存在的编号改为修改，其余提示直接返回
		if (!msg.equals("") && !(isUpdate && msg.startsWith("编号为"))) {
			return msg;
		}
		List deptList = dataBaseService.executeQuery("select deptid,deptname from CF_DEPARTMENT");
		List jzzcList = dataBaseService.executeQuery("select id,name from XT_JZ_ZC");
		// Both checks are joined, so any unknown department or building name stops the import
		// before anything is written.
		msg = checkIsExist(tklist, deptList, "所属部门", "deptid", "deptname")
				+ checkIsExist(tklist, jzzcList, "所属建筑组成", "id", "name");
		if (!msg.equals("")) {
			return msg;
		}
		// Looks up the selected node's id by its sid. The result is "" when no node has that sid.
		String parentid = GetIdByName(dataBaseService.executeQuery("select id,sid from XT_CK_ZC_Tree where sid is not null"), treesid, "id", "sid");
		// New rows sit one level below the chosen node; treecj "2" gives cj "3". treecj must parse
		// as an int.
		String cj = String.valueOf(Integer.parseInt(treecj) + 1);
		// Loaded once before the loop and matched by code to decide, row by row, between add and
		// update.
		List sbList = dataBaseService.executeQuery("select id,code from XT_CK_SB");
		String userid = CommUtil.getCookieByName(request, "CurrentUserID");
		try {
			// An exception from any row ends the loop. It is only logged, and a failure message is
			// returned.
			for (int i = 0; i < tklist.size(); i++) {
				Map<String, String> row = (Map<String, String>) tklist.get(i);
				String code = row.get("编号").trim();
				HashMap<String, Object> ckmap = new HashMap<String, Object>();
				HashMap<String, Object> dicimap = new HashMap<String, Object>();
				ckmap.put("code", code);
				ckmap.put("name", row.get("名称").trim());
				ckmap.put("deptid", GetIdByName(deptList, row.get("所属部门"), "deptid", "deptname"));
				ckmap.put("jzzcid", GetIdByName(jzzcList, row.get("所属建筑组成"), "id", "name"));
				ckmap.put("parentid", parentid);
				ckmap.put("cj", cj);
				// Type 9 is the same value getCkZcTreeList filters on, so imported rows appear in
				// that tree.
				ckmap.put("ckzclxid", 9);
				// Copies only cells that are not blank, trimmed. Field names ending in "code"
				// (roadcode, linecode) go to dicimap; the rest go to ckmap.
				for (String[] column : IMPORT_COLUMNS) {
					String value = row.get(column[0]);
					if (value != null && !value.trim().equals("")) {
						//道路编号、车道编号属于XT_CK_SB_DC
						(column[1].endsWith("code") ? dicimap : ckmap).put(column[1], value.trim());
					}
				}
				// memo is written both to the main row and to the XT_CK_SB_DC row.
				if (ckmap.containsKey("memo")) {
					dicimap.put("memo", ckmap.get("memo"));
				}
				// An empty result means the code is not in XT_CK_SB, so the row is inserted.
				String id = GetIdByName(sbList, code, "id", "code");
				String addOrUpdate = id.equals("") ? "add" : "update";
				if (addOrUpdate.equals("add")) {
					ckmap.put("date_createtime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					ckmap.put("createuserid", userid);
				} else {
					ckmap.put("date_updatetime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					ckmap.put("updateuserid", userid);
				}
				// The copy is made after the audit fields are set, so sbmap has them too, but
				// before id is put in. insertOrUpdatedici then copies id from ckmap.
				HashMap<String, Object> sbmap = new HashMap<String, Object>(ckmap);
				if (addOrUpdate.equals("update")) {
					ckmap.put("id", id);
				}
				//父节点可能改变，需重新设置sid
				insertOrUpdatedici(ckmap, sbmap, dicimap, addOrUpdate, "");
			}
		} catch (Exception e) {
			log.error(e);
			return "导入失败";
		}
		return "";
	}

	/** 导入文件中可直接写入的列：列名，字段名 */
	private static final String[][] IMPORT_COLUMNS = { { "安装位置", "azwz" }, { "厂商", "csid" },
			{ "设备通讯状态", "sbtxztid" }, { "状态", "zt" }, { "是否启用", "enabled" }, { "生产厂家", "sccjid" },
			{ "铭牌号", "mph" }, { "型号", "xh" }, { "投产时间", "tcsj" }, { "经度", "jd" }, { "纬度", "wd" },
			{ "备注", "memo" }, { "道路编号", "roadcode" }, { "车道编号", "linecode" } };
	

	/**
	 * 检测编号是否已经存在
	 * @param tklist 地磁列表
	 * @return 成功：空字符串，其他：提示信息或存在的编号
	 * @throws Exception
	 */
	public String checkCodeIsExist(List<Map> tklist) throws Exception {
		String msg = "";
		try {
			HashSet<String> set = new HashSet<String>();
			
	        // Returns at the first blank required cell with one message. Codes are trimmed and
	        // collected into a set, so codes repeated within the file are checked only once.
	        for (int i = 0; i < tklist.size(); i++) {
	            Map<String, String> map = (Map<String, String>) tklist.get(i);
	            if (map.get("编号") == null || map.get("编号").trim().equals("")) {
	                msg = "编号不能为空！";
	                return msg;
	            }
	            if (map.get("名称") == null || map.get("名称").trim().equals("")) {
	                msg = "名称不能为空！";
	                return msg;
	            }
	            if (map.get("所属部门") == null || map.get("所属部门").trim().equals("")) {
	                msg = "所属部门不能为空！";
	                return msg;
	            }
	            if (map.get("所属建筑组成") == null || map.get("所属建筑组成").trim().equals("")) {
	                msg = "所属建筑组成不能为空！";
	                return msg;
	            }
	            set.add(map.get("编号").trim());
	        }

			List codeList = new ArrayList();
			//获取已有设备编号列表
			String codeSql = "select code from XT_CK_SB";
			List sbList = dataBaseService.executeQuery(codeSql);
			for (int j = 0; j < sbList.size(); j++) {
				Map<String, String> map= (Map<String, String>) sbList.get(j);
				HashMap<String, String> codeMap = new HashMap<String, String>();
				codeMap.put("code", map.get("code"));
				codeList.add(codeMap);
			}
			// Each distinct code is compared with every existing code. Each match adds one
			// comma-ended message, so several duplicates give one joined string.
			for (Iterator<String> iterator = set.iterator(); iterator.hasNext();) {
				String code = iterator.next();
				for (int j = 0; j < codeList.size(); j++) {
					Map<String, String> map= (Map<String, String>) codeList.get(j);
					if (map.get("code").equals(code)) {
						msg += "编号为" + code + "已存在,";
						break;
					}
				}
			}
		} catch (Exception e) {
			msg = "导入失败";
		}
		return msg;
	}
	/**
	 * 导入信息检测自定义字段是否存在以及对应关系
	 * @param tklist 地磁数据列表
	 * @param list 建筑物，仓库队段或者是部门列表数据
	 * @param columnname 自定义列值
	 * @param strid id字段名称
	 * @param strname 名称字段名称
	 * @return
	 * @throws Exception
	 */
	public String checkIsExist(List<Map> tklist,List list,String columnname,String strid,String strname) throws Exception {
		String msg = "";
		for (int i = 0; i < tklist.size(); i++) {
            Map<String, String> row = (Map<String, String>) tklist.get(i);
            String value=row.get(columnname);
            // Blank or missing cells are skipped here; checkCodeIsExist has already rejected blank
            // required cells.
            if (value != null && !value.equals("")) {
            	Boolean ishave=false;
            	for (int n = 0; n < list.size(); n++) {
            		 Map<String, String> map = (HashMap<String, String>) list.get(n);
            		 String name=map.get(strname);
            		 // Matches exactly, with no trimming, the same way GetIdByName later resolves
            		 // the value.
            		 if (name.equals(value)) {
            			 ishave=true;
            			 break;
            		}
				}
            	if (!ishave) {
					// A message is added for each row, so a name missing in three rows is reported
					// three times.
					msg+=columnname+":"+value+"不存在,";
				}
			}
		}
		return msg;
	}
	
	/**
	 * 根据名称获取id
	 * @param list list 建筑物，仓库队段或者是部门列表数据
	 * @param columnname 自定义列值
	 * @param strid id字段名称
	 * @param strname 名称字段名称
	 * @return
	 * @throws Exception
	 */
	public String GetIdByName(List list,String columnname,String strid,String strname) throws Exception {
		// Linear scan in which the first row whose name field equals the value wins. It returns ""
		// when nothing matches, and callers test for that.
		for (int n = 0; n < list.size(); n++) {
       		 Map<String, String> map = (HashMap<String, String>) list.get(n);
       		 String id=map.get(strid);
       		 String name=map.get(strname);
       		 if (name.equals(columnname)) {
       			return id;
				}
		}
		return "";
	}

	private static String checkNumber(String value) {
		// Takes an optional minus sign and digits only: "12" and "-3" pass, while "12a", "" and
		// null throw. The value is returned unchanged so it can be used inline.
		if (value == null || !value.matches("-?\\d+")) {
			throw new NumberFormatException(String.valueOf(value));
		}
		return value;
	}
}
