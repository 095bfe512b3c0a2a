/*
 * Provides list, save and delete JSON endpoints over TR_LL_CHEDAO_JC rows, each delegating to a
 * new TR_LL_CHEDAO_JCBo. The listing filters on exact code and on substrings of name and memo,
 * counts the matches, then fetches one sorted page. Replies are written as JSON through the writer
 * from encodehead, and each method returns null. User text is quote-escaped by escapeSql, and sort
 * input is limited by orderBy.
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

public class TR_LL_CHEDAO_JCAction extends BaseAction 
{
	private final Log log = LogFactory.getLog(getClass());
    
    public ActionForward queryPageList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException
	{	
		String tablename="TR_LL_CHEDAO_JC";
		// "1=1" gives each optional filter a clause to follow with " and".
		String wheresql=" where 1=1";
		String code = request.getParameter("code");
		if(!SystemUtil.isNull(code))
		{
			// Code is an exact match; name and memo below are substring matches.
			wheresql=wheresql+" and TR_LL_CHEDAO_JC.code ='"+escapeSql(code)+"'";
		}
		String name = request.getParameter("name");
		if(!SystemUtil.isNull(name))
		{
			wheresql=wheresql+" and TR_LL_CHEDAO_JC.name like '%"+escapeSql(name)+"%'";
		}
		String memo = request.getParameter("memo");
		if(!SystemUtil.isNull(memo))
		{
			wheresql=wheresql+" and TR_LL_CHEDAO_JC.memo like '%"+escapeSql(memo)+"%'";
		}
		TR_LL_CHEDAO_JCBo bo=new TR_LL_CHEDAO_JCBo();
		
		// Zero matches skip all paging and leave the response body empty.
		int totalcount=bo.getRowCount(tablename, wheresql);
		String  jsonText ="";
		int beginpage=0;
		int endpage=0;
		PrintWriter out = encodehead(request, response);
		if(totalcount>0)
		{
			// A missing or non-numeric page or pagesize throws NumberFormatException here.
			int simpage =Integer.parseInt(request.getParameter("page"));
			int pagesize=Integer.parseInt(request.getParameter("pagesize"));
			simpage=dataBaseService.checkPage(totalcount, pagesize,
					simpage);
			// Example: 25 rows, page 3, size 10: 30 > 25, so beginpage 20, endpage 25; page 1
			// gives beginpage 0, endpage 10.
			if(simpage*pagesize>totalcount)
			{
				beginpage=(simpage-1)*pagesize;
				endpage=totalcount;
			}
			else
			{
				beginpage=(simpage-1)*pagesize;
				endpage=simpage*pagesize;
			}	
			
			// The order by is added after counting, so the count query runs without it.
			wheresql=wheresql+orderBy(request.getParameter("sortname"), request.getParameter("sortorder"));
			List<Object> list=bo.getPageList(tablename, wheresql,beginpage,pagesize);
			HashMap<String ,Object> temp=new HashMap<String ,Object>();			
			temp.put("Rows", list);
			temp.put("Total", totalcount);
			// Output shape is {"Rows":[...],"Total":n}.
			jsonText=JSONValue.toJSONString(temp);	
		}		
		out.print(jsonText);
		out.close();
		return null;
	}
	
	public ActionForward insertOrUpdate(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception 
	{
		String tablename="TR_LL_CHEDAO_JC";
		// The add-or-update mode is read from the "points" parameter, which must be present
		// because equals is called on it before the try.
		String addorUpdate=request.getParameter("points");
		// Column names that requestToMap copies from request parameters into the row map.
		String[] parameters={"ID","CODE","NAME","MEMO"};
		DoCommon dc=new DoCommon();
		HashMap<String,Object>doMap =dc.requestToMap(request, parameters);
		// On update, the key comes from the lowercase "id" parameter and overwrites any "ID"
		// value.
		if (addorUpdate.equals("update"))
			doMap.put("ID", request.getParameter("id"));		    
		HashMap<String, Object> temp=new  HashMap<String, Object>();
		TR_LL_CHEDAO_JCBo bo=new TR_LL_CHEDAO_JCBo();
		try{		   
			bo.insertOrUpdate(tablename, doMap, addorUpdate);		
				temp.put("IsError", false);		
				// Every mode except "add" is reported with the modify messages.
				if (addorUpdate.equals("add")) 
				{
					log.info("action-->增加成功！");
					temp.put("Message", "增加成功！");
				} 
				else 
				{
					log.info("action-->修改成功！");
					temp.put("Message", "修改成功！");
				}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			temp.put("IsError", true);
			if (addorUpdate.equals("add")) 
			{
				log.error("action-->增加失败！"+e);
				temp.put("Message", "增加失败！");
			} 
			else 
			{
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
			ActionForm form, HttpServletRequest request, HttpServletResponse response) 
	{
		HashMap<String, Object> temp=new  HashMap<String, Object>();
		PrintWriter out=null;
		try {
			out= encodehead(request, response);
			String id=request.getParameter("ID");
			TR_LL_CHEDAO_JCBo bo=new TR_LL_CHEDAO_JCBo();
			
			// A non-numeric or missing ID makes the Bo throw, which is reported here as a delete
			// failure.
			bo.del("TR_LL_CHEDAO_JC", id);//删除列表的值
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
	private static String orderBy(String sortname, String sortorder)
	{
		// Only an identifier or table.identifier passes; "memo" and "TR_LL_CHEDAO_JC.memo" are
		// accepted, "memo desc" returns "".
		if (sortname == null || !sortname.matches("\\w+(\\.\\w+)?"))
		{
			return "";
		}
		String clause = " order by " + sortname;
		// Any direction other than asc or desc, case-insensitively, is left off; "code","asc"
		// gives " order by code asc".
		if ("asc".equalsIgnoreCase(sortorder) || "desc".equalsIgnoreCase(sortorder))
		{
			clause = clause + " " + sortorder;
		}
		return clause;
	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value)
	{
		// Doubles single quotes so a value such as it's becomes it''s inside the quoted SQL
		// literal.
		return value.replace("'", "''");
	}

}
