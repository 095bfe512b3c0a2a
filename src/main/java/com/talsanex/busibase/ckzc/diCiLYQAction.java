/*
 * Handles Struts requests for another device kind through diCiLYQBo and writes each answer as JSON
 * to the response. Each method returns null, so no forward is followed. Each method gets its
 * writer from encodehead and prints its result after the try block, even when an exception was
 * caught. Query methods print an empty string when there are no rows or something fails; save and
 * delete print an object with IsError and Message. Request values are checked with checkNumber or
 * have their quotes doubled before they are joined into SQL, and the page handler builds one where
 * clause for both the count and the page query.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseAction;
import com.talsanex.common.CommUtil;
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

public class diCiLYQAction extends BaseAction 
{
	private final Log log = LogFactory.getLog(getClass());
	private final PublicBO pbo=new PublicBO();
	
	/**
	 * 获取资产树
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward queryCkzclist(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		diCiLYQBo bo=new diCiLYQBo();
		PrintWriter out=null;
		String jsontext="";
		try {
			out=encodehead(request,response);
			// An empty argument means no filter beyond the base tree condition.
			List<HashMap<String, Object>> list =bo.getCkZcTreeList("");
			// With no rows the output is an empty string, not "[]".
			if (list != null && list.size() > 0) {
				jsontext=JSONValue.toJSONString(list);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.print(jsontext);
		out.close();
		return null;
	}
	
	
	/**
	 * 加载地磁路由器的综合查询分页数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward  getdicilyqPage(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		// "1=1" lets each optional filter be added with " and".
		String wheresql = " where 1=1 ";
		String treesid=request.getParameter("treesid");//点击了树的sid号，按sid前缀查询
		if (!SystemUtil.isNull(treesid)) {
			// Prefix match: treesid "1002" compares the first four characters of sid, so the node
			// and all nodes below it are returned.
			wheresql +=" and SUBSTR(vck.sid,0,"+ treesid.length()+") = "+checkNumber(treesid)+"";
		}
		String code=request.getParameter("code");
		if (!SystemUtil.isNull(code)) {
			wheresql +=" and vck.code ='"+code.replace("'", "''")+"'";
		}
		String name=request.getParameter("name");
		if (!SystemUtil.isNull(name)) {
			wheresql +=" and vck.name like '%"+name.replace("'", "''")+"%'";
		}
		String jzzcid=request.getParameter("jzzcid");//按建筑组成的sid前缀查询
		if (!SystemUtil.isNull(jzzcid)) {
			// Same prefix match as treesid, applied to the building-part sid.
			wheresql +=" and SUBSTR(vck.jzzcsid,0,"+ jzzcid.length()+") = "+checkNumber(jzzcid)+"";
		}
		String deptid=request.getParameter("deptid");
		if (!SystemUtil.isNull(deptid)) {
			wheresql +=" and vck.deptid  ="+checkNumber(deptid)+"";
		}
		String jsonText="";
		PrintWriter out=null;
		try {
			out=encodehead(request,response);
			diCiLYQBo bo=new diCiLYQBo();
			// When the count is 0, paging is skipped and an empty string is printed.
			int totalcount=bo.getLuyouqiCount(wheresql);
			if (totalcount>0) {
				// page and pagesize must be integers. A parse error is caught and leads to empty
				// output.
				int simpage=Integer.parseInt(request.getParameter("page"));//页号
				int pagesize=Integer.parseInt(request.getParameter("pagesize"));//每页显示条数
				simpage=dataBaseService.checkPage(totalcount, pagesize, simpage);//检测数量和页号
				int beginpage=0;//开始位置
				int endpage=0;//结束位置
				// Example: 25 rows, pagesize 10, page 3 gives beginpage 20; page 2 gives beginpage
				// 10.
				if (simpage*pagesize>totalcount) {
					beginpage=(simpage-1)*pagesize;
					endpage=totalcount;
				}
				else {
					beginpage=(simpage-1)*pagesize;
					endpage=simpage*pagesize;
				}
				String sortname=request.getParameter("sortname");
				String sortorder=request.getParameter("sortorder");
				// sortname is joined unquoted into order by, so it must look like a column name.
				// sortorder must be asc or desc. Either failure throws and gives empty output.
				if (sortname==null||!sortname.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
					throw new IllegalArgumentException("sortname");
				}
				if (sortorder==null||!(sortorder.equalsIgnoreCase("asc")||sortorder.equalsIgnoreCase("desc"))) {
					throw new IllegalArgumentException("sortorder");
				}
				// Added after the count was taken, so the count query never carries the ordering.
				wheresql +=" order by "+sortname+" "+sortorder+"";
				List<Object> list=bo.getdicilyqPage(wheresql, beginpage, pagesize);
				HashMap<String, Object> returnmap=new HashMap<String, Object>();
				// Rows and Total are the keys the page reads.
				returnmap.put("Rows", list);
				returnmap.put("Total", totalcount);
				jsonText=JSONValue.toJSONString(returnmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}
	
	/**
	 * 执行地磁路由器表新增或修改操作
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward insertOrUpdateDclyq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String addOrUpdate =request.getParameter("addOrUpdate");		
		// Names of request parameters copied into each map by requestToMap.
		String[] sbparams = new String[]{ "code", "name", "parentid", "deptid", "jzzcid", "ckzclxid", "cj", "memo", "inorder", "azwz", 
				"zt", "enabled", "sccjid", "mph", "xh", "txcsfsid", "txcsxylxid", "txgyid", "sbtxztid", "csid","jd", "wd"};
		String[] lyqparams = new String[]{"net_nwip", "net_nwwebport", "net_wwip", "net_wwwebport", "net_nwport","net_wwport"};
		String[] treeparams = new String[]{"inorder", "code", "name", "fullname", "ckzclxid", "parentid", "sid", "cj"};
		
		String oldCode=request.getParameter("oldCode");//根据编号进行检测是否重复
		String ckcode=request.getParameter("code");
		HashMap<String, Object> temp=new HashMap<String, Object>();
		PrintWriter out=null;
		try {
			out=encodehead(request,response);
			diCiLYQBo bo=new diCiLYQBo();
			// On edit, ckid must be numeric and the record's own id is excluded. On add, null is
			// passed, so any existing use of the code counts.
			int codeCount=bo.getCodeCount(ckcode,addOrUpdate.equals("add")?null:checkNumber(request.getParameter("ckid")));
			if (codeCount>0) {
				temp.put("IsError", true);
				temp.put("Message", "编号重复，请重新输入！");
			}
			else {
				HashMap<String, Object> ckmap =new DoCommon().requestToMap(request, sbparams);//地磁路由器表数据
				HashMap<String, Object> wgmap =new DoCommon().requestToMap(request, lyqparams);
				HashMap<String, Object> treemap=new DoCommon().requestToMap(request, treeparams);//tree表数据
				//拼凑日期格式
				String tcsj=request.getParameter("tcsj");
				if (!SystemUtil.isNull(tcsj)) {
					// Dates are stored as TO_DATE expression text under date_-prefixed keys, with
					// quotes doubled.
					ckmap.put("date_TCSJ", "TO_DATE('" + tcsj.replace("'", "''") + "', 'yyyy-mm-dd')");
				}
				String zhtxsj=request.getParameter("zhtxsj");
				if (!SystemUtil.isNull(zhtxsj)) {
					ckmap.put("date_ZHTXSJ", "TO_DATE('" + zhtxsj.replace("'", "''") + "', 'yyyy-mm-dd')");
				}
				if (addOrUpdate.equals("add") ) {//新增
					ckmap.put("date_createtime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					ckmap.put("createuserid", CommUtil.getCookieByName(request, "CurrentUserID"));			
					//执行sql脚本
					bo.insertOrUpdatedclyq(ckmap,wgmap, treemap, addOrUpdate,oldCode);
					temp.put("IsError", false);
					log.info("action-->添加地磁路由器成功！");
					temp.put("Message", "添加地磁路由器成功！");
				}
				else {
					String id=checkNumber(request.getParameter("ckid"));
					// Confirms the record still exists before the update runs.
					List<Object> list=bo.getCkZcByWhere(" where id = "+id);
					if (list!=null&&list.size()>0) {
						ckmap.put("date_updatetime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
						ckmap.put("updateuserid", CommUtil.getCookieByName(request, "CurrentUserID"));	
						// Sets the id so insertOrUpdatedclyq updates this record.
						ckmap.put("id", id);
						//执行sql脚本
						bo.insertOrUpdatedclyq(ckmap,wgmap, treemap, addOrUpdate,oldCode);
						temp.put("IsError", false);
						log.info("action-->修改地磁路由器成功！");
						temp.put("Message", "修改地磁路由器成功！");
					}
					else {
						temp.put("IsError", true);
						log.info("action-->该地磁路由器可能已经被删除，请刷新后查看！");
						temp.put("Message", "该地磁路由器可能已经被删除，请刷新后查看！");
					}
				}
			}
		
		} catch (Exception e) {
			// Any failure, including a missing or bad addOrUpdate or ckid, is reported as IsError
			// true.
			e.printStackTrace();
			temp.put("IsError", true);
			log.info("action-->信息保存失败！");
			temp.put("Message", "信息修改失败！");
		}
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
	public ActionForward deleteDclyq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HashMap<String, Object> temp=new HashMap<String, Object>();
		PrintWriter out=null;
		try {
			out=encodehead(request,response);
			// A non-numeric id throws here and is reported as a delete failure.
			String id=checkNumber(request.getParameter("id"));
			diCiLYQBo bo=new diCiLYQBo();
			// Checks the record exists so a second delete gets a clear message.
			List<Object> list=bo.getCkZcByWhere(" where id="+id);
			if (list!=null&&list.size()>0) {
				bo.deletedclyq(id);
				temp.put("IsError", false);
				temp.put("Message", "信息删除成功！");
				log.info("action-->信息删除成功！");
			}
			else {
				temp.put("IsError", true);
				log.info("action-->该地磁路由器可能已经被删除，请刷新后查看！");
				temp.put("Message", "该地磁路由器可能已经被删除，请刷新后查看！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "信息删除失败！");
			log.error("action-->信息删除失败！");
		}
		String jsonText=JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}

	private static String checkNumber(String value) {
		if (value == null || !value.matches("-?\\d+")) {
			throw new NumberFormatException(String.valueOf(value));
		}
		return value;
	}
}
