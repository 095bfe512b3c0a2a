/*
 * Serves the TR_YW_BJCLFS_JC table as JSON through three Struts actions: a filtered, sorted and
 * paged list, a save that adds or updates one row, and a delete by ID. Each action hands its SQL
 * work to a new TR_YW_BJCLFS_JCBo and writes the JSON straight to the writer from encodehead.
 * Before a save, the code being stored is checked for uniqueness with getCodeCount. A duplicate
 * stops the write.
 */
package com.talsanex.jcxx;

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

public class TR_YW_BJCLFS_JCAction extends BaseAction{

	private final Log	log	= LogFactory.getLog(getClass());

	/**
	 * Builds the ORDER BY tail. The name must start with a letter or underscore, followed only by
	 * letters, digits, underscores or dots; 'inorder' passes, while 'code;x' gives an empty string
	 * and no ordering. Only 'desc', in any case, sorts descending; null or anything else sorts
	 * ascending.
	 */
	private static String orderBy(String sortname, String sortorder) {
		if (sortname == null || !sortname.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
			return "";
		}
		return " order by " + sortname + ("desc".equalsIgnoreCase(sortorder) ? " desc" : " asc");
	}
	
	public ActionForward queryPageList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws IOException {

		String tablename = "TR_YW_BJCLFS_JC";
		// Starting from 'where 1=1', each filter can be appended with 'and' regardless of which
		// others were added.
		String wheresql = " where 1=1";
		String name = request.getParameter("name");
		if(!SystemUtil.isNull(name)){
			// Name is a substring match and code an exact match. Quotes are doubled first, so a'b
			// is written as 'a''b'. A parameter that SystemUtil.isNull reports empty adds no
			// filter.
			wheresql += " and TR_YW_BJCLFS_JC.name like '%"+name.replace("'", "''")+"%'";
		}
		String code = request.getParameter("code");
		if(!SystemUtil.isNull(code)){
			wheresql += " and TR_YW_BJCLFS_JC.code = '"+code.replace("'", "''")+"'";
		}
		
		
		TR_YW_BJCLFS_JCBo bo = new TR_YW_BJCLFS_JCBo();
		// Counting happens before the ORDER BY is appended, so the count query carries filters
		// only.
		int totalcount = bo.getRowCount(tablename, wheresql);
		String jsonText = "";

		PrintWriter out = encodehead(request, response);
		// When nothing matches, an empty body is written instead of JSON, and page and pagesize
		// are not parsed.
		if (totalcount > 0)
		{
			// page and pagesize must be numeric, or Integer.parseInt throws NumberFormatException.
			int simpage = Integer.parseInt(request.getParameter("page"));
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			// The page actually used is the value returned by dataBaseService.checkPage for this
			// total and page size.
			simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
			int beginpage = 0;
			int endpage = 0;
			// For 25 rows, pagesize 10 and page 3, 3*10=30 is over 25, so beginpage=20 and
			// endpage=25. For page 1, beginpage=0 and endpage=10.
			if (simpage * pagesize > totalcount)
			{
				beginpage = (simpage - 1) * pagesize;
				endpage = totalcount;
			}
			else
			{
				beginpage = (simpage - 1) * pagesize;
				endpage = simpage * pagesize;
			}

			wheresql += orderBy(request.getParameter("sortname"), request.getParameter("sortorder"));
			List<Object> list = bo.getPageList(tablename, wheresql, beginpage,
					pagesize);
			HashMap temp = new HashMap();
			temp.put("Rows", list);
			// The JSON sent is {"Rows": [...], "Total": n}, where Total counts all filtered rows,
			// not just this page.
			temp.put("Total", totalcount);
			jsonText = JSONValue.toJSONString(temp);
		}
		out.print(jsonText);
		out.close();
		// A null forward means Struts does nothing further, since the response is already written.
		return null;
	}

	//新增或修改
	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String tablename = "TR_YW_BJCLFS_JC";
		// The action must receive addorupdate, since equals is called on it. Anything other than
		// 'add' is reported with the update messages.
		String addorUpdate = request.getParameter("addorupdate");
		String[] parameters = {"ID","INORDER","CODE","NAME","MEMO","DELFLAG"};
		HashMap<String,Object> doMap = new DoCommon().requestToMap(request, parameters);
		// On update, the lower-case id parameter becomes the map's ID, replacing whatever
		// requestToMap put there.
		if(addorUpdate.equals("update")){
			doMap.put("ID", request.getParameter("id"));
		}
		
		HashMap temp = new HashMap();
		TR_YW_BJCLFS_JCBo bo = new TR_YW_BJCLFS_JCBo();
		// The code is the one saved (CODE or code). A blank code is no duplicate. An add passes no
		// id, so any row with this code counts. An update leaves out its own row, so keeping the
		// same code is allowed.
		String code = (String) doMap.get("CODE");
		int codeCount = SystemUtil.isNull(code) ? 0 : bo.getCodeCount(tablename, code, addorUpdate.equals("add")?null:request.getParameter("id"));
		// When another row already holds the code, nothing is written and the reply is IsError
		// true with the duplicate-code message. The same branch is taken for updates.
		if(codeCount>0){
			temp.put("IsError", true);
			log.info("action-->增加失败！");
			temp.put("Message", "编号重复！");
		}else{
			try{
				// Exceptions from the save are caught, logged and returned as IsError true with
				// the add or update failure message.
				bo.insertOrUpdate(tablename, doMap, addorUpdate);
				temp.put("IsError", false);
				if(addorUpdate.equals("add")){
					log.info("action-->增加成功！");
					temp.put("Message", "增加成功！");
				}else{
					log.info("action-->修改成功！");
					temp.put("Message", "修改成功！");
				}
			}catch (Exception e){
				e.printStackTrace();
				temp.put("IsError", true);
				if(addorUpdate.equals("add")){
					log.error("action-->增加失败！"+e);
					temp.put("Message", "增加失败！");
				}else{
					log.error("action-->修改失败！"+e);
					temp.put("Message", "修改失败！");
				}
			}
		}
		PrintWriter out = encodehead(request, response);
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	//删除
	public ActionForward del(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response){
		
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try{
			out = encodehead(request, response);
			// The delete key comes from the upper-case ID parameter, whereas insertOrUpdate reads
			// lower-case id.
			String id = request.getParameter("ID");
			TR_YW_BJCLFS_JCBo bo = new TR_YW_BJCLFS_JCBo();
			// A failed delete is caught and reported as IsError true rather than propagating.
			bo.del("TR_YW_BJCLFS_JC",id);
			temp.put("IsError", false);
			temp.put("Message", "删除成功！");
			log.info("action-->删除成功！");
		}catch (Exception e){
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
