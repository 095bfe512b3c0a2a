/*
 * Handles weather-station records in XT_CK_ZC for a grid. queryPageList lists stations under
 * parent 29 with name and code filters. insertOrUpdate rejects a duplicate code and then saves the
 * station with its tree row and operator row, and del removes all three rows. Every handler prints
 * JSON and returns a null forward; the write handlers answer with IsError and Message. The where
 * clauses built here use the alias ck, which WheatherStationBO defines in its queries.
 */
package com.talsanex.sjcj.wheather;

import com.talsanex.common.BaseAction;
import com.talsanex.common.DoCommon;
import com.talsanex.common.utils.SystemUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONValue;

public class WheatherStationAction extends BaseAction {
	private final Log log = LogFactory.getLog(this.getClass());

	public ActionForward queryPageList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String tablename = "XT_CK_ZC";
		String wheresql = " where 1=1";
		wheresql += " and ck.parentid=29 ";	//只查父节点为29的站
		String name = request.getParameter("name");
		if (!SystemUtil.isNull(name)) {
			// The name is matched as a substring through like with surrounding %; a % or _ inside
			// the parameter still acts as a wildcard.
			wheresql += " and ck.name like '%" + name.replace("'", "''") + "%'";
		}
		String code = request.getParameter("code");
		if (!SystemUtil.isNull(code)) {
			// The code must match exactly.
			wheresql += " and ck.code ='" + code.replace("'", "''") + "'";
		}
		WheatherStationBO bo = new WheatherStationBO();
		int totalcount = bo.getRowCount(tablename, wheresql);
		String jsonText = "";
		PrintWriter out = encodehead(request, response);
		// With no matching rows the body is an empty string rather than JSON.
		if (totalcount > 0) {
			// page and pagesize must parse as integers, or NumberFormatException is thrown.
			int simpage = Integer.parseInt(request.getParameter("page"));
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			simpage = dataBaseService.checkPage(totalcount, pagesize, simpage); // 检查用户输入的要显示哪页的page值是否合法，并返回可用page
			int beginpage = 0;
			int endpage = 0;
			if (simpage * pagesize > totalcount) {
				// beginpage is a zero-based offset, so page 2 of size 15 gives 15.
				beginpage = (simpage - 1) * pagesize;
				endpage = totalcount;
			} else {
				beginpage = (simpage - 1) * pagesize;
				endpage = simpage * pagesize;
			}
			// The sort is appended only after counting, so the count query has no order by.
			wheresql += orderBy(request.getParameter("sortname"), request.getParameter("sortorder"));
			List<Object> list = bo.getPageList(tablename, wheresql, beginpage, pagesize);
			HashMap temp = new HashMap();
			temp.put("Rows", list);
			temp.put("Total", totalcount);
			jsonText = JSONValue.toJSONString(temp);
		}
		out.print(jsonText);
		out.close();
		return null;
	}
	
	public ActionForward insertOrUpdate(ActionMapping mapping,ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tablename = "XT_CK_ZC";
		// addorupdate must be present; it is compared with add, and any other value takes the
		// update path.
		String addorUpdate = request.getParameter("addorupdate");
		// actionForm中对应字段 用String[]表示
		String[] parameters = { "id", "code", "name", "parentid",
				"ckzclxid", "deptid", "jzzcid", "azwz", "jd",
				"wd", "fullname" }; // 表中的列字段
		// Three request-to-map copies feed the three rows the BO writes for one station, all later
		// keyed by the same id.
		String[] treeparams = { "inorder", "code", "name",
				"fullname", "ckzclxid", "parentid", "sid", "cj" };
		String[] qxzparams = { "id", "isenable" };
		
		// oldCode is compared by the BO with the submitted code to decide whether sid is
		// recomputed, so it must be sent on update.
		String oldCode = request.getParameter("oldCode");
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			WheatherStationBO bo = new WheatherStationBO();
			// For add the id is passed as null, so every row with this code counts. For update the
			// station's own id is excluded, so keeping the same code counts 0.
			int codeCount = bo.getCodeCount(tablename, request.getParameter("code"), addorUpdate.equals("add") ? null : request.getParameter("id"));
			if (codeCount > 0) {
				temp.put("IsError", true);
				temp.put("Message", "编号重复，请重新输入！");
			} else {
				HashMap<String, Object> ckMap = new DoCommon()
						.requestToMap(request, parameters);
				HashMap<String, Object> treemap = new DoCommon()
						.requestToMap(request, treeparams);
				HashMap<String, Object> qxzmap = new DoCommon()
						.requestToMap(request, qxzparams);
				if(addorUpdate.equals("add")){
					// 新增时固定父节点与类型
					ckMap.put("parentid", 29);
					ckMap.put("ckzclxid", 30);
					treemap.put("parentid", 29);
					treemap.put("ckzclxid", 30);
					bo.insertOrUpdate(ckMap, treemap, qxzmap, addorUpdate, oldCode);
					temp.put("IsError", false);
					log.info("action-->增加成功！");
					temp.put("Message", "增加成功！");
				} else {
					String id = request.getParameter("id");
					// The station is re-read before writing so that updating a deleted station is
					// reported instead of written. The id is quoted the same way as sqlLiteral in
					// the BO.
					List<Object> list = bo.getCkZcByWhere(" where id = "+(id == null ? "null" : "'" + id.replace("'", "''") + "'"));
					if(list != null && list.size() > 0){
						// The id is put into ckMap because the BO copies it from there into the
						// tree and operator maps.
						ckMap.put("id", id);
						bo.insertOrUpdate(ckMap, treemap, qxzmap, addorUpdate, oldCode);
						temp.put("IsError", false);
						log.info("action-->修改成功！");
						temp.put("Message", "修改成功！");
					}
					else{
						temp.put("IsError", true);
						log.info("action-->该气象站可能已经被删除，请刷新后查看！");
						temp.put("Message", "该气象站可能已经被删除，请刷新后查看！");
					}
				}
			}
		}catch (Exception e) {
			// Any exception, including one from the duplicate check, becomes the generic
			// save-failed message.
			e.printStackTrace();
			temp.put("IsError", true);
			log.info("action-->信息保存失败！");
			temp.put("Message", "信息保存失败！");
		}
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	public ActionForward del(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			// The key comes from parameter ID in upper case.
			String id = request.getParameter("ID");
			WheatherStationBO bo = new WheatherStationBO();
			bo.del(id);
			temp.put("IsError", false);
			temp.put("Message", "删除成功！");
			log.info("action-->删除成功！");
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "删除失败！");
			log.error("action-->删除失败！");
		}
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * Follows the same rule as the record action. Sort names may contain a dot, so (ck.code, asc)
	 * gives " order by ck.code asc", while the direction is dropped unless it is asc or desc.
	 */
	private static String orderBy(String sortname, String sortorder) {
		if (sortname == null || !sortname.matches("[A-Za-z_][A-Za-z0-9_.$#]*")) {
			return "";
		}
		String order = "";
		if ("asc".equalsIgnoreCase(sortorder) || "desc".equalsIgnoreCase(sortorder)) {
			order = " " + sortorder;
		}
		return " order by " + sortname + order;
	}
}
