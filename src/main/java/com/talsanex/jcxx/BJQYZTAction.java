/*
 * Struts action methods for the TR_YW_BJLX_JC configuration rows, each backed by a new BJQYZTBo.
 * Every method returns null so Struts forwards nowhere. All except guiling write their own JSON
 * body through encodehead. querylist adds a root node for tree display. querylist_grid wraps the
 * rows as Rows and Total. bianyi clears every flag and then enables the listed ids. update sets
 * one row's enabled value and reports success or failure.
 */
package com.talsanex.jcxx;

import com.talsanex.common.BaseAction;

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

/**
 * 项目名称：taaq 类说明： 报警类型配置Action
 */
public class BJQYZTAction extends BaseAction {
	
	private final Log log = LogFactory.getLog(this.getClass());

	/**
	 * 方法描述：将报警类型配置表的enabled全部置为0.
	 */
	@SuppressWarnings("rawtypes")
	public ActionForward guiling(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Writes no response body; the client gets an empty reply.
		BJQYZTBo bo = new BJQYZTBo();
		bo.guiling();
		return null;
	}

	/**
	 * 方法描述：获取报警类型列表，附加根节点，以树形数据返回.
	 */
	@SuppressWarnings("rawtypes")
	public ActionForward querylist(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		BJQYZTBo bo = new BJQYZTBo();
		PrintWriter out = null;
		String jsontext = "";
		try {
			out = encodehead(request, response);
			List<HashMap<String, Object>> list = bo.getList("");
			// The root's id 0 matches the constant pid 0 that getList gives every row, so all rows
			// hang under it, and its pid -1 marks it as the top.
			HashMap map = new HashMap();
			map.put("id", 0);
			map.put("pid", -1);
			map.put("name", "报警类型");
			list.add(map);
			// The root has already been appended, so a non-null list always has at least one entry
			// here.
			if (list != null && list.size() > 0) {
				jsontext = JSONValue.toJSONString(list);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.print(jsontext);
		out.close();
		return null;
	}

	/**
	 * 方法描述：获取报警类型列表，以grid数据格式返回.
	 */
	@SuppressWarnings("rawtypes")
	public ActionForward querylist_grid(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		BJQYZTBo bo = new BJQYZTBo();
		PrintWriter out = null;
		String jsontext = "";
		try {
			out = encodehead(request, response);
			List<HashMap<String, Object>> list = bo.getList("");
			// An empty list leaves jsontext empty, so the body is blank rather than a Rows/Total
			// object.
			if (list != null && list.size() > 0) {
				HashMap temp = new HashMap();
				temp.put("Rows", list);
				temp.put("Total", list.size());
				jsontext = JSONValue.toJSONString(temp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.print(jsontext);
		out.close();
		return null;
	}

	/** 类描述：先将全部配置项置为不可用，再启用所选ids的配置项 */
	@SuppressWarnings("rawtypes")
	public ActionForward bianyi(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String jsonText = "1";
		// Encoding the string "1" produces the quoted JSON text "1" with its quotes.
		jsonText = JSONValue.toJSONString(jsonText);
		PrintWriter out = this.encodehead(request, response);
		String ids = request.getParameter("ids");
		BJQYZTBo bo = new BJQYZTBo();
		// Order matters: everything is switched off first, so ids missing from the list end up
		// disabled after bianyi enables the listed ones.
		bo.guiling();
		bo.bianyi(ids);
		out.print(jsonText);
		out.close();
		return null;
	}

	@SuppressWarnings("rawtypes")
	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			String id = request.getParameter("id");
			String enabled = request.getParameter("enabled");
			BJQYZTBo bo = new BJQYZTBo();
			// update answers false when it fails; that goes to the catch below
			if (!bo.update(id, enabled)) {
				throw new Exception("修改失败！");
			}
			// Success and failure both reply with the IsError and Message keys, so the client can
			// read either result the same way.
			temp.put("IsError", false);
			temp.put("Message", "修改成功！");
			log.info("action-->修改成功！");
		}catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "修改失败！");
			log.error("action-->修改失败！");
		}
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
}
