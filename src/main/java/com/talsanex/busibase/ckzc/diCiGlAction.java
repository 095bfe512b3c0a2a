/*
 * Handles the diCi device screens: the asset tree, a filtered and paged list, save with a
 * duplicate-code check, delete, and an Excel export sent as a download. The JSON and
 * void-returning methods build their reply inside the try block and write it after the catch,
 * using IsError and Message keys for save and delete. Tree and prefix filters bind their values as
 * ? parameters, while code and name are written into the SQL as quoted literals with single quotes
 * doubled. Saving splits the same request into three field maps, one each for the asset, device
 * and diCi tables, and hands all three to diCiGlBo together.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseAction;
import com.talsanex.common.CommUtil;
import com.talsanex.common.DoCommon;
import com.talsanex.common.utils.DoExcel;
import com.talsanex.common.utils.SystemUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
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

public class diCiGlAction extends BaseAction 
{		
	private final Log log = LogFactory.getLog(getClass()); 
	private final PublicBO pbo = new PublicBO();
	
	/**
	 * Same as the road-state tree call, but served by diCiGlBo; an empty or null list gives an
	 * empty body.
	 */
	public ActionForward queryCkzclist(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
	{
		diCiGlBo bo=new diCiGlBo();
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
	 
	
	public ActionForward getdiciPage(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
	{
		String wheresql = "where  1=1";
		List<Object> params = new ArrayList<Object>();
		String treesid = request.getParameter("treesid"); 
		if(!SystemUtil.isNull(treesid)){
			// Tree prefix match: only the length goes into the SQL text and the value is bound, so
			// treesid "01" matches sids that start with "01".
			wheresql += " and SUBSTR(v_xt.sid,0," + treesid.length()+") = ?";
			params.add(treesid);
		}	
		String code = request.getParameter("code");
        if(!SystemUtil.isNull(code)){
        	// Quotes are doubled so the value stays inside the SQL string literal: O'Neil is
        	// written as 'O''Neil'.
        	wheresql +=" and v_xt.code ="+"'"+ code.replace("'", "''") +"'"; 
		 }
        String name = request.getParameter("name");
        if(!SystemUtil.isNull(name)){
        	// Substring match with % on both sides; any % or _ the user types also acts as a LIKE
        	// wildcard.
        	wheresql +=" and v_xt.name like "+ "'%" +name.replace("'", "''")+"%'";	 
        }
        String jzzcid=request.getParameter("jzzcid");
        if(!SystemUtil.isNull(jzzcid)){
        	// Prefix match on the asset sid, bound the same way as the tree filter.
        	wheresql +=" and SUBSTR(v_xt.jzzcsid,0,"+jzzcid.length()+") = ?";	 
        	params.add(jzzcid);
        }
        String deptid = request.getParameter("deptid");
        if(!SystemUtil.isNull(deptid)){
        	// Department is an exact match with a bound value.
        	wheresql +=" and v_xt.deptid " +" = ?";	
        	params.add(deptid);
        }
		String jsonText = "";
		PrintWriter out = null;
		List<Object> list=null;
		try {
			 out = encodehead(request, response);
			 diCiGlBo bo = new diCiGlBo();
			 // The count runs without any ORDER BY; the sort is appended only after the count is
			 // known to be positive.
			 int totalcount = bo.getdiciCount(wheresql, params);
			 if (totalcount > 0) {
				 int simpage = Integer.parseInt(request.getParameter("page"));
				 int pagesize = Integer.parseInt(request.getParameter("pagesize"));
				 simpage = dataBaseService.checkPage(totalcount, pagesize,
						simpage);
					int beginpage = 0;
					int endpage = 0;
					// Example: 45 rows, pagesize 20, page 3 gives beginpage 40, and the page query
					// returns the last 5 rows.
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
					list = bo.getdiciPage(wheresql,beginpage,pagesize,params);
					temp = new HashMap<String, Object>();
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
	
	public ActionForward insertOrUpdateDici(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
	{
		String addOrUpdate=request.getParameter("addOrUpdate");
		// Each array lists the request parameter names to copy into one map; memo appears in all
		// three, and code and name feed both the asset and device maps.
		String[] dicisb= {"roadcode", "linecode", "memo"};

		String[] sbparams={"parentid","code","name","ckzclxid","jzzcid","cj","deptid","memo","inorder","azwz","zt","enabled",
				"sccjid","mph","xh","sbtxztid","csid","jd","wd"};
		String[] ckzc= {"code","name", "parentid", "deptid", "jzzcid", "ckzclxid", "cj",  "memo", "inorder", "azwz", 
				"zt", "enabled", "sccjid", "mph", "xh", "txcsfsid", "txcsxylxid" ,"txgyid", "sbtxztid", "csid", "jd", "wd"};
		
		String oldCode=request.getParameter("oldCode");
		HashMap<String, Object> temp = new HashMap<String, Object>();;
		PrintWriter out = null;
		try
		{
			out = encodehead(request, response);
			
			diCiGlBo bo = new diCiGlBo();
			//判断编号是否重复
			int codeCount=bo.getCodeCount(request.getParameter("code"),addOrUpdate.equals("add")?null:request.getParameter("ckid"));
			if(codeCount > 0)
			{
				temp.put("IsError", true);
				temp.put("Message", "编号重复，请重新输入！");
			}
			else 
			{		
				HashMap<String, Object> ckmap = new DoCommon().requestToMap(request, ckzc);
				HashMap<String, Object> sbmap = new DoCommon().requestToMap(request, sbparams);
				HashMap<String, Object> dicimap = new DoCommon().requestToMap(request, dicisb);
				String tcsj = request.getParameter("tcsj");
				if(!SystemUtil.isNull(tcsj)){
					// The date is stored as a TO_DATE expression string under a "date_" key,
					// expecting yyyy-mm-dd text, with quotes doubled to keep it inside the
					// literal.
					ckmap.put("date_TCSJ", 
							"TO_DATE('" + tcsj.replace("'", "''")+ "', 'yyyy-mm-dd')");
					sbmap.put("date_TCSJ", 
							"TO_DATE('" + tcsj.replace("'", "''")+ "', 'yyyy-mm-dd')");
				}
				String zhtxsj = request.getParameter("zhtxsj");
				if(!SystemUtil.isNull(zhtxsj)){
					ckmap.put("date_ZHTXSJ", 
							"TO_DATE('" + zhtxsj.replace("'", "''")+ "', 'yyyy-mm-dd')");
					sbmap.put("date_ZHTXSJ", 
							"TO_DATE('" + zhtxsj.replace("'", "''")+ "', 'yyyy-mm-dd')");
				}
				// Adds stamp creation time and user from the CurrentUserID cookie; the update
				// branch stamps updatetime and updateuserid instead.
				if(addOrUpdate.equals("add"))
				{
					ckmap.put("date_createtime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					ckmap.put("createuserid", CommUtil.getCookieByName(request , "CurrentUserID"));
					sbmap.put("date_createtime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
					sbmap.put("createuserid", CommUtil.getCookieByName(request , "CurrentUserID"));
					bo.insertOrUpdatedici(ckmap,sbmap,dicimap,addOrUpdate,oldCode);
					temp.put("IsError", false);
					log.info("action-->添加地磁设备成功！");
					temp.put("Message", "添加地磁设备成功！");
				}
				else 
				{
					String id = request.getParameter("ckid");
					// The record must still exist before an update; if another user deleted it,
					// the client is told to refresh.
					List<Object> list=bo.getCkZcByWhere(" where id = ?", Arrays.<Object>asList(id));
					if(list != null && list.size() > 0)
					{	
						ckmap.put("date_updatetime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
						ckmap.put("updateuserid", CommUtil.getCookieByName(request , "CurrentUserID"));
						sbmap.put("date_updatetime", SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss"));
						sbmap.put("updateuserid", CommUtil.getCookieByName(request , "CurrentUserID"));
						// Only the asset map receives the id; the device and diCi maps carry no id
						// key.
						ckmap.put("id", id);
						bo.insertOrUpdatedici(ckmap,sbmap,dicimap, addOrUpdate,oldCode);
						temp.put("IsError", false);
						log.info("action-->修改地磁设备成功！");
						temp.put("Message", "修改地磁设备成功！");
					}
					else
					{
						temp.put("IsError", true);
						log.info("action-->该地磁可能已经被删除，请刷新后查看！");
						temp.put("Message", "该地磁可能已经被删除，请刷新后查看！");
					}
				}
				 
			}
		}catch (Exception e) {
			// Any failure, including one thrown inside insertOrUpdatedici, is reported as IsError
			// true with a generic message.
			e.printStackTrace();
			temp.put("IsError", true);
			log.info("action-->信息保存失败！");
			temp.put("Message", "信息修改失败！");
		}
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	public ActionForward deleteDici(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)
	{
		HashMap<String, Object> temp = new HashMap<String, Object>();
		PrintWriter out = null;
		try {
			out = encodehead(request, response);
			String id = request.getParameter("id");
			diCiGlBo bo = new diCiGlBo();
			// Deletion happens only after the id is found, so a stale row gives the refresh
			// message instead of an error.
			List<Object> list=bo.getCkZcByWhere(" where id=?", Arrays.<Object>asList(id));
			if(list!=null&&list.size()>0)
			{
				bo.deletedici(id);
				temp.put("IsError", false);
				temp.put("Message", "信息删除成功！");
				log.info("action-->信息删除成功！");				
			}
			else
			{
				temp.put("IsError", true);
				log.info("action-->该地磁可能已经被删除，请刷新后查看！");
				temp.put("Message","该地磁可能已经被删除，请刷新后查看！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			temp.put("IsError", true);
			temp.put("Message", "信息删除失败！");
			log.error("action-->信息删除失败！");	
		}
		String jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	
	public ActionForward Export(ActionMapping mapping, ActionForm form, HttpServletRequest request,HttpServletResponse response) {
		// Uses the tree, code and name filters from the page query; jzzcid, deptid and sorting are
		// not applied to the export.
		String wheresql = " where 1=1 ";	
		List<Object> params = new ArrayList<Object>();
		String treesid = request.getParameter("treesid"); 
		if(!SystemUtil.isNull(treesid)){
			wheresql += " and SUBSTR(v_xt.sid,0," + treesid.length()+") = ?";
			params.add(treesid);
		}
		String code = request.getParameter("code");
        if(!SystemUtil.isNull(code)){
        	wheresql +=" and v_xt.code ="+"'"+ code.replace("'", "''") +"'"; 
		 }
        String name = request.getParameter("name");
        if(!SystemUtil.isNull(name)){
        	wheresql +=" and v_xt.name like "+ "'%" +name.replace("'", "''")+"%'";	 
        }
		diCiGlBo bo = new diCiGlBo();
		List<HashMap<String, Object>> list = bo.GetExportData(wheresql, params);	
		String[] fields = {"code","name","deptname","jzzcname","ckzcname","azwz","ccsid","sbzt","zzt", "enable","scname","mph","xh","tcsj","jd","wd","roadcode","linecode","memo"};
		DoExcel doExcel = new DoExcel();
		String exceltemplatepath = request.getSession().getServletContext().getRealPath("95ExcelTemplate");
		String exp_path = request.getSession().getServletContext().getRealPath("excelFile");
	// writeExcel returns the path of the generated file under the excelFile folder, which is then
	// streamed back.
	String downPath = doExcel.writeExcel("地磁", list, fields, 3, exceltemplatepath,exp_path);
		File file = new File(downPath);
		try {
			InputStream fis = new BufferedInputStream(
			new FileInputStream(file));
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			fis.close();
			// 清空response
			response.reset();
			// 设置response的Header
			response.addHeader("Content-Disposition", "attachment; filename="
					+ URLEncoder.encode(file.getName(), "UTF-8"));
			// Content-Length comes from the file size on disk, which matches the number of bytes
			// read into the buffer.
			response.addHeader("Content-Length", "" + file.length());
			OutputStream toClient = new BufferedOutputStream(response.getOutputStream());
			response.setContentType("application/octet-stream");
			toClient.write(buffer);
			toClient.flush();
			toClient.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning null tells Struts the response body has already been written.
		return null;
	}
}
