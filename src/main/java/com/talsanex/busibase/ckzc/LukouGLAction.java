/*
 * Serves road-state screens as AJAX endpoints: each method writes JSON or a plain path string
 * straight to the response from encodehead and returns null, so Struts renders no forward. Every
 * method makes its own LukouGLBo for the database work. UPDATE runs in a fixed order: publish the
 * new state on an ActiveMQ topic, update the road's row if one exists or insert it if not, then
 * answer with the road's LED picture path. The paging method counts the matching rows first and
 * fetches a page only when that count is positive.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.activemq.MQ_Helper;
import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseAction;
import com.talsanex.common.utils.SystemUtil;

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

public class LukouGLAction extends BaseAction
{
	private final Log log = LogFactory.getLog(getClass()); 
	private final PublicBO pbo = new PublicBO();
	
	/**
	 * Answers with the asset tree as a JSON array; the body is an empty string when the query
	 * returns null or no rows.
	 */
	public ActionForward queryCkzclist(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
	{
		LukouGLBo bo=new LukouGLBo();
		List<HashMap<String, Object>> list = null;
		PrintWriter out = null;
		String jsontext = "";
		try {
			out = encodehead(request, response);
			list = bo.getCkZcTreeList("");
			if(list!= null &&list.size()>0)
			{
				jsontext = JSONValue.toJSONString(list);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.print(jsontext);
		out.close();						
		return null;
	}
	
	public ActionForward UPDATE(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		PrintWriter out = null;
		String jsonText ="";
		String roadId = request.getParameter("ROADID");
		String stateId = request.getParameter("YDZTID");
		
		// The topic message goes out before the database write, so subscribers are notified even
		// if the update or insert that follows throws.
		MQ_Helper.SendMQMessage_Topic(SystemUtil.getConfig("activemq.url"), "{\"roadid\":" + roadId + ",\"ydztid\":" + stateId + "}", "MQ_LLFX_YDZT");
		LukouGLBo bo = new LukouGLBo();
		
		// Choosing between update and insert keeps this method from adding a second row for a
		// ROADID that already has one.
		if(bo.isExistRoadState(roadId))
		{
			bo.Update(roadId,stateId);
		}
		else 
		{
			bo.Insert(roadId,stateId);
		}
		try
		{
			// lkType 0 is passed; the reply is the image path that getLED builds, not JSON.
			jsonText =bo.getLED(0, request.getParameter("ROADID"));
			out = encodehead(request, response);
		}
		catch (Exception ex)
		{
		
		}
		out.print(jsonText);
		out.close();						
		return null;
	}
	
	public ActionForward getLEDPic(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		PrintWriter out = null;
		String jsonText ="";
        String id =request.getParameter("ROADID") ;
		LukouGLBo bo = new LukouGLBo();
		try
		{
		
			jsonText =bo.getLED(0, id);
			out = encodehead(request, response);
		}
		catch (Exception ex)
		{
			// The default picture is also what getLED itself returns when the road has no template
			// row.
			jsonText="../../images/picture.png";
		}
		out.print(jsonText);
		out.close();	
		return null;

	}
	public ActionForward getLDGLPage(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
	{
		 String wheresql = " where 1=1 ";	
		List<Object> params = new ArrayList<Object>();
		String treesid = request.getParameter("treesid"); 
		if(!SystemUtil.isNull(treesid)){
			// Only the prefix length is written into the SQL text; the treesid value itself is
			// bound through the ? placeholder.
			wheresql += " and SUBSTR(z.sid,0," + treesid.length()+") = ?";
			params.add(treesid);
		}
		String jsonText = "";
		PrintWriter out = null;
		List<Object> list=null;
		try {
			 out = encodehead(request, response);
			 LukouGLBo bo = new LukouGLBo();
			 // Counting runs before the ORDER BY is added, so the count query never carries a sort
			 // clause.
			 int totalcount = bo.getLKGLCount(wheresql, params);
			 if (totalcount > 0) {
				 int simpage = Integer.parseInt(request.getParameter("page"));
				 int pagesize = Integer.parseInt(request.getParameter("pagesize"));
				 simpage = dataBaseService.checkPage(totalcount, pagesize,
						simpage);
					int beginpage = 0;
					int endpage = 0;
					// Example: total 23, pagesize 10, page 3 gives beginpage (3-1)*10 = 20; page 2
					// also gives offset 10.
					if (simpage * pagesize > totalcount) {
						beginpage = (simpage - 1) * pagesize;
						endpage = totalcount;
					} else {
						beginpage = (simpage - 1) * pagesize;
						endpage = simpage * pagesize;
					}
					//排序字段只接受标识符，其他值不排序；排序方式只有asc、desc
					String sortname = request.getParameter("sortname");
					if (sortname != null && sortname.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
						wheresql += " order by " + sortname + ("desc".equalsIgnoreCase(request.getParameter("sortorder")) ? " desc" : " asc");
					}
					
					HashMap<String, Object> temp = null;
					// The page query receives the start offset and the page size, not the end row.
					list = bo.getLKGLPage(wheresql,beginpage,pagesize,params);
					temp = new HashMap<String, Object>();
					// Rows and Total are the two keys the client grid reads: the page of records
					// and the full match count.
					temp.put("Rows", list);
					temp.put("Total", totalcount);
					jsonText = JSONValue.toJSONString(temp);
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}
    
}
