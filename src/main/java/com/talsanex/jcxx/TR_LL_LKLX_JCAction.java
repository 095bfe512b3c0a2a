/*
 * Struts action for the link type table TR_LL_LKLX_JC, answering in JSON. queryPageList filters by
 * code, name and colorvalue, counts the matches, and returns one sorted page as Rows and Total.
 * insertOrUpdate and del change single rows through TR_LL_LKLX_JCBo and answer with IsError and
 * Message. Each handler writes its reply through encodehead's writer and returns null.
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

public class TR_LL_LKLX_JCAction  extends BaseAction {
	
	private final Log log = LogFactory.getLog(getClass());
	
	/**
	 * Accepts only a sort name that looks like a column name; otherwise it returns "". Any order
	 * other than desc becomes asc, e.g. ("code", "Desc") gives " order by code desc".
	 */
	private static String orderClause(String sortname, String sortorder){
		if(sortname==null || !sortname.matches("[A-Za-z_][A-Za-z0-9_$#.]*")){
			return "";
		}
		String order="desc".equalsIgnoreCase(sortorder)?"desc":"asc";
		return " order by "+sortname+" "+order;
	}
	/**
	 * 链路分类代号或者名称
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward queryPageList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws IOException {
		String tablename="TR_LL_LKLX_JC";
		String wheresql=" where 1=1";
		String code=request.getParameter("code");
		if(!SystemUtil.isNull(code)){
			// code and colorvalue must match exactly, while name is a substring LIKE match; each
			// value has its single quotes doubled.
			wheresql+=" and TR_LL_LKLX_JC.code ='"+code.replace("'", "''")+"'";
		}
		String name=request.getParameter("name");
		if(!SystemUtil.isNull(name)){
			wheresql+=" and TR_LL_LKLX_JC.name like '%"+name.replace("'", "''")+"%'";
		}
		String colorvalue=request.getParameter("colorvalue");
		if(!SystemUtil.isNull(colorvalue)){
			wheresql+=" and TR_LL_LKLX_JC.colorvalue ='"+colorvalue.replace("'", "''")+"'";
		}
		TR_LL_LKLX_JCBo bo=new TR_LL_LKLX_JCBo();
		// The total is counted with the code, name and colorvalue filters, as the page is.
		int totalcount=bo.getRowCount(tablename, wheresql);
		String jsonText="";
		// The writer is opened before paging, so a bad page value throws after the response has
		// begun.
		PrintWriter out=this.encodehead(request, response);
		
		if(totalcount>0){
			// page and pagesize must be numeric; a missing one makes parseInt throw.
			int simpage=Integer.parseInt(request.getParameter("page"));
			int pagesize=Integer.parseInt(request.getParameter("pagesize"));
			simpage=dataBaseService.checkPage(totalcount, pagesize, simpage);
			int beginpage=0;
			int endpage=0;
			// Example: total 45, pagesize 20, page 3 gives 60 > 45, so beginpage 40 and endpage
			// 45.
			if(simpage*pagesize>totalcount){
				beginpage=(simpage-1)*pagesize;
				endpage=totalcount;
			}else{
				beginpage=(simpage-1)*pagesize;
				endpage=simpage*pagesize;
			}
			// Sorting is added only to the page query, after the count.
			wheresql+=orderClause(request.getParameter("sortname"), request.getParameter("sortorder"));
			// Here the BO reads tablename itself, so the same filters apply to the rows as to the
			// count.
			List<Object> list=bo.getPageList(tablename, wheresql, beginpage, pagesize);
			HashMap temp=new HashMap();
			temp.put("Rows", list);
			temp.put("Total", totalcount);
			jsonText=JSONValue.toJSONString(temp);
		}
		out.print(jsonText);
		out.close();
		
		return null;
	}
	
	/**
	 * 新增  修改
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward insertOrUpdate(ActionMapping mapping,ActionForm  form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		String tablename="TR_LL_LKLX_JC";
		String addorUpdate=request.getParameter("addorupdate");
		// DELFLAG is copied from the request like the other fields; nothing here sets it.
		String[] parameters={"ID","CODE","NAME","COLORVALUE","MEMO","DELFLAG"};
		DoCommon doCommon=new DoCommon();
		
		HashMap<String,Object> doMap=doCommon.requestToMap(request, parameters);
		// For an update the key comes from the lowercase "id" parameter; a missing addorupdate
		// parameter throws here.
		if(addorUpdate.equals("update")){
			doMap.put("ID", request.getParameter("id"));
		}
		HashMap temp=new HashMap();
		TR_LL_LKLX_JCBo bo=new TR_LL_LKLX_JCBo();
		try{
			bo.insertOrUpdate(tablename, doMap, addorUpdate);
			temp.put("IsError", false);
			if(addorUpdate.equals("add")){
				log.info("action-->增加成功！");
				temp.put("Message", "增加成功！");
			}else{
				log.info("action-->修改成功！");
				temp.put("Message", "修改成功！");
			}
		}catch(Exception e){
			// The error is logged and turned into IsError true, so the method still writes a
			// reply.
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
		PrintWriter out=this.encodehead(request, response);
		String jsonText=JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * 删除
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward del(ActionMapping mapping,ActionForm  form,HttpServletRequest request,HttpServletResponse response){
		HashMap temp=new HashMap();
		PrintWriter out=null;
		try{
			out=this.encodehead(request, response);
			String id=request.getParameter("ID");
			TR_LL_LKLX_JCBo bo=new TR_LL_LKLX_JCBo();
			// A null ID makes the BO throw; the error is caught here and reported as 删除失败.
			bo.del("TR_LL_LKLX_JC", id);
			temp.put("IsError", false);
			temp.put("Message", "删除成功！");
			log.info("action-->删除成功！");
		}catch(Exception e){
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
