/*
 * Serves paged JSON listings and add, update and delete requests for table XT_JZ_LDSXX_CJD_GX,
 * passing each request to a new KKCJ_Bo instance that runs the SQL. Each method writes a JSON body
 * to the writer from encodehead and returns a null forward. List results carry "Rows" and "Total",
 * and write results carry "IsError" and "Message". The list query counts rows first and fetches a
 * page only when the count is above zero.
 */
package com.talsanex.sjcj.geomag;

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

public class KKCJ_Action extends BaseAction {
	private final Log log = LogFactory.getLog(getClass());
	public ActionForward queryPageList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String tablename = "XT_JZ_LDSXX_CJD_GX";
		// "1=1" lets every optional filter be appended as " and ...", whether or not one came
		// before it.
		String wheresql = " where 1=1";
		String treesid = request.getParameter("treesid");// 前台传来的树节点sid
		// This is a prefix match on the joined XT_JZ_ZC sid. For example, treesid "0102" has
		// length 4, so it matches sid "010203". Single quotes in treesid are doubled so it stays
		// one SQL string literal.
		if (!SystemUtil.isNull(treesid))
			wheresql += " and SUBSTR(jzzc.sid,0," + treesid.length() + ") = '" + treesid.replace("'", "''") + "'";

		KKCJ_Bo bo = new KKCJ_Bo();
		// The count runs before the sort clause is appended, so it sees only the filter.
		int totalcount = bo.getRowCount(tablename, wheresql);

		String jsonText = "";
		PrintWriter out = encodehead(request, response);
		// With no matching rows, nothing is parsed or fetched, and the body is an empty string
		// rather than a JSON object.
		if (totalcount > 0) {
			// Integer.parseInt throws NumberFormatException when page or pagesize is missing or
			// not numeric.
			int simpage = Integer.parseInt(request.getParameter("page"));
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));

			simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
			int beginpage = 0;
			int endpage = 0;
			// beginpage is the zero-based row offset passed to getPageList along with pagesize.
			// For example, with totalcount 25, pagesize 10 and page 3, 30 > 25, so beginpage is 20
			// and endpage is 25. With page 2, beginpage is 10 and endpage is 20.
			if (simpage * pagesize > totalcount) {
				beginpage = (simpage - 1) * pagesize;
				endpage = totalcount;
			} else {
				beginpage = (simpage - 1) * pagesize;
				endpage = simpage * pagesize;
			}
			wheresql += orderBy(request.getParameter("sortname"), request.getParameter("sortorder"));
			List<Object> list = bo.getPageList(tablename, wheresql, beginpage, pagesize);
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
		// A sortname with any character outside letters, digits, "_" and "." gives no order clause
		// at all. A sortorder other than asc or desc (any case) is dropped. For example, "name"
		// and "DESC" give " order by name DESC".
		if (sortname == null || !sortname.matches("[A-Za-z0-9_.]+"))
			return "";
		String order = " order by " + sortname;
		if (sortorder != null && sortorder.matches("(?i)asc|desc"))
			order += " " + sortorder;
		return order;
	}

	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String tablename = "XT_JZ_LDSXX_CJD_GX";
		String addorUpdate = request.getParameter("addorupdate");

		String parameters[] = new String[] { "ID", "LDSXXID", "CJDBH", "CLGX", "MEMO"};
		DoCommon doCommon = new DoCommon();
		HashMap<String, Object> doMap = doCommon.requestToMap(request, parameters);
		// If addorupdate is absent, equals throws NullPointerException before anything is written.
		// For "update", ID comes from the lowercase "id" parameter.
		if (addorUpdate.equals("update"))
			doMap.put("ID", request.getParameter("id"));

		HashMap temp = new HashMap<Object, Object>();
		KKCJ_Bo bo = new KKCJ_Bo();
		try {
			String cjdbh = request.getParameter("cjdbh");
			// Each comma-separated value triggers one insertOrUpdate call with the same map, where
			// only CJDBH changes. For example, "A,B" makes two calls. A null cjdbh, or a failing
			// call, jumps to the catch, so later values are not processed.
			String cjd[] = cjdbh.split(",");
			for (int i = 0; i < cjd.length; i++) {
				doMap.put("CJDBH", cjd[i]);
				bo.insertOrUpdate(tablename, doMap, addorUpdate);
			}
			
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
			temp.put("IsError", true);
			if (addorUpdate.equals("add")) {
				log.error("action-->增加失败！" + e);
				temp.put("Message", "增加失败！");
			} else {
				log.error("action-->修改失败！" + e);
				temp.put("Message", "修改失败！");
			}
		}
		// The writer is taken only after the work has finished, so the body holds just the
		// outcome.
		PrintWriter out = encodehead(request, response);
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	/**
	 * Deletes the row whose ID equals the uppercase "ID" parameter. Any exception from the delete
	 * is turned into IsError true.
	 */
	public ActionForward del(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HashMap temp = new HashMap<Object, Object>();
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			String id = request.getParameter("ID");
			KKCJ_Bo bo = new KKCJ_Bo();
			bo.del("XT_JZ_LDSXX_CJD_GX", id);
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

}
