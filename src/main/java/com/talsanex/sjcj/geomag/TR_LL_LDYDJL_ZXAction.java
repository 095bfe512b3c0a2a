/*
 * Serves paged JSON listings and add, update and delete requests for table TR_LL_LDYDJL_ZX through
 * TR_LL_LDYDJL_ZXBo. It also has a separate entry point that hands a roadid and ydztid to a stored
 * procedure. The list, add/update and delete methods write a JSON body to the writer from
 * encodehead. Adddata writes no body and lets exceptions escape.
 */
package com.talsanex.sjcj.geomag;

import com.talsanex.common.BaseAction;
import com.talsanex.common.DoCommon;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONValue;

public class TR_LL_LDYDJL_ZXAction extends BaseAction {
	private final Log log = LogFactory.getLog(getClass());

	/**
	 * 查询分页列表
	 */

	public ActionForward queryPageList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String tablename = "TR_LL_LDYDJL_ZX";
		// No request parameter adds a filter here; only the sort parameters change the query.
		String wheresql = " where 1=1";
		TR_LL_LDYDJL_ZXBo bo = new TR_LL_LDYDJL_ZXBo();
		// The count runs on the filter alone, before the sort clause is appended.
		int totalcount = bo.getRowCount(tablename, wheresql);
		String jsonText = "";
		// 传到前台
		PrintWriter out = encodehead(request, response);
		// With a zero count, the body is an empty string rather than a JSON object.
		if (totalcount > 0) {
			// Integer.parseInt throws NumberFormatException when page or pagesize is missing or
			// not numeric.
			int simpage = Integer.parseInt(request.getParameter("page"));
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
			int beginpage = 0;
			int endpage = 0;
			// beginpage is the zero-based offset. For example, with totalcount 25, pagesize 10 and
			// page 3, beginpage is 20 and endpage is 25.
			if (simpage * pagesize > totalcount) {
				beginpage = (simpage - 1) * pagesize;
				endpage = totalcount;
			} else {
				beginpage = (simpage - 1) * pagesize;
				endpage = simpage * pagesize;
			}
			wheresql += orderBy(request.getParameter("sortname"), request.getParameter("sortorder"));
			List<Object> list = bo.getPageList(wheresql, beginpage, pagesize);
			HashMap temp = new HashMap<Object, Object>();
			temp.put("Rows", list);
			temp.put("Total", totalcount);
			jsonText = JSONValue.toJSONString(temp);
		}
		out.print(jsonText);
		out.close();
		return null;
	}

	// 排序字段只允许列名，排序方向只允许asc/desc
	private static String orderBy(String sortname, String sortorder) {
		// A sortname with characters other than letters, digits, "_" and "." gives an empty
		// clause. A sortorder other than asc or desc is dropped.
		if (sortname == null || !sortname.matches("[A-Za-z0-9_.]+"))
			return "";
		String order = " order by " + sortname;
		if (sortorder != null && sortorder.matches("(?i)asc|desc"))
			order += " " + sortorder;
		return order;
	}

	/**
	 * 增加或修改
	 */
	public ActionForward insertOrUpdate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String tablename = "TR_LL_LDYDJL_ZX";
		// A missing addorupdate makes the equals calls below throw NullPointerException before any
		// write.
		String addorUpdate = request.getParameter("addorupdate");// add为增加update为修改
		// 需要放入的参数
		String parameters[] = new String[] { "ID", "ROADID", "YDZTID","SHOWSTATE","UPDATETIME" };
		// 调用公共函数，封装参数列表
		DoCommon doCommon = new DoCommon();
		// Only the five listed fields are copied from the request into the map that becomes the
		// written row.
		HashMap<String, Object> doMap = doCommon.requestToMap(request,
				parameters);
		// 如果是修改需要加入ID参数
		if (addorUpdate.equals("update"))
			doMap.put("ID", request.getParameter("id"));
		// 传递到前台
		HashMap temp = new HashMap<Object, Object>();
		TR_LL_LDYDJL_ZXBo bo = new TR_LL_LDYDJL_ZXBo();

		try {
			// Unlike the link-table action, this writes exactly one row per request.
			bo.insertOrUpdate(tablename, doMap, addorUpdate);
			// 成功时错误状态为false
			temp.put("IsError", false);
			if (addorUpdate.equals("add")) {
				log.info("action-->增加成功！");
				temp.put("Message", "增加成功！");
			} else {
				log.info("action-->修改成功！");
				temp.put("Message", "修改成功！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 中间要是出现错误，设置参数为true
			temp.put("IsError", true);
			if (addorUpdate.equals("add")) {
				log.error("action-->增加失败！" + e);
				temp.put("Message", "增加失败！");
			} else {
				log.error("action-->修改失败！" + e);
				temp.put("Message", "修改失败！");
			}
		}
		// 传给前台显示信息
		PrintWriter out = encodehead(request, response);
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * 删除
	 */
	public ActionForward del(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HashMap temp = new HashMap<Object, Object>();
		PrintWriter out = null;
		try {
			// The row to delete is named by the uppercase "ID" parameter, and any exception
			// becomes IsError true.
			out = encodehead(request, response);
			String id = request.getParameter("ID");
			TR_LL_LDYDJL_ZXBo bo = new TR_LL_LDYDJL_ZXBo();
			bo.del("TR_LL_LDYDJL_ZX", id);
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

	// 增加数据
	public ActionForward Adddata(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception 
	{
		response.getWriter();
		Map<String, String[]> params = request.getParameterMap();
		// Only the first value of each parameter is used. A missing roadid or ydztid makes get
		// return null and indexing it throws NullPointerException.
		String roadid = params.get("roadid")[0];
		String ydztid = params.get("ydztid")[0];	
		TR_LL_LDYDJL_ZXBo bo = new TR_LL_LDYDJL_ZXBo();
		// The two-String overload calls a stored procedure rather than the map-based insert. Its
		// exceptions propagate out of this action, and no JSON body is written.
		bo.insert(roadid, ydztid);
		return null;
	}
}
