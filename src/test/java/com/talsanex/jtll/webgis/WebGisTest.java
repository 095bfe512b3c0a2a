/*
 * Exercises the web-map handlers at /WebGis.do over HTTP. It covers the trees of layers and areas,
 * map data by layer or by named flag, saving and deleting drawn points for roads and areas,
 * vehicle passes, and moving a device. A class setup seeds two layers, road 801, intersection 802
 * with light-group device 803 on it, an area, a plate type, and three passes of one plate a day
 * apart. The data helper unwraps the Data list of an answer, and byId picks a row from it by its
 * string id.
 */
package com.talsanex.jtll.webgis;

import static com.talsanex.WebApp.json;
import static com.talsanex.WebApp.post;
import static com.talsanex.WebApp.scalar;
import static com.talsanex.WebApp.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 22: the web map's handlers at /WebGis.do. */
public class WebGisTest {

	private static final String GIS = "/WebGis.do";

	@BeforeClass
	public static void layersRoadsAndDevices() throws Exception {
		sql("insert into XT_JZ_ZCLX_JC (ID, NAME) values (804, '路口')",
				"insert into TR_LL_LAYER_JC (ID, LAYERNAME, TYPEID, TYPESOURCE, GETYPE, PICURL) values (801, '路段层', 3, 'jzzclx', 'polyline', 'Image/road.png')",
				"insert into TR_LL_LAYER_JC (ID, LAYERNAME, TYPEID, TYPESOURCE, GETYPE, PICURL) values (802, '灯组层', 15, 'ckzclx', 'point', 'Image/SheBei/lukou1.png')",
				"insert into XT_JZ_ZC (ID, CODE, NAME, JZZCLXID, JD, WD) values (801, 'R801', '北京路', 3, 120.1, 30.1)",
				"insert into XT_JZ_ZC (ID, CODE, NAME, JZZCLXID, JD, WD) values (802, 'X802', '路口甲', 804, 120.2, 30.2)",
				"insert into XT_CK_ZC (ID, CODE, NAME, CKZCLXID, JZZCID, JD, WD) values (803, 'H803', '灯组', 15, 802, 120.3, 30.3)",
				"insert into XT_CK_SB_HLDZ (ID, ANGLE) values (803, 90)",
				"insert into CF_DEPARTMENT_AREA (ID, NAME, JD, WD) values (801, '八号区', 121, 31)",
				"insert into TR_CL_HPLX_JC (ID, NAME) values (801, '小型汽车')");
		// Three passes of the same plate, one day apart at the same hour, with ids 801 to 803.
		String[] times = { "2026-06-01 08:00:00", "2026-06-02 08:00:00", "2026-06-03 08:00:00" };
		for (int i = 0; i < times.length; i++) {
			sql("insert into TR_ZP_TX101ZPSYJL (ID, HPHM, HPLXID, CJDZ, SBID, CJSJ) values (" + (801 + i)
					+ ", '浙A12345', 801, '北京路口', 803, to_date('" + times[i] + "', 'yyyy-mm-dd hh24:mi:ss'))");
		}
	}

	private static List<Map> data(String... params) throws Exception {
		// Answers of these methods are a JSON object with the rows under Data.
		return (List<Map>) ((Map) json(GIS, params)).get("Data");
	}

	private static Map byId(List<Map> rows, String id) {
		for (Map row : rows) {
			// Returns the first row whose id equals the given string, or null, so a missing row
			// fails with a NullPointerException at the caller.
			if (id.equals(row.get("id"))) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void treesAndTypesHaveTheirRoots() throws Exception {
		List<Map> layers = (List<Map>) json(GIS, "method", "getGisLayerData");
		// The tree's root node is the last element, and layer 801 hangs under it with pid 0, read
		// as a Long.
		assertEquals("图层", layers.get(layers.size() - 1).get("layername"));
		assertEquals(0L, byId(layers, "801").get("pid"));
		List<Map> areas = (List<Map>) json(GIS, "method", "getArea");
		assertEquals("管辖区域", areas.get(areas.size() - 1).get("layername"));
		assertTrue(post(GIS, "method", "getJZZCLX").contains("路口"));
	}

	@Test
	public void mapDataIsFilteredByLayerIdAndType() throws Exception {
		// Layer 801 (type 3, jzzclx) brings road 801 and layer 802 (type 15, ckzclx) brings device
		// 803, each carrying its layer's picurl.
		List<Map> rows = data("method", "getGisData", "layerid", "801,802");
		assertEquals("Image/road.png", byId(rows, "801").get("picurl"));
		assertEquals("灯组", byId(rows, "803").get("name"));
		rows = data("method", "getGisData", "layerid", "801", "id", "801");
		assertEquals(1, rows.size());
		assertEquals("北京路", rows.get(0).get("name"));
		// type point keeps only the point-layer rows, leaving device 803.
		rows = data("method", "getGisData", "layerid", "801,802", "type", "point");
		assertEquals(1, rows.size());
		assertEquals("803", rows.get(0).get("id"));
		rows = data("method", "getGisData_Test", "layerid", "802", "id", "803");
		assertEquals(5001, rows.size());
		assertEquals("灯组", rows.get(0).get("name"));
	}

	@Test
	public void namedDataSetsAnswerTheirRows() throws Exception {
		// Points are given as lng,lat pairs joined by dashes.
		assertEquals("保存路径成功", json(GIS, "method", "saveGJPoints", "id", "801", "points", "120.5,30.5-120.6,30.6"));
		assertEquals("保存路径成功", json(GIS, "method", "saveGJPoints_Area", "id", "801", "points", "121.5,31.5-121.6,31.6"));
		sql("delete from TR_LL_LDYDJL_ZX where ROADID=801",
				"insert into TR_LL_LKLX_JC (ID, CODE, NAME, COLORVALUE) values (801, 'K801', '拥堵', '#FF0000')",
				"insert into TR_LL_LDYDJL_ZX (ID, ROADID, YDZTID, SHOWSTATE) values (801, 801, 801, 0)");
		Map road = byId(data("method", "getGisDataByFlag", "flag", "LdsxxGJ"), "801");
		// The pairs 120.5,30.5 and 120.6,30.6 come back as an array of lng/lat objects with lat
		// unquoted, exactly as compared here.
		assertEquals("[{\"lng\":120.5,lat:30.5},{\"lng\":120.6,lat:30.6}]", road.get("points"));
		assertEquals("0.7", road.get("lineopacity"));
		assertEquals("polygon", byId(data("method", "getGisDataByFlag", "flag", "AreaGJ"), "801").get("type"));
		// The line colour is the COLORVALUE of road-condition type 801, the state held in the
		// road's TR_LL_LDYDJL_ZX row.
		assertEquals("#FF0000", byId(data("method", "getGisDataByFlag", "flag", "Ldsxxydzt"), "801").get("linecolor"));
		Map light = byId(data("method", "getGisDataByFlag", "flag", "hldzt"), "803");
		assertEquals("hldzt", light.get("layerid"));
		assertEquals("90", light.get("angle"));
		// lng is 120.2, the position of intersection 802 that the device's JZZCID points at, not
		// the device's own 120.3.
		assertEquals(120.2, Double.parseDouble((String) light.get("lng")), 0);
		assertEquals("Image/SheBei/lukou1.png", light.get("picurl"));
		for (String flag : new String[] { "index", "", "other" }) {
			// The index, empty and unknown flags each answer an empty Data list.
			assertEquals(0, data("method", "getGisDataByFlag", "flag", flag).size());
		}
	}

	@Test
	public void drawnPointsMoveTheRoadAndAreaAndReplaceEarlierPoints() throws Exception {
		// Without an id, the save is refused with the get-node failure message.
		assertEquals("获取节点失败", json(GIS, "method", "saveGJPoints", "points", "1,2-3,4"));
		assertEquals("保存路径成功", json(GIS, "method", "saveGJPoints", "id", "802", "points", "122,32-122.1,32.1"));
		assertEquals("保存路径成功", json(GIS, "method", "saveGJPoints", "id", "802", "points", "123,33-123.1,33.1"));
		// The second save replaces the first set of points, leaving one row. It also moves the
		// road to the first point of that last set, JD 123.
		assertEquals("1", scalar("select count(1) from XT_JZ_Points where PARENTID=802"));
		assertEquals(123, Double.parseDouble(scalar("select JD from XT_JZ_ZC where ID=802")), 0);
		assertEquals("删除路径成功", json(GIS, "method", "deleteGJPoints", "id", "802"));
		assertEquals("0", scalar("select count(1) from XT_JZ_Points where PARENTID=802"));
		// Restores intersection 802 to its seeded position, which the hldzt check reads as the
		// light's lng.
		sql("update XT_JZ_ZC set JD=120.2, WD=30.2 where ID=802");

		assertEquals("获取节点失败", json(GIS, "method", "saveGJPoints_Area", "points", "1,2-3,4"));
		assertEquals("保存路径成功", json(GIS, "method", "saveGJPoints_Area", "id", "801", "points", "124,34-124.1,34.1"));
		assertEquals("保存路径成功", json(GIS, "method", "saveGJPoints_Area", "id", "801", "points", "121.5,31.5-121.6,31.6"));
		// One points row remains for the area, and its JD follows the first point of the last set,
		// 121.5.
		assertEquals("1", scalar("select count(1) from CF_Department_Points where PARENTID=801"));
		assertEquals(121.5, Double.parseDouble(scalar("select JD from CF_DEPARTMENT_AREA where ID=801")), 0);
		// Deleting points of an area id that was never seeded still answers the delete-success
		// message.
		assertEquals("删除路径成功", json(GIS, "method", "deleteGJPoints_Area", "id", "799"));
	}

	@Test
	public void failedPointSavesAreReportedAsFailures() throws Exception {
		for (String method : new String[] { "saveGJPoints", "saveGJPoints_Area" }) {
			// A non-number id, and then a non-number longitude, are each reported with the
			// save-failure message.
			assertEquals("保存失败", json(GIS, "method", method, "id", "x", "points", "1,2-3,4"));
			assertEquals("保存失败", json(GIS, "method", method, "id", "802", "points", "a,2-3,4"));
		}
	}

	@Test
	public void vehiclePassesNeedAPlateAndAreBoundedByTime() throws Exception {
		// Without hphm, the query answers an empty body.
		assertEquals("", post(GIS, "method", "queryGuoCheList", "hplxid", "801", "page", "1", "pagesize", "10"));
		// The window starts at the second pass and ends an hour before the third, so only the
		// second pass is listed.
		Map page = (Map) json(GIS, "method", "queryGuoCheList", "hphm", "浙A12345", "kssj", "2026-06-02 08:00:00",
				"jssj", "2026-06-03 07:00:00", "page", "1", "pagesize", "10", "sortname", "cjsj", "sortorder", "desc");
		assertEquals(1L, page.get("Total"));
		Map row = ((List<Map>) page.get("Rows")).get(0);
		assertEquals("2026-06-02 08:00:00", row.get("cjsj"));
		assertEquals("小型汽车", row.get("hplxname"));
		assertEquals("灯组", row.get("sbname"));
		// Page 5 of size 2 lies past the three passes, so the answer is held to page 2. In
		// ascending order, its only row is the third pass.
		page = (Map) json(GIS, "method", "queryGuoCheList", "hphm", "浙A12345", "page", "5", "pagesize", "2", "sortname", "cjsj");
		assertEquals(3L, page.get("Total"));
		assertEquals("2026-06-03 08:00:00", ((List<Map>) page.get("Rows")).get(0).get("cjsj"));
	}

	@Test
	public void trafficLightIdsAndDeviceMoves() throws Exception {
		// The id joins the intersection code and the light's angle, so X802 and 90 give X802_90.
		assertEquals("X802_90", data("method", "getHLDZIDsByLKIDs", "ids", "802").get(0).get("id"));
		assertEquals("", post(GIS, "method", "getHLDZIDsByLKIDs"));
		// typesource ckzclx moves the row in XT_CK_ZC.
		assertEquals("修改成功", post(GIS, "method", "updateaddress", "id", "803", "jd", "120.4", "wd", "30.4", "typesource", "ckzclx"));
		assertEquals(120.4, Double.parseDouble(scalar("select JD from XT_CK_ZC where ID=803")), 0);
		// An unknown typesource answers empty and leaves JD at 120.4.
		assertEquals("", post(GIS, "method", "updateaddress", "id", "803", "jd", "1", "wd", "1", "typesource", "other"));
		assertEquals(120.4, Double.parseDouble(scalar("select JD from XT_CK_ZC where ID=803")), 0);
		// A non-number id under jzzclx gets the update-failure message.
		assertEquals("修改失败", post(GIS, "method", "updateaddress", "id", "x", "jd", "1", "wd", "1", "typesource", "jzzclx"));
	}
}
