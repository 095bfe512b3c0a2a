/*
 * Serves Struts actions that read per-station statistics records and answer either with JSON or
 * with a downloaded Excel file. Each query action builds a WHERE string from the jzzcid, timestart
 * and timestop request parameters. Quoted values pass through sqlText and sort names through
 * sqlIdentifier, and the whole string goes to XT_CK_LDSXX_CLSJTJ_Bo. The four display actions
 * print a JSON object on the writer returned by encodehead and close it. Adddata inserts one
 * record, and the three export actions have DoExcel fill a template with one value column and
 * stream the written file as an attachment.
 */
package com.talsanex.sjcj.geomag;

import com.talsanex.busibase.common.bo.PublicBO;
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
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONValue;

public class XT_CK_LDSXX_CLSJTJ_Action extends BaseAction
{

    /**
     * Used only by the three chart actions, to log the message of an IOException before it is put
     * in the JSON reply.
     */
    private final Log log = LogFactory.getLog(this.getClass());

    private final PublicBO pbo = new PublicBO();

    /**
     * 车辆数据通过显示
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward getspeeddata(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
    {
        // Starting from "where 1=1" lets every optional condition begin with " and " whichever
        // parameters are present. With none present the query covers the whole table.
        String wheresql = " where 1=1 ";
        String jsonText = "";
        PrintWriter out = null;
        String jzzcname = request.getParameter("jzzcname");
        String ldsxxid = request.getParameter("jzzcid");// 接站车辆编号
        if (!SystemUtil.isNull(ldsxxid))
        {
            // sqlText doubles each single quote, so a value such as a'b is written as 'a''b' and
            // ends where the literal ends. The isNull check runs first, so sqlText never receives
            // null here.
            wheresql += " and ldsxxid = '" + sqlText(ldsxxid) + "'";
        }
        String timestart = request.getParameter("timestart");
        if (!SystemUtil.isNull(timestart))
        {
            // Both time bounds are inclusive and must be text in the yyyy-mm-dd hh24:mi:ss form
            // that to_date is given. Unlike the other actions, this one compares an unqualified
            // updatetime column.
            wheresql += " and updatetime >=" + "to_date( '" + sqlText(timestart)
                + "','yyyy-mm-dd hh24:mi:ss')";
        }
        String timestop = request.getParameter("timestop");
        if (!SystemUtil.isNull(timestop))
        {
            wheresql += " and updatetime <=" + "to_date( '" + sqlText(timestop)
                + "','yyyy-mm-dd hh24:mi:ss')";
        }
        try
        {
            // The writer is obtained inside the try before any query runs, and the same writer
            // later prints both the success and the error reply.
            out = encodehead(request, response);
            XT_CK_LDSXX_CLSJTJ_Bo bo = new XT_CK_LDSXX_CLSJTJ_Bo();
            // Here getCount receives only the filter conditions, because ORDER BY is appended
            // after it. The other display actions append ORDER BY before counting.
            int totalcount = bo.getCount(wheresql);
            // 获取展示开始和结束条目
            int beginpage = 0;
            int endpage = 0;
            if (totalcount > 0)
            {
                // A missing or non-numeric page or pagesize throws here, and the catch below answers
                // it as an error.
                int simpage = Integer.parseInt(request.getParameter("page"));
                int pagesize = Integer.parseInt(request.getParameter("pagesize"));
                simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
                if (simpage * pagesize > totalcount)
                {
                    beginpage = (simpage - 1) * pagesize;
                    endpage = totalcount;
                }
                else
                {
                    beginpage = (simpage - 1) * pagesize;
                    endpage = simpage * pagesize;
                }
            }
            // sqlIdentifier keeps only letters, digits, underscore and dot, so "updatetime desc"
            // becomes "updatetimedesc". A missing sortname or sortorder makes sqlIdentifier return
            // null, and string concatenation then writes the word null into the clause.
            wheresql += " order by " + sqlIdentifier(request.getParameter("sortname")) + " "
                + sqlIdentifier(request.getParameter("sortorder"));

            // The ordered string is what decides which row comes first, and only that first row is
            // kept below.
            List<Object> list = bo.getspeeddata(wheresql);
            // Only the first row is sent back, with the jzzcname request parameter added to it. An
            // empty result throws here, and the catch below answers IsError true with the message.
            HashMap map = (HashMap)list.get(0);
            map.put("jzzcname", jzzcname);
            list.clear();
            list.add(map);
            // The reply is an object with a single key, Rows, holding a one-element list; no
            // IsError key is set on success.
            HashMap temp = new HashMap();
            temp.put("Rows", list);
            jsonText = JSONValue.toJSONString(temp);
        }
        catch (Exception e)
        {
            // Any exception, including a failed parse or an empty result, lands here. The reply
            // then carries IsError true and the exception's message, which JSONValue writes as
            // null when the message is null.
            e.printStackTrace();
            HashMap temp = new HashMap();
            temp.put("IsError", true);
            temp.put("Message", e.getMessage());
            jsonText = JSONValue.toJSONString(temp);
        }
        // Printing and closing sit outside the try, so the same two steps finish both the success
        // and the error path.
        out.print(jsonText);
        out.close();
        // Returning null tells Struts not to forward, since the response body has already been
        // written.
        return null;

    }

    /**
     * 车辆数据通过显示
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward getspeedTJTdata(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
    {
        String wheresql = " where 1=1 ";
        // The jzzcid parameter fills the ldsxxid condition, as in every action of this class.
        String ldsxxid = request.getParameter("jzzcid");

        if (!SystemUtil.isNull(ldsxxid))
        {
            wheresql += " and ldsxxid = '" + sqlText(ldsxxid) + "'";
        }
        String timestart = request.getParameter("timestart");
        if (!SystemUtil.isNull(timestart))
        {
            // Here the column is qualified with the table name XT_CK_LDSXX_CLSJTJ, as in the
            // remaining actions.
            wheresql += " and XT_CK_LDSXX_CLSJTJ.updatetime >=" + "to_date( '" + sqlText(timestart)
                + "','yyyy-mm-dd hh24:mi:ss')";
        }
        String timestop = request.getParameter("timestop");
        if (!SystemUtil.isNull(timestop))
        {
            wheresql += " and XT_CK_LDSXX_CLSJTJ.updatetime <=" + "to_date( '" + sqlText(timestop)
                + "','yyyy-mm-dd hh24:mi:ss')";
        }
        // ORDER BY is appended before getCount is called, so the count and the data query receive
        // the same complete string.
        wheresql += " order by " + sqlIdentifier(request.getParameter("sortname")) + " "
            + sqlIdentifier(request.getParameter("sortorder"));
        XT_CK_LDSXX_CLSJTJ_Bo bo = new XT_CK_LDSXX_CLSJTJ_Bo();
        HashMap temp = new HashMap();
        PrintWriter out = null;
        try
        {
            out = encodehead(request, response);
            // A missing or non-numeric page or pagesize throws NumberFormatException below, and
            // the IOException catch does not handle it, so it leaves the method.
            int totalcount = bo.getCount(wheresql);
            // 获取展示开始和结束条目
            int beginpage = 0;
            int endpage = 0;
            if (totalcount > 0)
            {
                int simpage = Integer.parseInt(request.getParameter("page"));
                int pagesize = Integer.parseInt(request.getParameter("pagesize"));
                simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
                if (simpage * pagesize > totalcount)
                {
                    beginpage = (simpage - 1) * pagesize;
                    endpage = totalcount;
                }
                else
                {
                    beginpage = (simpage - 1) * pagesize;
                    endpage = simpage * pagesize;
                }
            }
            // The Bo returns one map or null. A null map is answered with IsError true and a fixed
            // message saying that no data matched the conditions.
            HashMap<String, Object> map = bo.getspeedTJTdata(wheresql);
         
            if (map != null)
            {
                // The success reply always has three keys: IsError false, Data holding the map,
                // and an empty Message.
                temp.put("IsError", false);
                temp.put("Data", map);
                temp.put("Message", "");
            }
            else
            {
                temp.put("IsError", true);
                temp.put("Message", "没有满足条件的违法数据，请重新选择条件！");
            }

        }
        catch (IOException e)
        {
            // Only IOException is turned into an error reply here. It keeps whatever keys were
            // already put in temp and overwrites IsError and Message.
            e.printStackTrace();
            temp.put("IsError", true);
            log.info("action-->" + e.getMessage());
            temp.put("Message", e.getMessage());
        }

        // Serialising after the try lets the success, the no-data and the IOException paths share
        // one print-and-close sequence.
        String jsonText = JSONValue.toJSONString(temp);
        out.print(jsonText);
        out.close();
        return null;

    }

    /**
     * 车辆数据通过显示
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward gettimedata(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
    {
        String wheresql = " where 1=1 ";
        // The filter is built exactly as in getspeedTJTdata. Only the Bo method called below
        // differs.
        String ldsxxid = request.getParameter("jzzcid");

        if (!SystemUtil.isNull(ldsxxid))
        {
            wheresql += " and ldsxxid = '" + sqlText(ldsxxid) + "'";
        }
        String timestart = request.getParameter("timestart");
        if (!SystemUtil.isNull(timestart))
        {
            wheresql += " and XT_CK_LDSXX_CLSJTJ.updatetime >=" + "to_date( '" + sqlText(timestart)
                + "','yyyy-mm-dd hh24:mi:ss')";
        }
        String timestop = request.getParameter("timestop");
        if (!SystemUtil.isNull(timestop))
        {
            wheresql += " and XT_CK_LDSXX_CLSJTJ.updatetime <=" + "to_date( '" + sqlText(timestop)
                + "','yyyy-mm-dd hh24:mi:ss')";
        }
        wheresql += " order by " + sqlIdentifier(request.getParameter("sortname")) + " "
            + sqlIdentifier(request.getParameter("sortorder"));
        XT_CK_LDSXX_CLSJTJ_Bo bo = new XT_CK_LDSXX_CLSJTJ_Bo();
        HashMap temp = new HashMap();
        PrintWriter out = null;
        try
        {
            out = encodehead(request, response);
            // The count is taken on the ordered string, and a page parse failure leaves the
            // method, because only IOException is caught.
            int totalcount = bo.getCount(wheresql);
            // 获取展示开始和结束条目
            int beginpage = 0;
            int endpage = 0;
            if (totalcount > 0)
            {
                int simpage = Integer.parseInt(request.getParameter("page"));
                int pagesize = Integer.parseInt(request.getParameter("pagesize"));
                simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
                if (simpage * pagesize > totalcount)
                {
                    beginpage = (simpage - 1) * pagesize;
                    endpage = totalcount;
                }
                else
                {
                    beginpage = (simpage - 1) * pagesize;
                    endpage = simpage * pagesize;
                }
            }
            // gettimeTJTdata answers from the same filter. A null result takes the same fixed
            // no-data message as the other chart actions.
            HashMap<String, Object> map = bo.gettimeTJTdata(wheresql);


            if (map != null)
            {
                temp.put("IsError", false);
                temp.put("Data", map);
                temp.put("Message", "");
            }
            else
            {
                temp.put("IsError", true);
                temp.put("Message", "没有满足条件的违法数据，请重新选择条件！");
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
            temp.put("IsError", true);
            log.info("action-->" + e.getMessage());
            temp.put("Message", e.getMessage());
        }

        // All three outcomes share this single print-and-close sequence.
        String jsonText = JSONValue.toJSONString(temp);
        out.print(jsonText);
        out.close();
        return null;

    }

    /**
     * 车辆数据通过显示
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward getclldata(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
    {
        String wheresql = " where 1=1 ";
        // The filter is again the same as in getspeedTJTdata and gettimedata, so a change to one
        // condition must be repeated in every action.
        String ldsxxid = request.getParameter("jzzcid");

        if (!SystemUtil.isNull(ldsxxid))
        {
            wheresql += " and ldsxxid = '" + sqlText(ldsxxid) + "'";
        }
        String timestart = request.getParameter("timestart");
        if (!SystemUtil.isNull(timestart))
        {
            wheresql += " and XT_CK_LDSXX_CLSJTJ.updatetime >=" + "to_date( '" + sqlText(timestart)
                + "','yyyy-mm-dd hh24:mi:ss')";
        }
        String timestop = request.getParameter("timestop");
        if (!SystemUtil.isNull(timestop))
        {
            wheresql += " and XT_CK_LDSXX_CLSJTJ.updatetime <=" + "to_date( '" + sqlText(timestop)
                + "','yyyy-mm-dd hh24:mi:ss')";
        }
        wheresql += " order by " + sqlIdentifier(request.getParameter("sortname")) + " "
            + sqlIdentifier(request.getParameter("sortorder"));
        XT_CK_LDSXX_CLSJTJ_Bo bo = new XT_CK_LDSXX_CLSJTJ_Bo();
        HashMap temp = new HashMap();
        PrintWriter out = null;
        try
        {
            out = encodehead(request, response);
            // getCount receives the string that already ends in ORDER BY, as in the other two
            // chart actions.
            int totalcount = bo.getCount(wheresql);
            // 获取展示开始和结束条目
            int beginpage = 0;
            int endpage = 0;
            if (totalcount > 0)
            {
                int simpage = Integer.parseInt(request.getParameter("page"));
                int pagesize = Integer.parseInt(request.getParameter("pagesize"));
                simpage = dataBaseService.checkPage(totalcount, pagesize, simpage);
                if (simpage * pagesize > totalcount)
                {
                    beginpage = (simpage - 1) * pagesize;
                    endpage = totalcount;
                }
                else
                {
                    beginpage = (simpage - 1) * pagesize;
                    endpage = simpage * pagesize;
                }
            }
            // Data here comes from getcllTJTdata. The reply shape is the same IsError, Data and
            // Message triple.
            HashMap<String, Object> map = bo.getcllTJTdata(wheresql);
         
            if (map != null)
            {
                temp.put("IsError", false);
                temp.put("Data", map);
                temp.put("Message", "");
            }
            else
            {
                temp.put("IsError", true);
                temp.put("Message", "没有满足条件的违法数据，请重新选择条件！");
            }

        }
        catch (IOException e)
        {
            // Only IOException is mapped to IsError true, and its message is also logged through
            // the class log.
            e.printStackTrace();
            temp.put("IsError", true);
            log.info("action-->" + e.getMessage());
            temp.put("Message", e.getMessage());
        }

        // The JSON is built after the try, so the error and the no-data replies are printed the
        // same way as success.
        String jsonText = JSONValue.toJSONString(temp);
        out.print(jsonText);
        out.close();
        return null;

    }

    /**
     * Inserts one record built from the ldsxxid, pjcs, pjzysj and cll request parameters and
     * writes no response body. Any failure propagates, because the method declares throws
     * Exception.
     */
    public ActionForward Adddata(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception
    {
        response.getWriter();
        Map<String, String[]> params = request.getParameterMap();
        // Each value is the first element of that parameter's array. When a parameter is absent,
        // get returns null and the indexing throws NullPointerException.
        String pjcs = params.get("pjcs")[0];
        String ldsxxid = params.get("ldsxxid")[0];
        String pjzysj = params.get("pjzysj")[0];
        String cll = params.get("cll")[0];
        XT_CK_LDSXX_CLSJTJ_Bo bo = new XT_CK_LDSXX_CLSJTJ_Bo();
        // The Bo receives ldsxxid first, then pjcs, pjzysj and cll, which is not the order the
        // parameters were read in.
        bo.insert(ldsxxid, pjcs, pjzysj, cll);
        return null;
    }

    /**
     * 车辆数据通过导出
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward cllExport(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
    {
        String wheresql = " where 1=1 ";

        // Export filters are built the same way as the display filters, so the downloaded rows
        // match what the charts query for the same parameters.
        String ldsxxid = request.getParameter("jzzcid");// 接站车辆编号
        if (!SystemUtil.isNull(ldsxxid))
        {
            wheresql += " and ldsxxid = '" + sqlText(ldsxxid) + "'";
        }
        String timestart = request.getParameter("timestart");
        if (!SystemUtil.isNull(timestart))
        {
            wheresql += " and XT_CK_LDSXX_CLSJTJ.updatetime >=" + "to_date( '" + sqlText(timestart)
                + "','yyyy-mm-dd hh24:mi:ss')";
        }
        String timestop = request.getParameter("timestop");
        if (!SystemUtil.isNull(timestop))
        {
            wheresql += " and XT_CK_LDSXX_CLSJTJ.updatetime <=" + "to_date( '" + sqlText(timestop)
                + "','yyyy-mm-dd hh24:mi:ss')";
        }
        // Export order is fixed to ascending updatetime, and the sortname and sortorder parameters
        // are ignored.
        wheresql += " order by updatetime asc ";
        XT_CK_LDSXX_CLSJTJ_Bo bo = new XT_CK_LDSXX_CLSJTJ_Bo();
        // GetExportData returns each row as a map, and the fields array picks the keys written to
        // the sheet, in column order.
        List<HashMap<String, Object>> list = bo.GetExportData(wheresql);
        // This export writes the cll column between jzzcname and updatetime. speedExport and
        // timeExport differ only in that middle key and the sheet title.
        String[] fields = new String[] {"jzzcname","cll", "updatetime"};
        DoExcel excel = new DoExcel();
        // 读取excel模板文件和excel导出目录
        String exceltemplatepath = request.getSession().getServletContext().getRealPath(
            "95ExcelTemplate");
        String exp_path = request.getSession().getServletContext().getRealPath(
            "excelFile");
        // writeExcel is given the sheet title (vehicle flow here), the rows, the field keys, the
        // template directory and the output directory. It returns the path of the file it wrote,
        // which is both read back and used as the download name.
        String downPath = excel.writeExcel(
            "车流量",
            list,
            fields,
            3,
            exceltemplatepath,
            exp_path);
        File file = new File(downPath);
        try
        {
            InputStream fis = new BufferedInputStream(new FileInputStream(file));
            // The buffer is sized from available() and filled by a single read, and the input is
            // closed before the response is touched. A read failure therefore reaches the catch
            // before any header is set.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            // 客户端浏览器获取的文件名要和服务器上写的文件名一致(除编码问题外)
            response.reset();
            // URLEncoder encodes the file name as UTF-8 with form encoding, so a space in the name
            // becomes a plus sign in the header.
            response.addHeader("Content-Disposition", "attachment; filename="
                + URLEncoder.encode(file.getName(), "UTF-8"));
            // Content-Length is taken from the file on disk, the same file whose bytes are written
            // below.
            response.addHeader("Content-Length", "" + file.length());
            OutputStream toClient = new BufferedOutputStream(response.getOutputStream());
            response.setContentType("application/octet-stream");
            toClient.write(buffer);
            toClient.flush();
            toClient.close();
        }
        catch (Exception e)
        {
            // A failure here is only printed. No error reply is written, and the client receives
            // whatever part of the response was already sent.
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 车辆数据通过导出
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward speedExport(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
    {
        String wheresql = " where 1=1 ";

        // Same filter as cllExport. The ldsxxid condition comes from the jzzcid parameter.
        String ldsxxid = request.getParameter("jzzcid");// 接站车辆编号
        if (!SystemUtil.isNull(ldsxxid))
        {
            wheresql += " and ldsxxid = '" + sqlText(ldsxxid) + "'";
        }
        String timestart = request.getParameter("timestart");
        if (!SystemUtil.isNull(timestart))
        {
            wheresql += " and XT_CK_LDSXX_CLSJTJ.updatetime >=" + "to_date( '" + sqlText(timestart)
                + "','yyyy-mm-dd hh24:mi:ss')";
        }
        String timestop = request.getParameter("timestop");
        if (!SystemUtil.isNull(timestop))
        {
            wheresql += " and XT_CK_LDSXX_CLSJTJ.updatetime <=" + "to_date( '" + sqlText(timestop)
                + "','yyyy-mm-dd hh24:mi:ss')";
        }
        // Rows are exported in ascending updatetime order, whatever sort the display used.
        wheresql += " order by updatetime asc ";
        XT_CK_LDSXX_CLSJTJ_Bo bo = new XT_CK_LDSXX_CLSJTJ_Bo();
        List<HashMap<String, Object>> list = bo.GetExportData(wheresql);
        // The middle column holds pjcs, written under the sheet title for speed.
        String[] fields = new String[] {"jzzcname","pjcs", "updatetime"};
        DoExcel excel = new DoExcel();
        // 读取excel模板文件和excel导出目录
        String exceltemplatepath = request.getSession().getServletContext().getRealPath(
            "95ExcelTemplate");
        String exp_path = request.getSession().getServletContext().getRealPath(
            "excelFile");
        // writeExcel returns the path of the generated file in the excelFile directory, and the
        // download name below is taken from that path.
        String downPath = excel.writeExcel(
            "车速",
            list,
            fields,
            3,
            exceltemplatepath,
            exp_path);
        File file = new File(downPath);
        try
        {
            // The whole file is read into memory and the input is closed before the response is
            // reset.
            InputStream fis = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            // 客户端浏览器获取的文件名要和服务器上写的文件名一致(除编码问题外)
            response.reset();
            // The attachment name is the generated file's own name, URL-encoded as UTF-8.
            response.addHeader("Content-Disposition", "attachment; filename="
                + URLEncoder.encode(file.getName(), "UTF-8"));
            response.addHeader("Content-Length", "" + file.length());
            OutputStream toClient = new BufferedOutputStream(response.getOutputStream());
            response.setContentType("application/octet-stream");
            toClient.write(buffer);
            toClient.flush();
            toClient.close();
        }
        catch (Exception e)
        {
            // Errors are only printed, and no message reaches the client.
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 车辆数据通过导出
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward timeExport(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
    {
        String wheresql = " where 1=1 ";

        // Same filter construction as the other two exports.
        String ldsxxid = request.getParameter("jzzcid");// 接站车辆编号
        if (!SystemUtil.isNull(ldsxxid))
        {
            wheresql += " and ldsxxid = '" + sqlText(ldsxxid) + "'";
        }
        String timestart = request.getParameter("timestart");
        if (!SystemUtil.isNull(timestart))
        {
            wheresql += " and XT_CK_LDSXX_CLSJTJ.updatetime >=" + "to_date( '" + sqlText(timestart)
                + "','yyyy-mm-dd hh24:mi:ss')";
        }
        String timestop = request.getParameter("timestop");
        if (!SystemUtil.isNull(timestop))
        {
            wheresql += " and XT_CK_LDSXX_CLSJTJ.updatetime <=" + "to_date( '" + sqlText(timestop)
                + "','yyyy-mm-dd hh24:mi:ss')";
        }
        // The ascending updatetime order is fixed here as well.
        wheresql += " order by updatetime asc ";
        XT_CK_LDSXX_CLSJTJ_Bo bo = new XT_CK_LDSXX_CLSJTJ_Bo();
        List<HashMap<String, Object>> list = bo.GetExportData(wheresql);
        // The middle column holds pjzysj, written under the sheet title for occupancy time.
        String[] fields = new String[] {"jzzcname","pjzysj", "updatetime"};
        DoExcel excel = new DoExcel();
        // 读取excel模板文件和excel导出目录
        String exceltemplatepath = request.getSession().getServletContext().getRealPath(
            "95ExcelTemplate");
        String exp_path = request.getSession().getServletContext().getRealPath(
            "excelFile");
        // Only the title and the middle field key differ from cllExport and speedExport. The
        // template and output directories are the same.
        String downPath = excel.writeExcel(
            "占用时间",
            list,
            fields,
            3,
            exceltemplatepath,
            exp_path);
        File file = new File(downPath);
        try
        {
            // The file bytes are read in full before any header is set, so a failure here leaves
            // the response untouched.
            InputStream fis = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            // 客户端浏览器获取的文件名要和服务器上写的文件名一致(除编码问题外)
            response.reset();
            // The same header sequence as the other exports: reset, attachment name, length, then
            // the octet-stream body.
            response.addHeader("Content-Disposition", "attachment; filename="
                + URLEncoder.encode(file.getName(), "UTF-8"));
            response.addHeader("Content-Length", "" + file.length());
            OutputStream toClient = new BufferedOutputStream(response.getOutputStream());
            response.setContentType("application/octet-stream");
            toClient.write(buffer);
            toClient.flush();
            toClient.close();
        }
        catch (Exception e)
        {
            // As in the other exports, failures are only printed to the console.
            e.printStackTrace();
        }
        return null;

    }

    // 转义SQL字符串字面量中的单引号
    private static String sqlText(String value)
    {
        // Doubles every single quote, for example a'b becomes a''b, and returns null for null
        // input. Callers only pass values that passed the isNull check.
        return value == null ? null : value.replace("'", "''");
    }

    // 排序字段和排序方向只保留字母、数字、下划线和点
    private static String sqlIdentifier(String value)
    {
        // Removes every character that is not a letter, digit, underscore or dot; in Java, \w
        // without flags matches only ASCII word characters. For example, "t.updatetime" is kept as
        // is and "updatetime desc" becomes "updatetimedesc". A null value returns null.
        return value == null ? null : value.replaceAll("[^\\w.]", "");
    }

}
