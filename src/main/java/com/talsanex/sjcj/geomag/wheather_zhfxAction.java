/*
 * Serves weather data as Struts actions that write straight to the response and return null, so no
 * forward follows. queryCkzclist sends the station list as JSON. getstationdata and Export both
 * build the same filter from the request parameters deviceid, timestart and timestop.
 * getstationdata also applies a requested sort and returns the wheather_zhfxBo chart data wrapped
 * in IsError, Data and Message. Export instead orders by collection time and streams an Excel file
 * written by DoExcel.
 */
package com.talsanex.sjcj.geomag;

import com.talsanex.common.BaseAction;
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
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONValue;

public class wheather_zhfxAction extends BaseAction {
	public ActionForward queryCkzclist(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		wheather_zhfxBo bo=new wheather_zhfxBo();
		PrintWriter out = null;
		String jsontext="";
		try {
			out = this.encodehead(request, response);
			// An empty string adds no filter to the station query. With no rows the body is an
			// empty string, not "[]".
			List<HashMap<String, Object>> list = bo.getCkZcTreeList("");
			if(list!=null&&list.size()>0){
				jsontext=JSONValue.toJSONString(list);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.print(jsontext);
		out.close();
		return null;
	}
	public ActionForward getstationdata(ActionMapping mapping,
				ActionForm form, HttpServletRequest request,
				HttpServletResponse response) {
		// " where 1=1 " lets each optional filter be added with " and" whether or not an earlier
		// filter was present.
		String wheresql = " where 1=1 ";
		String jsonText = "";

		String deviceid = request.getParameter("deviceid");
		if (!SystemUtil.isNull(deviceid)) {
			// Doubling single quotes keeps the value inside its literal, for example a'b is sent
			// as 'a''b'.
			wheresql += " and deviceid = '" + deviceid.replace("'", "''") + "'";
		}
		
		String timestart = request.getParameter("timestart");
		if (!SystemUtil.isNull(timestart)) {
			// timestart must match the pattern 'yyyy-mm-dd hh24:mi:ss' or to_date fails. Both time
			// bounds are inclusive.
			wheresql += " and collectime >=to_date( '"+timestart.replace("'", "''")+"','yyyy-mm-dd hh24:mi:ss')";
		}
		
		String timestop = request.getParameter("timestop");
		if (!SystemUtil.isNull(timestop)) {
			wheresql += " and collectime <=to_date( '"+timestop.replace("'", "''")+"','yyyy-mm-dd hh24:mi:ss')";
		}
		
		// only plain column names and asc/desc may reach the order by clause
		String sortname = request.getParameter("sortname");
		if (sortname == null || !sortname.matches("[A-Za-z0-9_.]+")) {
			sortname = "collectime";
		}
		// Any value other than "desc", in any letter case and including a missing value, gives
		// ascending order.
		String sortorder = "desc".equalsIgnoreCase(request.getParameter("sortorder")) ? "desc" : "asc";
		// The order by becomes part of wheresql, so the count query receives it as well as the
		// data query.
		wheresql = wheresql + " order by " + sortname + " " + sortorder;
		wheather_zhfxBo bo=new wheather_zhfxBo();
		HashMap temp = new HashMap();
		PrintWriter out = null;
		try {

			out = this.encodehead(request, response);
			int totalcount = bo.getCount(wheresql);
			if (totalcount > 0) {
				// page and pagesize are parsed only when rows exist. A missing or non-numeric
				// value throws NumberFormatException, which the IOException handler below does not
				// catch.
				int simpage = Integer.parseInt(request.getParameter("page"));
				int pagesize = Integer.parseInt(request.getParameter("pagesize"));
				simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
				int beginpage = 0;
				int endpage = 0;
				// The bounds are clipped on the last page. With totalcount 25 and pagesize 10,
				// page 3 gives 20 to 25, while page 2 gives 10 to 20.
				if ((simpage * pagesize) > totalcount) {
					beginpage = ((simpage - 1) * pagesize);
					endpage = totalcount;

				} else {
					beginpage = ((simpage - 1) * pagesize);
					endpage = simpage * pagesize;
				}
			}
			// When no rows match, the returned map is empty and is sent as Data.
			HashMap<String, Object> map = bo.getwheatherTJTdata(wheresql);
			if (map != null) {
				temp.put("IsError", false);
				temp.put("Data", map);
				temp.put("Message", "");	
			} else {
				temp.put("IsError", true);
				temp.put("Message", "没有满足条件的违法数据，请重新选择条件！");
			}
		} catch (IOException e) {
			e.printStackTrace();
			temp.put("IsError", true);
			log.info("action-->" + e.getMessage());
			temp.put("Message", e.getMessage());
		}

		// The response body is a JSON object holding IsError, Message and, when there is no error,
		// Data.
		jsonText = JSONValue.toJSONString(temp);
		out.print(jsonText);
		out.close();
		return null;
	}
	/**
	 * 报表的导出
	 */
	public ActionForward Export(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String wheresql = " where 1=1 ";
		String jsonText = "";
		String deviceid = request.getParameter("deviceid");
		if (!SystemUtil.isNull(deviceid)) {
			wheresql += " and deviceid = '" + deviceid.replace("'", "''") + "'";
		}
		
		String timestart = request.getParameter("timestart");
		if (!SystemUtil.isNull(timestart)) {
			wheresql += " and collectime >=to_date( '"+timestart.replace("'", "''")+"','yyyy-mm-dd hh24:mi:ss')";
		}
		
		String timestop = request.getParameter("timestop");
		if (!SystemUtil.isNull(timestop)) {
			wheresql += " and collectime <=to_date( '"+timestop.replace("'", "''")+"','yyyy-mm-dd hh24:mi:ss')";
		}
		
		// Export ignores sortname and sortorder and always lists rows in ascending collection
		// time.
		wheresql+=" order by collectime asc ";
		wheather_zhfxBo bo=new wheather_zhfxBo();
		List<HashMap<String, Object>> list = bo.GetExportData(wheresql);

		// The order of these keys sets the column order. Each key must match a column of the qx.*
		// rows or the joined station name.
		String fields[] = new String[] { "name","temperature","humidity", "precipitation","pressure","windspeed", "visibility", "waterthick",  "icethick", "snowthicj","road_wd","collectime"};
		DoExcel excel = new DoExcel();
		// The template and output folders are resolved under the web application's root.
		// writeExcel returns the path of the file it created.
		String exceltemplatepath = request.getSession().getServletContext().getRealPath("95ExcelTemplate");
		String exp_path = request.getSession().getServletContext().getRealPath("excelFile");
		String downPath = excel.writeExcel("气象信息统计", list, fields, 3, exceltemplatepath, exp_path);
		//下载文件
		File file = new File(downPath);
		try {
		    InputStream fis = new BufferedInputStream(new FileInputStream(file));
  	       byte[] buffer = new byte[fis.available()];
  	       fis.read(buffer);
  	       fis.close();
  	       // reset clears any headers or buffered output set earlier, so that only the download
  	       // headers and the file bytes reach the client.
  	       response.reset();
  	      //强制下载excel文件指定的名字和类型  
  	       response.addHeader("Content-Disposition", "attachment; filename="+URLEncoder.encode(file.getName(), "UTF-8"));
  	       response.addHeader("Content-Length", ""+file.length());
  	       OutputStream toClient = new BufferedOutputStream(response.getOutputStream());
  	       response.setContentType("application/octet-stream");
  	       toClient.write(buffer);
  	       toClient.flush();
  	       toClient.close();
  	        
  		} catch (Exception e) { 
  			e.printStackTrace();  
  		}
		
		return null;
	}
}
