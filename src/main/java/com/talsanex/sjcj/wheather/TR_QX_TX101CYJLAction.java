/*
 * Serves weather records from TR_QX_ZXCY to a grid over HTTP. queryPageList reads the view
 * V_TR_QX_ZXCY with optional device and time-range filters, insertOrUpdate and del write the base
 * table, and getnews returns the newest records. Each handler builds SQL fragments from request
 * parameters, passes them to TR_QX_TX101CYJLBo, and prints a JSON string to the response. Each
 * handler returns a null forward, and the write handlers report the outcome through IsError and
 * Message keys rather than an HTTP error.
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

public class TR_QX_TX101CYJLAction extends BaseAction {
	private final Log log = LogFactory.getLog(this.getClass());

	public ActionForward queryPageList(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String tablename = "V_TR_QX_ZXCY";
		String wheresql = " where 1=1";
		String deviceid = request.getParameter("deviceid");
		if (!SystemUtil.isNull(deviceid)) {
			// Single quotes are doubled so the parameter stays inside the SQL string literal; the
			// time bounds below are treated the same way.
			wheresql += " and V_TR_QX_ZXCY.deviceid ='" + deviceid.replace("'", "''") + "'";
		}
		String collectime1 = request.getParameter("collectime1");
		if (!SystemUtil.isNull(collectime1)) {
			// Both bounds are inclusive and must be text in the yyyy-mm-dd hh24:mi:ss form that
			// to_date is given; either bound may be omitted for an open range.
			wheresql += " and V_TR_QX_ZXCY.collectime >=to_date( '" + collectime1.replace("'", "''") + "','yyyy-mm-dd hh24:mi:ss')";
		}
		String collectime2 = request.getParameter("collectime2");
		if (!SystemUtil.isNull(collectime2)) {
			wheresql += " and V_TR_QX_ZXCY.collectime <=to_date( '" + collectime2.replace("'", "''") + "','yyyy-mm-dd hh24:mi:ss')";
		}
		TR_QX_TX101CYJLBo bo = new TR_QX_TX101CYJLBo();
		// Counting runs before the sort clause is appended, so the count query never carries an
		// order by.
		int totalcount = bo.getRowCount(tablename, wheresql);
		String jsonText = "";
		PrintWriter out = encodehead(request, response);
		// With no matching rows no page is queried and the body is an empty string, not a JSON
		// object.
		if (totalcount > 0) {
			// page and pagesize must be integer strings; a missing or non-numeric value throws
			// NumberFormatException.
			int simpage = Integer.parseInt(request.getParameter("page"));
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			simpage = dataBaseService.checkPage(totalcount, pagesize, simpage); // 检查用户输入的要显示哪页的page值是否合法，并返回可用page
			int beginpage = 0;
			int endpage = 0;
			if (simpage * pagesize > totalcount) {
				// beginpage is the zero-based row offset, and both branches compute it the same
				// way: page 3 with pagesize 10 gives (3-1)*10 = 20.
				beginpage = (simpage - 1) * pagesize;
				endpage = totalcount;
			} else {
				beginpage = (simpage - 1) * pagesize;
				endpage = simpage * pagesize;
			}
			wheresql += orderBy(request.getParameter("sortname"), request.getParameter("sortorder"));
			List<Object> list = bo.getPageList(tablename, wheresql, beginpage, pagesize);
			HashMap temp = new HashMap();
			temp.put("Rows", list);
			// Total is the full match count, not the number of entries in Rows.
			temp.put("Total", totalcount);
			jsonText = JSONValue.toJSONString(temp);
		}
		out.print(jsonText);
		out.close();
		return null;
	}

	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tablename = "TR_QX_ZXCY";
		// addorupdate must be present because it is dereferenced without a null check; any value
		// other than add is reported as an update.
		String addorUpdate = request.getParameter("addorupdate");
		// actionForm中对应字段 用String[]表示
		String[] parameters = { "DEVICEID", "TEMPERATURE", "HUMIDITY", "PRECIPITATION", "PRESSURE", "WINDDIRECT", "WINDSPEED", "VISIBILITY", "WATERTHICK", "ICETHICK", "SNOWTHICJ", "COLLECTIME", "MEMO"}; // 表中的列字段

		HashMap<String, Object> doMap = new DoCommon().requestToMap(request, parameters);
		// On update the key comes from request parameter id and is stored as ID, the key column
		// the BO writes by.
		if (addorUpdate.equals("update")) {
			doMap.put("ID", request.getParameter("id"));
		}
		HashMap temp = new HashMap();
		TR_QX_TX101CYJLBo bo = new TR_QX_TX101CYJLBo();
		try {
			bo.insertOrUpdate(tablename, doMap, addorUpdate);
			temp.put("IsError", false);
			if (addorUpdate.equals("add")){
				log.info("action-->增加成功！");
				temp.put("Message", "增加成功！");
			} else {
				log.info("action-->修改成功！");
				temp.put("Message", "修改成功！");
			}
		}catch (Exception e) {
			// The failure is caught so that the client still receives a JSON reply with IsError
			// set to true.
			e.printStackTrace();
			temp.put("IsError", true);
			if (addorUpdate.equals("add")){
				log.error("action-->增加失败！" + e);
				temp.put("Message", "增加失败！");
			} else {
				log.error("action-->修改失败！" + e);
				temp.put("Message", "修改失败！");
			}
		}
		PrintWriter out = encodehead(request, response);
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
			// The key is read from parameter ID in upper case, unlike insertOrUpdate, which reads
			// id.
			String id = request.getParameter("ID");
			TR_QX_TX101CYJLBo bo = new TR_QX_TX101CYJLBo();
			bo.del("TR_QX_ZXCY", id);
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

	public ActionForward getnews(ActionMapping mapping,ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		PrintWriter out = null;
		String jsonText = "";
		String wheresql = " where 1=1";
		String sbcode = request.getParameter("sbcode");
		if (!SystemUtil.isNull(sbcode)) {
			// rownum=1 is applied outside the BO's ordered subquery, so it keeps the newest record
			// by collectime for this device; without sbcode, every record is returned newest
			// first.
			wheresql += " and deviceid ='" + sbcode.replace("'", "''") + "' and rownum=1";
		}
		TR_QX_TX101CYJLBo bo = new TR_QX_TX101CYJLBo();
		List<Object> list = bo.getnews(wheresql);
		jsonText = JSONValue.toJSONString(list);
		out = encodehead(request, response);
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * Adds an order by clause only when sortname looks like an identifier, and a direction only
	 * when sortorder is asc or desc in any case. For example, (collectime, DESC) gives " order by
	 * collectime DESC", (collectime, up) gives " order by collectime", and a name containing a
	 * space or quote gives "".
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
