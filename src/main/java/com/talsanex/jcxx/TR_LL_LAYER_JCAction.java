/*
 * Struts action that answers a layer screen with JSON. It lists layers a page at a time from view
 * V_TR_LL_LAYER_JC_TUCENG, adds, updates and deletes rows of TR_LL_LAYER_JC, returns two type
 * lists, and lists the image files in a web folder. Each handler does its database work through
 * TR_LL_LAYER_JCBo, turns a map or list into text with JSONValue, and writes it through the writer
 * from encodehead. Writes and deletes answer with IsError and Message keys. Every handler returns
 * null, so Struts forwards nowhere.
 */
package com.talsanex.jcxx;

import com.talsanex.common.BaseAction;
import com.talsanex.common.DoCommon;
import com.talsanex.common.utils.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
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

public class TR_LL_LAYER_JCAction  extends BaseAction {
	
	private final Log log = LogFactory.getLog(getClass());
	
	/**
	 * Only a sort name that looks like a column name is allowed: a letter or underscore, then
	 * letters, digits, _, $, # or dots. Anything else gives no order at all. Any order other than
	 * desc, in any case, becomes asc. Example: "layername" with "DESC" gives " order by layername
	 * desc"; "name;x" gives "".
	 */
	private static String orderClause(String sortname, String sortorder){
		if(sortname==null || !sortname.matches("[A-Za-z_][A-Za-z0-9_$#.]*")){
			return "";
		}
		String order="desc".equalsIgnoreCase(sortorder)?"desc":"asc";
		return " order by "+sortname+" "+order;
	}
	/**
	 * 图层分页查询
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward queryPageList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws IOException {
		// The same view is read for both the count and the page.
		String tablename="V_TR_LL_LAYER_JC_TUCENG";
		String wheresql=" where 1=1";
		
		
		String layername=request.getParameter("layername");
		if(!SystemUtil.isNull(layername)){
			// A substring match: the value is wrapped in % and its quotes are doubled. A % or _
			// typed by the user still acts as a LIKE wildcard.
			wheresql+=" and V_TR_LL_LAYER_JC_TUCENG.layername like '%"+layername.replace("'", "''")+"%'";
		}
		 
		TR_LL_LAYER_JCBo bo=new TR_LL_LAYER_JCBo();
		int totalcount=bo.getRowCount(tablename, wheresql);
		
		String jsonText="";
		PrintWriter out=this.encodehead(request, response);
		
		// With no matching rows, jsonText stays "", so the reply body is empty rather than an
		// object with Rows.
		if(totalcount>0){
			// A missing or non-numeric page or pagesize throws NumberFormatException here, before
			// any rows are read.
			int simpage=Integer.parseInt(request.getParameter("page"));
			int pagesize=Integer.parseInt(request.getParameter("pagesize"));
			simpage=dataBaseService.checkPage(totalcount, pagesize, simpage);
			int beginpage=0;
			int endpage=0;
			// With total 23 and pagesize 10, page 3 gives 30 > 23, so beginpage 20 and endpage 23.
			// Page 2 gives beginpage 10 and endpage 20.
			if(simpage*pagesize>totalcount){
				beginpage=(simpage-1)*pagesize;
				endpage=totalcount;
			}else{
				beginpage=(simpage-1)*pagesize;
				endpage=simpage*pagesize;
			}
			
			// The order by is added after counting, so the count query never carries it.
			wheresql+=orderClause(request.getParameter("sortname"), request.getParameter("sortorder"));
			// The BO's getPageList ignores tablename and always reads V_TR_LL_LAYER_JC_TUCENG.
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
		// addorupdate is expected to be "add" or "update"; if it is missing, addorUpdate.equals
		// throws a NullPointerException before anything is written.
		String tablename="TR_LL_LAYER_JC";
		String addorUpdate=request.getParameter("addorupdate");
		// These names are the request parameters copied into the row map by requestToMap.
		String[] parameters={"ID","LAYERNAME","TYPEID","TYPESOURCE","MINZOOM","MAXZOOM","PICURL","PICWIDTH","PICHEIGHT","GETYPE","LINECOLOR","LIENOPACITY","LINEWEIGHT","FILLCOLOR","FILLOPACITY"};
		DoCommon doCommon=new DoCommon();
		
		HashMap<String,Object> doMap=doCommon.requestToMap(request, parameters);
		// On update, the key is taken from the lowercase "id" parameter and replaces any ID the
		// map already holds.
		if(addorUpdate.equals("update")){
			doMap.put("ID", request.getParameter("id"));
		}
		HashMap temp=new HashMap();
		TR_LL_LAYER_JCBo bo=new TR_LL_LAYER_JCBo();
		try{
			bo.insertOrUpdate(tablename, doMap, addorUpdate);
			temp.put("IsError", false);
			// Any mode other than "add" is reported as a modification, on success and on failure.
			if(addorUpdate.equals("add")){
				log.info("action-->增加成功！");
				temp.put("Message", "增加成功！");
			}else{
				log.info("action-->修改成功！");
				temp.put("Message", "修改成功！");
			}
		}catch(Exception e){
			// The error is not rethrown, so the client still gets a JSON reply, with IsError true.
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
		// The writer is taken only after the write is done, so either outcome is written out.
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
			TR_LL_LAYER_JCBo bo=new TR_LL_LAYER_JCBo();
			// A missing ID parameter makes del throw inside the BO; the error is caught and
			// reported as a failed delete.
			bo.del("TR_LL_LAYER_JC", id);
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
	
	/**
	 * 按 ID 删除图层记录
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getLayer(ActionMapping mapping,ActionForm  form,HttpServletRequest request,HttpServletResponse response){
		// Does the same as del: it deletes the TR_LL_LAYER_JC row with the given ID and answers
		// with the same messages.
		HashMap temp=new HashMap();
		PrintWriter out=null;
		try{
			out=this.encodehead(request, response);
			
			String id=request.getParameter("ID");
			TR_LL_LAYER_JCBo bo=new TR_LL_LAYER_JCBo();
			bo.del("TR_LL_LAYER_JC", id);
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
	
	/**
	 * ckzclxJSON
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getCKZCLX(ActionMapping mapping,ActionForm  form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		TR_LL_LAYER_JCBo bo = new TR_LL_LAYER_JCBo();
		List list = bo.getCKZCLX();
		PrintWriter out = null;
		// The JSON is a bare array of rows with NAME and typeid keys, without the IsError wrapper.
		String jsonText=JSONValue.toJSONString(list);
		
		try {
			out = this.encodehead(request, response);
		} catch (IOException ie){
			ie.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
		}



	/**
	 * jzzclxJSON
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
public ActionForward getJZZCLX(ActionMapping mapping,ActionForm  form,HttpServletRequest request,HttpServletResponse response) throws Exception{
	// Same as getCKZCLX, but the rows come from XT_JZ_ZCLX_JC.
	TR_LL_LAYER_JCBo bo = new TR_LL_LAYER_JCBo();
	List list = bo.getJZZCLX();
	PrintWriter out = null;
	String jsonText=JSONValue.toJSONString(list);
	
	try {
		out = this.encodehead(request, response);
	} catch (IOException ie){
		ie.printStackTrace();
	}
	out.print(jsonText);
	out.close();
	return null;
	}

/**
 * Lists the image files found directly in 10_WebGis_Arcgis/Image/SheBei under the web
 * application's real path, for the client to pick from.
 */
public ActionForward getIcons(ActionMapping mapping,ActionForm  form,HttpServletRequest request,HttpServletResponse response) throws Exception{
	
     
String path=request.getSession().getServletContext().getRealPath("");
 
        path = path+"/10_WebGis_Arcgis/Image/SheBei";
        
               // 获取图片文件目录  
               File file = new File(path);  
              
               // 遍历目录下所有图片文件  
               File[] array = file.listFiles();  
              
               List list = new ArrayList();  
               // listFiles gives null when the folder is missing; then no icon is listed
               for (int i = 0; array != null && i < array.length; i++) {  
                   // Subfolders are skipped, and so are the files inside them.
                   if (array[i].isFile()) {  
                	   // getPath gives the folder path plus the file name, a file path on the
                	   // server rather than a URL. listFiles does not promise any order.
                	   list.add(array[i].getPath()); 
                   }  
               }  
               
               HashMap temp=new HashMap();
				// No branch here sets IsError to true; a missing folder just gives an empty Data
				// list.
				temp.put("IsError", false);
				temp.put("Data", list);
				temp.put("Message", "");
				
				PrintWriter out = null;
				String jsonText=JSONValue.toJSONString(temp);
				try {
					out = this.encodehead(request, response);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				out.print(jsonText);
				out.close();
				return null;
}


}
