/*
 * Provides list, save and delete JSON endpoints over TR_LL_CONGESTIONSTATE_JC rows, each
 * delegating to a new TR_LL_CONGESTIONSTATE_JCBo. The listing applies no filters: it counts every
 * row, then returns one page, sorted if the sort parameters pass orderBy. Each reply is a JSON
 * string written through the writer from encodehead, and each method returns null so no forward
 * follows.
 */
package com.talsanex.jcxx;

import com.talsanex.common.BaseAction;
import com.talsanex.common.DoCommon;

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

public class TR_LL_CONGESTIONSTATE_JCAction extends BaseAction {
	private final Log log = LogFactory.getLog(getClass());

	// 排序子句：字段名限定为标识符，排序方向限定为asc/desc
	private static String orderBy(String sortname, String sortorder) {
		// Only a plain or dotted identifier such as "code" or "TR_LL_CONGESTIONSTATE_JC.code" is
		// accepted; anything else returns "" and the list is unsorted.
		if (sortname == null || !sortname.matches("\\w+(\\.\\w+)?")) {
			return "";
		}
		String clause = " order by " + sortname;
		// "code","DESC" gives " order by code DESC"; any other direction is omitted.
		if ("asc".equalsIgnoreCase(sortorder) || "desc".equalsIgnoreCase(sortorder)) {
			clause = clause + " " + sortorder;
		}
		return clause;
	}
    
    public ActionForward queryPageList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException {	
		String tablename="TR_LL_CONGESTIONSTATE_JC";
		// No request filters are read, so this clause matches every row.
		String wheresql=" where 1=1";
		TR_LL_CONGESTIONSTATE_JCBo bo=new TR_LL_CONGESTIONSTATE_JCBo();
		
		int totalcount=bo.getRowCount(tablename, wheresql);
		String  jsonText ="";
		int beginpage=0;
		int endpage=0;
		PrintWriter out = encodehead(request, response);
		// An empty table gives an empty response body, and page and pagesize are not read.
		if(totalcount>0){
			// Missing or non-numeric page or pagesize makes parseInt throw NumberFormatException.
			int simpage =Integer.parseInt(request.getParameter("page"));
			int pagesize=Integer.parseInt(request.getParameter("pagesize"));
			simpage=dataBaseService.checkPage(totalcount, pagesize,
					simpage);
			// Example: 12 rows, page 2, size 10 gives 20 > 12, so beginpage 10 and endpage 12.
			if(simpage*pagesize>totalcount){
				beginpage=(simpage-1)*pagesize;
				endpage=totalcount;
			}
			else{
				beginpage=(simpage-1)*pagesize;
				endpage=simpage*pagesize;
			}	
			// Sorting is appended only after the count has been taken.
			wheresql=wheresql+orderBy(request.getParameter("sortname"), request.getParameter("sortorder"));
			List<Object> list=bo.getPageList(tablename, wheresql,beginpage,pagesize);
			HashMap<String ,Object> temp=new HashMap<String ,Object>();			
			temp.put("Rows", list);
			temp.put("Total", totalcount);
			// Output is {"Rows":[...],"Total":n}, with Total the row count of the table.
			jsonText=JSONValue.toJSONString(temp);	
		}		
		out.print(jsonText);
		out.close();
		return null;
	}
	
	public ActionForward insertOrUpdate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String tablename="TR_LL_CONGESTIONSTATE_JC";
		// addorupdate must be present; equals is called on it outside the try.
		String addorUpdate=request.getParameter("addorupdate");
		// Column names copied by requestToMap from same-named request parameters.
		String[] parameters={"ID","CODE","NAME","COLORVALUE","MEMO"};
		DoCommon dc=new DoCommon();
		HashMap<String,Object>doMap =dc.requestToMap(request, parameters);
		// On update, the lowercase "id" parameter supplies the key, overwriting any "ID".
		if (addorUpdate.equals("update"))
			doMap.put("ID", request.getParameter("id"));		    
		HashMap<String, Object> temp=new  HashMap<String, Object>();
		TR_LL_CONGESTIONSTATE_JCBo bo=new TR_LL_CONGESTIONSTATE_JCBo();
		try{		   
			bo.insertOrUpdate(tablename, doMap, addorUpdate);		
				temp.put("IsError", false);		
				// Any mode other than "add" uses the modify messages.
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
				log.error("action-->增加失败！"+e);
				temp.put("Message", "增加失败！");
			} else {
				log.error("action-->修改失败！"+e);
				temp.put("Message", "修改失败！");
			}
		}	
		PrintWriter out =encodehead(request, response);
		String jsonText=JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;	
	}
	public ActionForward del(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HashMap<String, Object> temp=new  HashMap<String, Object>();
		PrintWriter out=null;
		try {
			out= encodehead(request, response);
			String id=request.getParameter("ID");
			TR_LL_CONGESTIONSTATE_JCBo bo=new TR_LL_CONGESTIONSTATE_JCBo();
			
			// Failures from the Bo, including a bad ID, land in the catch below as a delete
			// failure.
			bo.del("TR_LL_CONGESTIONSTATE_JC", id);//删除列表的值
			temp.put("IsError", false);
			temp.put("Message", "删除成功！");
			log.info("action-->删除成功！");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "删除失败！");
			log.error("action-->删除失败！");
		}
		
		String jsonText=JSONValue.toJSONString(temp);	
		out.print(jsonText);
		out.close();
		return null;
	}

}
