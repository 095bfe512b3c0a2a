/*
 * Struts action methods that read request parameters, call a WebGisBo, and write the result as
 * JSON straight to the response writer from encodehead, returning a null forward. The list lookups
 * either write the bare list or wrap it in a map with IsError always false, Data and an empty
 * Message. The save handlers first delete the stored points for an id, then parse a "-"-separated
 * list of "lng,lat" pairs, update the record with the first pair and store all pairs as one
 * string. The delete and save handlers reply with a single status string, and queryGuoCheList
 * builds a filtered, sorted and paged query.
 */
package com.talsanex.jtll.webgis;

import com.talsanex.common.BaseAction;
import com.talsanex.common.utils.SystemUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONValue;

public class WebGisAction extends BaseAction {
	/**
	 * Created once per action instance and used by every handler except updateaddress, which makes
	 * its own WebGisBo.
	 */
	WebGisBo	webgis_bo	= new WebGisBo();

	public ActionForward getGisLayerData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		List list = webgis_bo.getLayer();
		PrintWriter out = null;
		// The list is serialised to a JSON array before the writer is obtained, so an exception
		// from the lookup or serialisation leaves the response untouched.
		String jsonText = JSONValue.toJSONString(list);
		try {
			out = this.encodehead(request, response);
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		// Returning null tells Struts the response is already written, so no forward is followed.
		return null;
	}

	/**
	 * 获取管辖区域数据
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getArea(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		List list = webgis_bo.getArea();
		PrintWriter out = null;
		String jsonText = JSONValue.toJSONString(list);
		try {
			out = this.encodehead(request, response);
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * 获取JZZC类型
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getJZZCLX(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		List list = webgis_bo.getJZZCLX();
		PrintWriter out = null;
		String jsonText = JSONValue.toJSONString(list);
		try {
			out = this.encodehead(request, response);
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * 根据指定layerid获取gis数据
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getGisData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		List list = null;
		// A missing parameter becomes "" so the lookup always gets non-null strings.
		String layerid = request.getParameter("layerid") == null ? "" : request
				.getParameter("layerid");
		String id = request.getParameter("id") == null ? "" : request.getParameter("id");
		String type = request.getParameter("type") == null ? "" : request
				.getParameter("type");
		list = webgis_bo.getGisData(layerid, id, type);

		// Lookup failures are not reported through IsError; any exception from getGisData leaves
		// the method instead, since it declares throws Exception.
		HashMap temp = new HashMap();
		temp.put("IsError", false);
		temp.put("Data", list);
		temp.put("Message", "");

		PrintWriter out = null;
		String jsonText = JSONValue.toJSONString(temp);
		try {
			out = this.encodehead(request, response);
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		out.print(jsonText);
		out.close();

		return null;
	}

	/**
	 * Same flow and response shape as getGisData, but the rows come from getGisData_Test.
	 */
	public ActionForward getGisData_Test(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		List list = null;
		String layerid = request.getParameter("layerid") == null ? "" : request
				.getParameter("layerid");
		String id = request.getParameter("id") == null ? "" : request.getParameter("id");
		String type = request.getParameter("type") == null ? "" : request
				.getParameter("type");
		list = webgis_bo.getGisData_Test(layerid, id, type);

		HashMap temp = new HashMap();
		temp.put("IsError", false);
		temp.put("Data", list);
		temp.put("Message", "");

		PrintWriter out = null;
		String jsonText = JSONValue.toJSONString(temp);
		try {
			out = this.encodehead(request, response);
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		out.print(jsonText);
		out.close();

		return null;
	}

	/**
	 * 根据关键字查询
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getGisDataByFlag(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The list starts empty, so flag "index", a missing flag or any unmatched value returns
		// "Data":[].
		List list = new ArrayList();
		String flag = request.getParameter("flag") == null ? "" : request
				.getParameter("flag");

		if (!flag.equals("index")) {
			if (flag.equals("LdsxxGJ")) {
				list = webgis_bo.getLdsxxGJData();
			} else if (flag.equals("AreaGJ")) {
				list = webgis_bo.getAreaGJData();
			} else if (flag.equals("Ldsxxydzt")) {
				list = webgis_bo.getLdsxxYDZTData();
			}else if (flag.equals("hldzt")) {
				list = webgis_bo.getHLDZTData();
			}
		}
		HashMap temp = new HashMap();
		temp.put("IsError", false);
		temp.put("Data", list);
		temp.put("Message", "");

		PrintWriter out = null;
		String jsonText = JSONValue.toJSONString(temp);
		try {
			out = this.encodehead(request, response);
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * 保存绘制轨迹坐标
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveGJPoints(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String result = "";
		String arraystr = request.getParameter("points");
		String id = request.getParameter("id");
		String pointsStr = "";
		// The id is checked first; without it nothing is deleted or saved.
		if (id == null || id.equals("")) {
			result = "获取节点失败";
		} else if (!arraystr.equals("")) {
			// For example, "116.3,39.9-116.4,39.8" gives two entries; a points value of only "-"
			// gives an empty array and reaches the "empty path" branch below.
			String[] array = arraystr.split("-");
			if (array != null && array.length > 0) {
				try {
					// 更新之前先删除为通过的节点
					Boolean flag = webgis_bo.deleteLJPoints(id);
					if (flag) {
						// 生成节点字符串
						for (int i = 0; i < array.length; i++) {
							String tempstr = array[i].trim();
							// Entries without a comma or a second value are skipped and add nothing
							// to the point list.
							if (tempstr.contains(",")) {
								String[] jwdarray = tempstr.split(",");
								if (jwdarray != null && jwdarray.length > 1) {
									String jd = jwdarray[0];
									String wd = jwdarray[1];
									// Only the first valid pair is passed to UpdateGisInfo_JZZC.
									// Later pairs are only appended to the string.
									if (pointsStr.equals("")) {
										webgis_bo.UpdateGisInfo_JZZC(jd, wd, id);
										pointsStr = "{\"lng\":" + jd + "" + ",lat:" + wd + "}";
									} else {
										// Tracing "1,2-3,4" gives {"lng":1,lat:2},{"lng":3,lat:4};
										// the lng key is quoted and the lat key is not.
										pointsStr = pointsStr + ",{\"lng\":" + jd
												+ ",lat:" + wd + "}";
									}
								}
							}
						}
						// If no entry held a comma, pointsStr is still "" here and "[]" is saved.
						pointsStr = "[" + pointsStr + "]";
						// 保存节点
						webgis_bo.saveOnePoint_pointsStr(pointsStr, "1", id);// 状态为通过
					}
					result = flag ? "保存路径成功" : "保存失败";
				} catch (Exception e) {
					result = "保存失败";
				}
			} else {
				result = "获取路径为空,保存失败";
			}
		} else {
			result = "获取路径为空,保存失败";
		}

		PrintWriter out = null;
		// The status text is serialised as a quoted, escaped JSON string, not an object.
		String jsonText = JSONValue.toJSONString(result);
		try {
			out = this.encodehead(request, response);
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * 删除绘制轨迹坐标（未通过）
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteGJPoints(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String result = "";
		String id = request.getParameter("id");
		// A missing id only sets the message; the delete still runs. A true result overwrites the
		// message, while the else-if below fills in failure text only when no message was set.
		if (id == null || id.equals("")) {
			result = "获取节点失败";
		}
		// 删除未通过的节点
		Boolean flag = webgis_bo.deleteLJPoints(id);
		if (flag) {
			result = "删除路径成功";
		} else if (result.equals("")) {
			result = "删除路径失败";
		}
		PrintWriter out = null;
		String jsonText = JSONValue.toJSONString(result);
		try {
			out = this.encodehead(request, response);
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * 保存绘制轨迹坐标(管辖区域)
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveGJPoints_Area(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String result = "";
		String arraystr = request.getParameter("points");
		String id = request.getParameter("id");
		String pointsStr = "";
		if (id == null || id.equals("")) {
			result = "获取节点失败";
		} else if (!arraystr.equals("")) {
			String[] array = arraystr.split("-");
			if (array != null && array.length > 0) {
				try {
					// 更新之前先删除为通过的节点
					Boolean flag = webgis_bo.deleteLJPoints_Area(id);
					if (flag) {
						// 生成节点字符串
						for (int i = 0; i < array.length; i++) {
							String tempstr = array[i].trim();
							if (tempstr.contains(",")) {
								String[] jwdarray = tempstr.split(",");
								if (jwdarray != null && jwdarray.length > 1) {
									String jd = jwdarray[0];
									String wd = jwdarray[1];
									if (pointsStr.equals("")) {
										webgis_bo.UpdateGisInfo_Area(jd, wd, id);
										pointsStr = "{\"lng\":" + jd + "" + ",lat:" + wd + "}";
									} else {
										pointsStr = pointsStr + ",{\"lng\":" + jd
												+ ",lat:" + wd + "}";
									}
								}
							}
						}
						pointsStr = "[" + pointsStr + "]";
						// 保存节点
						webgis_bo.saveOnePoint_Area_Ex(pointsStr, "1", id);// 状态为通过
					}
					result = flag ? "保存路径成功" : "保存失败";
				} catch (Exception e) {
					result = "保存失败";
				}
			} else {
				result = "获取路径为空,保存失败";
			}
		} else {
			result = "获取路径为空,保存失败";
		}

		PrintWriter out = null;
		String jsonText = JSONValue.toJSONString(result);
		try {
			out = this.encodehead(request, response);
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * 删除绘制轨迹坐标（未通过）(管辖区域)
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deleteGJPoints_Area(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String result = "";
		String id = request.getParameter("id");
		if (id == null || id.equals("")) {
			result = "获取节点失败";
		}
		// 删除未通过的节点
		Boolean flag = webgis_bo.deleteLJPoints_Area(id);
		if (flag) {
			result = "删除路径成功";
		} else if (result.equals("")) {
			result = "删除失败";
		}

		PrintWriter out = null;
		String jsonText = JSONValue.toJSONString(result);
		try {
			out = this.encodehead(request, response);
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		out.print(jsonText);
		out.close();
		return null;
	}

	public ActionForward queryGuoCheList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Starting with "1=1" lets each filter below be appended with " and " whether or not an
		// earlier one was added.
		String wheresql = " where 1=1";
		// 号牌类型
		String hplxid = request.getParameter("hplxid");
		if (!SystemUtil.isNull(hplxid)) {
			// Single quotes are doubled before the value is placed inside a SQL string literal, so
			// O'B becomes O''B.
			wheresql += " and guoche.hplxid='" + hplxid.replace("'", "''") + "'";
		}
		String cjdz = request.getParameter("cjdz");
		if (!SystemUtil.isNull(cjdz)) {
			wheresql += " and guoche.cjdz='" + cjdz.replace("'", "''") + "'";
		}
		// 过车时间
		String kssj = request.getParameter("kssj");
		String jssj = request.getParameter("jssj");
		if (!SystemUtil.isNull(kssj) && !SystemUtil.isNull(jssj)) {
			// The time range is added only when both ends are given, and each end is parsed with
			// to_date using the given pattern.
			wheresql += " and guoche.cjsj>=to_date('" + kssj.replace("'", "''") + "','yyyy-mm-dd hh24:mi:ss')"
					+ " and guoche.cjsj<="
					+ "to_date('" + jssj.replace("'", "''") + "','yyyy-mm-dd hh24:mi:ss')";
		}
		// 号牌号码，未提供时不返回任何记录
		String hphm = request.getParameter("hphm");
		if (!SystemUtil.isNull(hphm)) {
			wheresql += " and guoche.hphm='" + hphm.replace("'", "''") + "'";
		} else {
			// Without a plate number the whole clause is replaced, discarding the other filters,
			// so the count is 0.
			wheresql = " where 1=2";
		}

		int totalcount = webgis_bo.getRowCount(wheresql);
		String jsonText = "";
		// Any IOException here leaves the method, because this handler has no catch around
		// encodehead.
		PrintWriter out = this.encodehead(request, response);
		// With no matching rows the body is an empty string, not JSON, and page parameters are
		// never read.
		if (totalcount > 0) {
			// page and pagesize are parsed only when rows exist; a missing or non-numeric value
			// throws NumberFormatException.
			int pageNo = Integer.parseInt(request.getParameter("page"));
			int pagesize = Integer.parseInt(request.getParameter("pagesize"));
			// Ceiling division, so 45 rows with pagesize 20 gives (45+19)/20 = 3 pages.
			int totalPage = (totalcount + pagesize - 1) / pagesize;
			// An out-of-range page is clamped to the last one: page 5 of 3 becomes 3, giving
			// offset (3-1)*20 = 40.
			if (pageNo > totalPage) {
				pageNo = totalPage;
			}
			String sortname = request.getParameter("sortname");
			// The column name is appended to the SQL unquoted, so only word characters are
			// accepted. Any other value skips sorting.
			if (!SystemUtil.isNull(sortname) && sortname.matches("\\w+")) {
				String sortorder = request.getParameter("sortorder");
				// Any order other than asc or desc becomes empty, leaving the SQL default,
				// ascending.
				if (!"asc".equalsIgnoreCase(sortorder) && !"desc".equalsIgnoreCase(sortorder)) {
					sortorder = "";
				}
				wheresql += " order by guoche." + sortname + " "
						+ sortorder;
			}
			List<Object> list = webgis_bo.getGuoChePageList(wheresql, (pageNo - 1)
					* pagesize, pagesize);
			HashMap temp = new HashMap();
			// The reply shape is Rows for the current page and Total for the full match count.
			temp.put("Rows", list);
			temp.put("Total", totalcount);
			jsonText = JSONValue.toJSONString(temp);
		}
		out.print(jsonText);
		out.close();
		return null;
	}

	/**
	 * 根据LKID列表查询HLDZ ID
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getHLDZIDsByLKIDs(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		List list = null;
		String lkids = request.getParameter("ids") == null ? "" : request
				.getParameter("ids");

		// An empty or missing ids parameter returns before the writer is obtained, so nothing is
		// written to the body.
		if (lkids.equals("")) {
			return null;
		}

		list = webgis_bo.getHLDZIDsByLKIDs(lkids);

		HashMap temp = new HashMap();
		temp.put("IsError", false);
		temp.put("Data", list);
		temp.put("Message", "");

		PrintWriter out = null;
		String jsonText = JSONValue.toJSONString(temp);
		try {
			out = this.encodehead(request, response);
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		out.print(jsonText);
		out.close();

		return null;
	}
	
	public ActionForward updateaddress(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception{
	
		PrintWriter out =null;
		// The writer is obtained before the update runs, so the response is opened even if
		// updateaddress then throws.
		out = this.encodehead(request, response);
		String id = request.getParameter("id");
		String jd = request.getParameter("jd");
		String wd = request.getParameter("wd");
		String typesource = request.getParameter("typesource");
		WebGisBo bo = new WebGisBo();
		// Parameters are passed as received, possibly null. The string returned is written as-is,
		// without JSON serialisation.
		String jsonText =bo.updateaddress(id,jd,wd,typesource);
		out.print(jsonText);
		out.close();
		return null;
	}

}
