/*
 * Serves Struts action endpoints for XT_CK_GZBJJL records, and each one answers with JSON written
 * straight to the response. Listing filters the XT_CK_GZBJJL_VIEW view by a createtime range and a
 * ztname value. It counts matches through XT_CK_GZBJJLBo, then fetches one sorted page of
 * formatted columns. Saving collects fourteen named request parameters and hands them to the BO
 * for insert or update, and deleting removes one row by ID. Unlike the TR_YW_BJLX_JC actions,
 * saving runs no duplicate check and sets no fixed field.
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

public class XT_CK_GZBJJLAction extends BaseAction {
	private final Log log = LogFactory.getLog(getClass());
	/**
	 * Returns {Rows, Total} JSON for the requested page; an empty string is written when no row
	 * matches.
	 */
	public ActionForward queryPageList(ActionMapping mapping, ActionForm form,
		    HttpServletRequest request, HttpServletResponse response) throws IOException{
		String tablename="XT_CK_GZBJJL_VIEW";
		// Each filter below appends with a leading and after this always-true condition.
		String wheresql=" where 1=1";
		String time1 = request.getParameter("time1");
		if(!SystemUtil.isNull(time1)) {
			// quotes are doubled so the value stays inside the SQL literal
			wheresql+=" and "+tablename+".createtime >=to_date( '"+time1.replace("'","''")+"','yyyy-mm-dd hh24:mi:ss')";
		}
		String time2 = request.getParameter("time2");
		if(!SystemUtil.isNull(time2)){
		    // time2 is the inclusive upper bound; giving only one of the two leaves the range open
		    // on the other side.
		    wheresql+=" and "+tablename+".createtime <=to_date( '"+time2.replace("'","''")+"','yyyy-mm-dd hh24:mi:ss')";
		}
		String zt = request.getParameter("zt");
		if(!SystemUtil.isNull(zt)){
		    // zt is matched exactly against ztname.
		    wheresql+=" and "+tablename+".ztname='"+zt.replace("'","''")+"'";
		}
		XT_CK_GZBJJLBo bo=new XT_CK_GZBJJLBo();
		// Counting happens before order by is added, so the count query carries only these
		// filters.
		int totalcount=bo.getRowCount(tablename, wheresql);
		String jsonText="";
		PrintWriter out =encodehead(request, response);
		if(totalcount>0){
		    int simpage=Integer.parseInt(request.getParameter("page"));//当前第几页
		    int pagesize=Integer.parseInt(request.getParameter("pagesize"));//当前每页显示多少条
		    simpage=dataBaseService.checkPage(totalcount, pagesize, simpage);
		    int beginpage=0,endpage=0;
		    // Example: 25 rows at pagesize 10 on page 3 give beginpage 20 and endpage 25, and page
		    // 2 gives beginpage 10 and endpage 20.
		    if(simpage*pagesize>totalcount){
		        beginpage=(simpage-1)*pagesize;
		        endpage=totalcount;
		    }else{
		        beginpage=(simpage-1)*pagesize;
		        endpage=simpage*pagesize;
		    }
		    wheresql+= orderBy(request.getParameter("sortname"), request.getParameter("sortorder"));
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
	 * Only a sortname shaped like a column identifier produces an order by; null or anything else
	 * leaves the page unsorted. desc in any letter case gives descending, and everything else
	 * gives ascending.
	 */
	private static String orderBy(String sortname, String sortorder) {
		if (sortname == null || !sortname.matches("[A-Za-z_][A-Za-z0-9_.$#]*")) {
			return "";
		}
		String order = "desc".equalsIgnoreCase(sortorder) ? " desc" : " asc";
		return " order by " + sortname + order;
	}
	/**
	 * addorupdate must be present because it is compared with equals; only update copies the
	 * lowercase id parameter into ID.
	 */
	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form,
		    HttpServletRequest request, HttpServletResponse response) throws Exception{
	    
	    String tablename="XT_CK_GZBJJL";
	    String addorUpdate= request.getParameter("addorupdate");
	    String parameters[] = new String[] {"ID","CKZCID","BJLXID","LYJLID","CLZTID","BJMS","CREATETIME","CREATEUSERID","CLTIME","CLUSERID","CLFSID","CLMS","MEMO","DELFLAG"};
		HashMap<String, Object> doMap=new DoCommon().requestToMap(request, parameters);
	    if(addorUpdate.equals("update")){
	    	doMap.put("ID",request.getParameter("id"));
	    }
	    HashMap temp=new HashMap();
	    XT_CK_GZBJJLBo bo=new XT_CK_GZBJJLBo();
	    try {
	
		
		    // Any exception from the BO turns into an IsError reply whose message is chosen by
		    // addorupdate.
		    bo.insertOrUpdate(tablename,doMap,addorUpdate);
		    temp.put("IsError", false);
		    if(addorUpdate.equals("add")){
		       	log.info("action-->增加成功！");
		       	temp.put("Message", "增加成功！");
		    }else{
		      	log.info("action-->修改成功！");
		       	temp.put("Message", "修改成功！");
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		    temp.put("IsError",true);
		    if(addorUpdate.equals("add")){
		       	log.error("action-->增加失败！"+e);
		       	temp.put("Message", "增加失败！");
		    }else{
		       	log.error("action-->修改失败！"+e);
		       	temp.put("Message", "修改失败！");
		    }
		}
	    
	    PrintWriter out=encodehead(request, response);
	    String jsonText=JSONValue.toJSONString(temp); 
	    out.print(jsonText);
	    out.close();
	    return null;
	}
	/**
	 * Deletes by the uppercase ID parameter and reports success or failure as JSON rather than
	 * throwing.
	 */
	public ActionForward del(ActionMapping mapping, ActionForm form,
		    HttpServletRequest request, HttpServletResponse response){
		HashMap temp=new HashMap();
		PrintWriter out=null;
		try {
		    out=encodehead(request, response);
		    String id= request.getParameter("ID");
		    XT_CK_GZBJJLBo bo=new XT_CK_GZBJJLBo();
		    bo.del("XT_CK_GZBJJL", id);
		    temp.put("IsError",false);
		    temp.put("Message", "删除成功！");
		    log.info("action-->删除成功！");
		} catch (Exception e) {
		    e.printStackTrace();
		    temp.put("IsError",true);
		    temp.put("Message", "删除失败！");
		    log.error("action-->删除失败！");
		}
		String jsonText=JSONValue.toJSONString(temp); 
		out.print(jsonText);
		out.close();
		return null;
	}

	
}
