/*
 * Serves three Struts action endpoints for the TR_YW_BJLX_JC table, and each one writes JSON
 * straight to the response and returns a null forward. Listing builds a where clause from request
 * filters on the V_TR_YW_BJLX_JC view. It counts matching rows through TR_YW_BJLX_JCBo and only
 * then fetches one sorted page. Saving checks the code for duplicates before the BO inserts or
 * updates, and deleting removes one row by ID. Save and delete replies carry IsError and Message
 * keys, while list replies carry Rows and Total.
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

public class TR_YW_BJLX_JCAction extends BaseAction {
	private final Log log = LogFactory.getLog(getClass());
	/**
	 * Answers a grid request with {Rows, Total} JSON for the requested page; when no row matches,
	 * the body is an empty string rather than JSON with a zero total.
	 */
	public ActionForward queryPageList(ActionMapping mapping, ActionForm form,
		    HttpServletRequest request, HttpServletResponse response) throws IOException{
		String tablename="V_TR_YW_BJLX_JC";
		// The always-true condition lets each filter below be appended with a leading and, whether
		// or not earlier filters were added.
		String wheresql=" where 1=1 ";
		String name = request.getParameter("name");
		if(!SystemUtil.isNull(name)){
		    // quotes are doubled so the value stays inside the SQL literal
		    wheresql+=" and "+tablename+".name like '%"+name.replace("'","''")+"%'";
		}
		String enabled = request.getParameter("enabled");
		if(!SystemUtil.isNull(enabled)){
		    // Enabled is matched exactly, while name matches anywhere in the value.
		    wheresql+=" and "+tablename+".enabled='"+enabled.replace("'","''")+"'";
		}
		TR_YW_BJLX_JCBo bo=new TR_YW_BJLX_JCBo();
		// The count is taken before the order by clause is appended, so the count query carries
		// only the filters.
		int totalcount=bo.getRowCount(tablename, wheresql);
		String jsonText="";
		PrintWriter out =encodehead(request, response);
		if(totalcount>0){
		    // page and pagesize are parsed only when rows exist; a missing or non-numeric value
		    // then throws NumberFormatException.
		    int simpage=Integer.parseInt(request.getParameter("page"));//当前第几页
		    int pagesize=Integer.parseInt(request.getParameter("pagesize"));//当前每页显示多少条
		    simpage=dataBaseService.checkPage(totalcount, pagesize, simpage);
		    int beginpage=0,endpage=0;
		    // Example: 25 rows, pagesize 10 and page 3 give 30 > 25, so beginpage is 20 and
		    // endpage is 25; page 2 takes the else branch with beginpage 10 and endpage 20.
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
	 * Returns an order by clause only for a sortname shaped like a column identifier; null or
	 * anything else yields no ordering. Example: sortname name with sortorder DESC gives " order
	 * by name desc", and any sortorder other than desc, null included, gives asc.
	 */
	private static String orderBy(String sortname, String sortorder) {
		if (sortname == null || !sortname.matches("[A-Za-z_][A-Za-z0-9_.$#]*")) {
			return "";
		}
		String order = "desc".equalsIgnoreCase(sortorder) ? " desc" : " asc";
		return " order by " + sortname + order;
	}
	/**
	 * Saves one row from request fields; the addorupdate parameter must be present, since it is
	 * compared with equals before any check runs.
	 */
	public ActionForward insertOrUpdate(ActionMapping mapping, ActionForm form,
		    HttpServletRequest request, HttpServletResponse response) throws Exception{
	    
	    String tablename="TR_YW_BJLX_JC";
	    String addorUpdate= request.getParameter("addorupdate");
	    String parameters[] = new String[] {"ID","INORDER","CODE","NAME","ENABLED","MEMO","DELFLAG"};
		HashMap<String, Object> doMap=new DoCommon().requestToMap(request, parameters);
		// INORDER is set to 0 here, replacing whatever value the request map holds.
		doMap.put("INORDER","0");
	    if(addorUpdate.equals("update")){
	    	// On update the key comes from the lowercase id parameter, overwriting any ID value
	    	// gathered by requestToMap.
	    	doMap.put("ID",request.getParameter("id"));
	    }
	    HashMap temp=new HashMap();
	    TR_YW_BJLX_JCBo bo=new TR_YW_BJLX_JCBo();
	    // The code is the one saved (CODE or code), and a blank code is no duplicate. On add no id
	    // is passed, so any row with this code counts. Any other addorupdate value is treated as an
	    // update and excludes the edited row.
	    String code=(String)doMap.get("CODE");
	    int codeCount=SystemUtil.isNull(code)?0:bo.getCodeCount(tablename, code,addorUpdate.equals("add")?null:request.getParameter("id"));
	    if(codeCount>0){
	    	temp.put("IsError",true);
	    	log.info("action-->增加失败！");
	    	temp.put("Message", "编号重复！");
	    }else{
	    	try {
	
		
		    	// Reached only when no other row has the same code; any exception from the BO
		    	// becomes an IsError reply instead of propagating.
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
	    }
	    PrintWriter out=encodehead(request, response);
	    String jsonText=JSONValue.toJSONString(temp); 
	    out.print(jsonText);
	    out.close();
	    return null;
	}
	/**
	 * Deletes the row whose key is the uppercase ID parameter and reports the outcome as
	 * IsError/Message JSON; failures are logged and returned, not thrown.
	 */
	public ActionForward del(ActionMapping mapping, ActionForm form,
		    HttpServletRequest request, HttpServletResponse response){
		HashMap temp=new HashMap();
		PrintWriter out=null;
		try {
		    out=encodehead(request, response);
		    String id= request.getParameter("ID");
		    TR_YW_BJLX_JCBo bo=new TR_YW_BJLX_JCBo();
		    bo.del("TR_YW_BJLX_JC", id);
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
