/*
 * Serves three JSON endpoints over CF_DEPARTMENT_AREA rows: a filtered, sorted page listing, an
 * add-or-modify save and a delete. Each endpoint reads request parameters and hands the database
 * work to a new CF_Department_AreaBo. It then writes one JSON string through the writer from
 * encodehead, closes it, and returns null, so Struts follows no forward. In the listing, one where
 * clause feeds both the count and the page query.
 */
package com.talsanex.jcxx;

import com.talsanex.common.BaseAction;
import com.talsanex.common.DoCommon;
import com.talsanex.common.utils.SystemUtil;
import com.talsanex.jtll.webgis.WebGisBo;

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

public class CF_Department_AreaAction extends BaseAction {
	private final Log log = LogFactory.getLog(getClass());
    
    public ActionForward queryPageList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException {	
		String tablename="CF_DEPARTMENT_AREA";
		
		// The always-true "1=1" lets each optional filter below be appended with a leading " and"
		// whether or not an earlier filter was added.
		String wheresql=" where 1=1";
		String deptid = request.getParameter("deptid");
		if(!SystemUtil.isNull(deptid))
		{
			// The deptid parameter is compared with the joined CF_DEPARTMENT.deptname, not with
			// the area's own deptid column, so it only works because the Bo queries join that
			// table.
			wheresql=wheresql+" and CF_DEPARTMENT.deptname='"+escapeSql(deptid)+"'";
		}
		String name = request.getParameter("name");
		if(!SystemUtil.isNull(name))
		{
			wheresql=wheresql+" and CF_DEPARTMENT_AREA.name like '%"+escapeSql(name)+"%'";
		}

		CF_Department_AreaBo bo=new CF_Department_AreaBo();
		
		// Counting runs before any paging parameter is read; with zero matches the page and
		// pagesize parameters are never parsed.
		int totalcount=bo.getRowCount(tablename, wheresql);
		String  jsonText ="";
		int beginpage=0;
		int endpage=0;
		PrintWriter out = encodehead(request, response);
		// When nothing matches, the response body is the empty string rather than a JSON object.
		if(totalcount>0){
			// Integer.parseInt throws NumberFormatException when page or pagesize is missing or
			// not numeric.
			int simpage =Integer.parseInt(request.getParameter("page"));
			int pagesize=Integer.parseInt(request.getParameter("pagesize"));
			simpage=dataBaseService.checkPage(totalcount, pagesize,
					simpage);
			// Example: total 25, page 3, size 10 gives 30 > 25, so beginpage 20 and endpage 25;
			// page 2 gives beginpage 10 and endpage 20.
			if(simpage*pagesize>totalcount){
				beginpage=(simpage-1)*pagesize;
				endpage=totalcount;
			}
			else{
				beginpage=(simpage-1)*pagesize;
				endpage=simpage*pagesize;
			}	
			// Sorting is appended only after getRowCount has used wheresql, so the count query
			// never carries an order by.
			wheresql=wheresql+orderBy(request.getParameter("sortname"), request.getParameter("sortorder"));
			// beginpage is the zero-based row offset; pagesize, not endpage, sets how many rows
			// come back.
			List<Object> list=bo.getPageList(tablename, wheresql,beginpage,pagesize);
			HashMap<String ,Object> temp=new HashMap<String ,Object>();			
			temp.put("Rows", list);
			temp.put("Total", totalcount);
			// Produces {"Rows":[...],"Total":n}, with Total the full match count, not the page
			// size.
			jsonText=JSONValue.toJSONString(temp);	
		}
		out.print(jsonText);
		out.close();
		return null;
	}
	
	
	public ActionForward insertOrUpdate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String tablename="CF_DEPARTMENT_AREA";
		String addorUpdate=request.getParameter("addorupdate");
		// DoCommon.requestToMap copies these request parameters into the column map the Bo writes.
		String[] parameters={"ID","INORDER","NAME","DEPTID","JD","WD","DELFLAG"};
		
		DoCommon dc=new DoCommon();
		HashMap<String,Object>doMap =dc.requestToMap(request, parameters);
		// The addorupdate parameter must be present, because equals is called on it outside the
		// try. For "update", the ID is taken from the lowercase "id" parameter, overriding any
		// "ID" value.
		if (addorUpdate.equals("update"))
			doMap.put("ID", request.getParameter("id"));
			
		HashMap<String, Object> temp=new  HashMap<String, Object>();
		CF_Department_AreaBo bo=new CF_Department_AreaBo();
		try{		    
			bo.insertOrUpdate(tablename, doMap, addorUpdate);
			temp.put("IsError", false);
			
			// Any mode other than "add" gets the modify messages.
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
			CF_Department_AreaBo bo=new CF_Department_AreaBo();
			
			WebGisBo webGisBo = new WebGisBo();
			// Linked points are deleted before the area row; if that call throws, the area row
			// stays and the failure message is returned.
			webGisBo.deleteLJPoints_Area(id);
			bo.del("CF_DEPARTMENT_AREA", id);//删除列表的值
			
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

	// 排序子句：字段名限定为标识符，排序方向限定为asc/desc
	private static String orderBy(String sortname, String sortorder) {
		// Accepts a bare or table-qualified identifier such as "name" or
		// "CF_DEPARTMENT_AREA.name"; anything else, for example "name desc", yields no sort
		// clause.
		if (sortname == null || !sortname.matches("\\w+(\\.\\w+)?")) {
			return "";
		}
		String clause = " order by " + sortname;
		// A direction other than asc or desc, in any case, is dropped, leaving the database's
		// default order; "name","DESC" gives " order by name DESC".
		if ("asc".equalsIgnoreCase(sortorder) || "desc".equalsIgnoreCase(sortorder)) {
			clause = clause + " " + sortorder;
		}
		return clause;
	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil inside the quoted literal; callers
		// reach it only after SystemUtil.isNull has rejected the value.
		return value.replace("'", "''");
	}

}
