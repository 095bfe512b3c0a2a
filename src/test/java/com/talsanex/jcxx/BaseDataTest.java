/*
 * Exercises the base-data handlers over HTTP. Each path is driven through its method parameter
 * (queryPageList, insertOrUpdate, del and a few specific ones) and checked by the JSON Message it
 * answers or by the Total and Rows of a page. The private helpers build those parameter lists, and
 * crud runs the shared add-two, list, edit and delete cycle before each test adds its own checks.
 * The last test compares sessions() before and after failing saves and deletes, for HTTP calls and
 * for direct BJQYZTBo calls, expecting the count unchanged.
 */
package com.talsanex.jcxx;

import static com.talsanex.WebApp.json;
import static com.talsanex.WebApp.post;
import static com.talsanex.WebApp.scalar;
import static com.talsanex.WebApp.sessions;
import static com.talsanex.WebApp.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Jobs 1 to 11: base data through their Struts paths. */
public class BaseDataTest {

	private static Map list(String path, String... filters) throws Exception {
		// Every listing asks for the first page of ten rows, and filters are appended after that
		// as name/value pairs.
		List<String> p = new ArrayList<String>(Arrays.asList("method", "queryPageList", "page", "1", "pagesize", "10"));
		p.addAll(Arrays.asList(filters));
		// The answer is the page object, which carries Total and Rows.
		return (Map) json(path, p.toArray(new String[0]));
	}

	private static List<Map> rows(Map page) {
		return (List<Map>) page.get("Rows");
	}

	private static String save(String path, String mode, String... fields) throws Exception {
		List<String> p = new ArrayList<String>(Arrays.asList("method", "insertOrUpdate", "addorupdate", mode));
		p.addAll(Arrays.asList(fields));
		// Returns only the Message string, such as the add-success or duplicate-code text.
		return (String) ((Map) json(path, p.toArray(new String[0]))).get("Message");
	}

	private static String del(String path, String id) throws Exception {
		return (String) ((Map) json(path, "method", "del", "ID", id)).get("Message");
	}

	/** Adds two rows, finds the first by name, edits and deletes it. */
	private static void crud(String path, String nameFilter, String[] first, String[] second, String... edit) throws Exception {
		// Both rows' names start with 甲, so one filter finds both. The listing expects exactly
		// two, so no other row of the table may match that filter.
		assertEquals("增加成功！", save(path, "add", first));
		assertEquals("增加成功！", save(path, "add", second));
		Map page = list(path, nameFilter, "甲");
		assertEquals(2L, page.get("Total"));
		String id = null;
		for (Map row : rows(page)) {
			// containsValue finds the row whatever its name column is called (name or layername).
			// If no row holds 甲一, id stays null.
			if (row.containsValue("甲一")) {
				id = (String) row.get("id");
			}
		}
		List<String> p = new ArrayList<String>(Arrays.asList("id", id));
		p.addAll(Arrays.asList(edit));
		// The edit fields must rename the row to 甲改, which the next listing counts.
		assertEquals("修改成功！", save(path, "update", p.toArray(new String[0])));
		assertEquals(1L, list(path, nameFilter, "甲改").get("Total"));
		assertEquals("删除成功！", del(path, id));
		// After the delete, only the 甲二 row still matches 甲.
		assertEquals(1L, list(path, nameFilter, "甲").get("Total"));
	}

	@Test
	public void laneIsAddedListedEditedAndDeleted() throws Exception {
		String lane = "/TR_LL_CHEDAO_JC.do";
		// This path takes the add/update mode in a parameter named points instead of addorupdate,
		// so save cannot be used for it.
		Map r = (Map) json(lane, "method", "insertOrUpdate", "points", "add", "code", "L1", "name", "左转车道", "memo", "m");
		assertEquals("增加成功！", r.get("Message"));
		json(lane, "method", "insertOrUpdate", "points", "add", "code", "L2", "name", "直行车道", "memo", "");
		// Sorted by code, L1 comes first and is the row edited and deleted below.
		Map page = list(lane, "name", "车道", "sortname", "code");
		assertEquals(2L, page.get("Total"));
		String id = (String) rows(page).get(0).get("id");
		r = (Map) json(lane, "method", "insertOrUpdate", "points", "update", "id", id, "code", "L1", "name", "右转车道", "memo", "m");
		assertEquals("修改成功！", r.get("Message"));
		assertEquals("右转车道", rows(list(lane, "code", "L1")).get(0).get("name"));
		assertEquals("删除成功！", del(lane, id));
		assertEquals(1L, list(lane, "name", "车道").get("Total"));
	}

	@Test
	public void roadConditionTypeFilterNarrowsRowsAndTotal() throws Exception {
		String path = "/TR_LL_LKLX_JC.do";
		// The crud cycle leaves 甲二 (K2, green), and K3 is added green too. The green filter
		// therefore expects 2 both in Total and in the rows returned.
		crud(path, "name", new String[] { "code", "K1", "name", "甲一", "colorvalue", "#FF0000" },
				new String[] { "code", "K2", "name", "甲二", "colorvalue", "#00FF00" },
				"code", "K1", "name", "甲改", "colorvalue", "#FF0000");
		save(path, "add", "code", "K3", "name", "乙三", "colorvalue", "#00FF00");
		Map page = list(path, "colorvalue", "#00FF00");
		assertEquals(2L, page.get("Total"));
		assertEquals(2, rows(page).size());
		page = list(path, "code", "K3");
		assertEquals(1L, page.get("Total"));
		assertEquals("乙三", rows(page).get(0).get("name"));
	}

	@Test
	public void alarmTypeRefusesACodeInUse() throws Exception {
		String path = "/TR_YW_BJLX_JC.do";
		crud(path, "name", new String[] { "code", "B1", "name", "甲一", "enabled", "1" },
				new String[] { "code", "B2", "name", "甲二", "enabled", "0" }, "code", "B1", "name", "甲改", "enabled", "1");
		// B2 still belongs to 甲二, so adding another row with it is refused with the duplicate-code
		// message.
		assertEquals("编号重复！", save(path, "add", "code", "B2", "name", "丙"));
		String id = (String) rows(list(path, "name", "甲二")).get(0).get("id");
		// Updating 甲二 with its own code B2 does not count as a clash.
		assertEquals("修改成功！", save(path, "update", "id", id, "code", "B2", "name", "甲二"));
		// Of the rows named with 甲 that remain, only 甲二 was saved with enabled 0.
		assertEquals(1L, list(path, "name", "甲", "enabled", "0").get("Total"));
	}

	@Test
	public void windDirectionDeleteWithANonNumberIdFails() throws Exception {
		String path = "/TR_QX_FX_JC.do";
		crud(path, "name", new String[] { "code", "F1", "name", "甲一" }, new String[] { "code", "F2", "name", "甲二" },
				"code", "F1", "name", "甲改");
		// A non-number id makes the delete fail, and the lane path is checked the same way.
		assertEquals("删除失败！", del(path, "abc"));
		assertEquals("删除失败！", del("/TR_LL_CHEDAO_JC.do", "abc"));
	}

	@Test
	public void alarmHandlingMethodsAndStatesRefuseACodeInUse() throws Exception {
		for (String path : new String[] { "/TR_YW_BJCLFS_JC.do", "/TR_YW_BJCLZT_JC.do" }) {
			crud(path, "name", new String[] { "code", "C1", "name", "甲一" }, new String[] { "code", "C2", "name", "甲二" },
					"code", "C1", "name", "甲改");
			assertEquals("编号重复！", save(path, "add", "code", "C2", "name", "丙"));
		}
	}

	@Test
	public void congestionStatePageBeyondTheLastIsHeldToTheLast() throws Exception {
		String path = "/TR_LL_CONGESTIONSTATE_JC.do";
		assertEquals("增加成功！", save(path, "add", "code", "S1", "name", "畅通", "colorvalue", "#00FF00"));
		assertEquals("增加成功！", save(path, "add", "code", "S2", "name", "拥堵", "colorvalue", "#FF0000"));
		// Page 9 of size 1 lies past the two rows, so the answer is held to the last page, page 2.
		// Sorted by code, its only row is S2.
		Map page = (Map) json(path, "method", "queryPageList", "page", "9", "pagesize", "1", "sortname", "code");
		assertEquals(2L, page.get("Total"));
		Map last = rows(page).get(0);
		assertEquals("S2", last.get("code"));
		assertEquals("修改成功！", save(path, "update", "id", (String) last.get("id"), "code", "S2", "name", "严重拥堵"));
		// Sorting by code descending puts S2 first, now under its new name.
		assertEquals("严重拥堵", rows(list(path, "sortname", "code", "sortorder", "desc")).get(0).get("name"));
		assertEquals("删除成功！", del(path, (String) last.get("id")));
		assertEquals(1L, list(path).get("Total"));
	}

	@Test
	public void faultAlarmRecordsAreListedByTimeAndState() throws Exception {
		String path = "/XT_CK_GZBJJL.do";
		sql("insert into TR_YW_BJCLZT_JC (ID, CODE, NAME) values (900, 'Z9', '已处理')");
		assertEquals("增加成功！", save(path, "add", "bjms", "断线", "clztid", "900", "createtime", "2026-03-01 08:00:00"));
		assertEquals("增加成功！", save(path, "add", "bjms", "掉电", "createtime", "2026-03-05 08:00:00"));
		// Only the first record falls in the one-day window, since the second is four days later.
		Map page = list(path, "time1", "2026-03-01 00:00:00", "time2", "2026-03-02 00:00:00");
		assertEquals(1L, page.get("Total"));
		assertEquals("断线", rows(page).get(0).get("bjms"));
		assertEquals("2026-03-01 08:00:00", rows(page).get(0).get("createtime"));
		// zt filters by state name, and only the first record points at state 900.
		assertEquals(1L, list(path, "zt", "已处理").get("Total"));
		String id = scalar("select ID from XT_CK_GZBJJL where BJMS='掉电'");
		assertEquals("修改成功！", save(path, "update", "id", id, "bjms", "掉电2"));
		assertEquals("删除成功！", del(path, id));
		// With the second record deleted, one record remains from time1 on.
		assertEquals(1L, list(path, "time1", "2026-03-01 00:00:00").get("Total"));
	}

	@Test
	public void areaIsFilteredByDepartmentAndDeletedWithItsPoints() throws Exception {
		String path = "/CF_Department_Area.do";
		sql("insert into CF_DEPARTMENT (DEPTID, DEPTNAME) values (901, '一大队')");
		crud(path, "name", new String[] { "name", "甲一", "deptid", "901" }, new String[] { "name", "甲二" },
				"name", "甲改", "deptid", "901");
		save(path, "add", "name", "乙", "deptid", "901");
		// The parameter named deptid carries the department name here. After crud, only 乙 is left
		// with department 901, because 甲二 was saved without one.
		Map page = list(path, "deptid", "一大队");
		assertEquals(1L, page.get("Total"));
		assertEquals("一大队", rows(page).get(0).get("deptname"));
		String id = (String) rows(page).get(0).get("id");
		// A points row whose PARENTID is the area id, so the delete below must remove it as well.
		sql("insert into CF_Department_Points (ID, PARENTID, INORDER, POINTS) values (901, " + id + ", 1, '[]')");
		assertEquals("删除成功！", del(path, id));
		assertEquals("0", scalar("select count(1) from CF_Department_Points where PARENTID=" + id));
	}

	@Test
	public void mapLayersAreListedSortedAndDeleted() throws Exception {
		String path = "/TR_LL_LAYER_JC.do";
		crud(path, "layername", new String[] { "layername", "甲一", "typeid", "9", "typesource", "ckzclx" },
				new String[] { "layername", "甲二", "typeid", "3", "typesource", "jzzclx" }, "layername", "甲改");
		save(path, "add", "layername", "甲三");
		Map page = list(path, "layername", "甲", "sortname", "layername", "sortorder", "desc");
		assertEquals(2L, page.get("Total"));
		assertEquals("甲二", rows(page).get(0).get("layername"));
		// typeid 3 with typesource jzzclx is shown with that type's name.
		assertEquals("路段上下行", rows(page).get(0).get("typename"));
		// getLayer deletes the layer with the given ID and answers with the delete message,
		// leaving one of the two 甲 rows.
		assertEquals("删除成功！", ((Map) json(path, "method", "getLayer", "ID", (String) rows(page).get(1).get("id"))).get("Message"));
		assertEquals(1L, list(path, "layername", "甲").get("Total"));
		// getCKZCLX answers JSON that includes the typeid as a quoted string.
		assertTrue(post(path, "method", "getCKZCLX").contains("\"typeid\":\"9\""));
		assertTrue(post(path, "method", "getJZZCLX").contains("路段上下行"));
		String icons = post(path, "method", "getIcons");
		assertTrue(icons, icons.contains("lukou1.png"));
	}

	@Test
	public void bianyiEnablesOnlyTheListedAlarmTypes() throws Exception {
		String path = "/BJQYZT.do";
		sql("insert into TR_YW_BJLX_JC (ID, CODE, NAME, ENABLED) values (911, 'Q1', '超速', 1)",
				"insert into TR_YW_BJLX_JC (ID, CODE, NAME, ENABLED) values (912, 'Q2', '逆行', 0)");
		List<Map> tree = (List<Map>) json(path, "method", "querylist");
		assertEquals("报警类型", tree.get(tree.size() - 1).get("name"));
		// bianyi gets 912 as its id list and answers 1 once quotes are stripped. Afterwards the
		// listed 912 is enabled, and 911, enabled before, is disabled.
		assertEquals("1", post(path, "method", "bianyi", "ids", "912").replace("\"", ""));
		assertEquals("0", scalar("select ENABLED from TR_YW_BJLX_JC where ID=911"));
		assertEquals("1", scalar("select ENABLED from TR_YW_BJLX_JC where ID=912"));
		Map grid = (Map) json(path, "method", "querylist_grid");
		// The grid's Total counts every alarm type, so it equals count(1) over the whole table.
		assertEquals(scalar("select count(1) from TR_YW_BJLX_JC"), grid.get("Total").toString());
		assertEquals("修改成功！", ((Map) json(path, "method", "update", "id", "911", "enabled", "1")).get("Message"));
		assertEquals("1", scalar("select ENABLED from TR_YW_BJLX_JC where ID=911"));
		// A non-number enabled value, and then a missing id, each fail and leave 911 enabled.
		assertEquals("修改失败！", ((Map) json(path, "method", "update", "id", "911", "enabled", "x")).get("Message"));
		assertEquals("修改失败！", ((Map) json(path, "method", "update", "enabled", "0")).get("Message"));
		assertEquals("1", scalar("select ENABLED from TR_YW_BJLX_JC where ID=911"));
		post(path, "method", "guiling");
		// guiling leaves no alarm type enabled.
		assertEquals("0", scalar("select count(1) from TR_YW_BJLX_JC where ENABLED=1"));
	}

	@Test
	public void failedSavesAndDeletesCloseTheirConnection() throws Exception {
		// A 501-character value that every add below is expected to reject.
		String tooLong = String.join("", Collections.nCopies(501, "x"));
		for (String t : new String[] { "TR_LL_CHEDAO_JC", "TR_LL_LKLX_JC", "TR_YW_BJLX_JC", "TR_QX_FX_JC", "TR_YW_BJCLFS_JC",
				"TR_YW_BJCLZT_JC", "TR_LL_CONGESTIONSTATE_JC", "XT_CK_GZBJJL", "CF_Department_Area", "TR_LL_LAYER_JC" }) {
			String path = "/" + t + ".do";
			int before = sessions();
			// The fields cover each table's name column (name, bjms, layername), plus points=add
			// for the lane path, so one call fits every handler.
			assertEquals(path, "增加失败！", save(path, "add", "points", "add", "name", tooLong, "bjms", tooLong, "layername", tooLong));
			assertEquals(path, "删除失败！", del(path, "abc"));
			// A failing add and delete must leave sessions() where it was, and the path labels any
			// mismatch.
			assertEquals(path, before, sessions());
		}
		int before = sessions(), failures = 0;
		BJQYZTBo bo = new BJQYZTBo();
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("NAME", tooLong);
		try {
			// Calls the business object directly, where the same bad inputs are expected to throw
			// instead of answering a message.
			bo.insertOrUpdate("TR_YW_BJLX_JC", row, "add");
		} catch (Exception e) {
			failures++;
		}
		try {
			bo.del("TR_YW_BJLX_JC", "abc");
		} catch (Exception e) {
			failures++;
		}
		assertEquals(2, failures);
		// Both throws must still leave sessions() unchanged.
		assertEquals(before, sessions());
	}
}
