/*
 * End-to-end tests for geomagnetic devices, their routers and weather stations. They post form
 * parameters over HTTP to the embedded application from WebApp and check both the JSON replies and
 * direct queries on its database. Replies carry their outcome in a Message or msg field. The class
 * setup inserts department 401 and road 401, which the forms reference. Each test uses its own
 * device codes, so the tests do not depend on their order.
 */
package com.talsanex.busibase.ckzc;

import static com.talsanex.WebApp.base;
import static com.talsanex.WebApp.json;
import static com.talsanex.WebApp.post;
import static com.talsanex.WebApp.read;
import static com.talsanex.WebApp.scalar;
import static com.talsanex.WebApp.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.json.simple.JSONValue;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 13 to 16: geomagnetic devices, their Excel import and export, routers, weather stations. */
public class DevicesTest {

	private static final String DICI = "/diCiGl.do";

	@BeforeClass
	public static void departmentAndRoad() throws Exception {
		// No handler creates these rows: department 401 and road asset 401 with sid 0401, which
		// the forms reference through deptid and jzzcid.
		sql("insert into CF_DEPARTMENT (DEPTID, DEPTNAME) values (401, '四大队')",
				"insert into XT_JZ_ZC (ID, CODE, NAME, SID) values (401, 'R401', '中山路', '0401')");
	}

	/**
	 * Builds a grid request for page 1 of 10 rows sorted by code ascending, followed by the
	 * filters. An empty body means the handler wrote nothing, which the tests read as no rows and
	 * which gives null here.
	 */
	private static Map page(String path, String method, String... filters) throws Exception {
		// Ten fixed entries, five name-value pairs, come before the filters.
		String[] p = new String[filters.length + 10];
		System.arraycopy(new String[] { "method", method, "page", "1", "pagesize", "10", "sortname", "code", "sortorder", "asc" }, 0, p, 0, 10);
		System.arraycopy(filters, 0, p, 10, filters.length);
		String body = post(path, p);
		return body.isEmpty() ? null : (Map) JSONValue.parse(body);
	}

	/**
	 * Adds a device with fixed attributes under tree node parentid and returns only the Message
	 * text, so callers can compare success and duplicate replies.
	 */
	private static String addDici(String code, String parentid) throws Exception {
		return (String) ((Map) json(DICI, "method", "insertOrUpdateDici", "addOrUpdate", "add", "code", code, "name", "地磁" + code,
				"parentid", parentid, "ckzclxid", "9", "cj", "3", "deptid", "401", "jzzcid", "401", "tcsj", "2026-02-03",
				"roadcode", "RC", "linecode", "LC", "jd", "120.5")).get("Message");
	}

	@Test
	public void deviceIsAddedListedUnderItsNodeEditedExportedAndDeleted() throws Exception {
		List<Map> tree = (List<Map>) json(DICI, "method", "queryCkzclist");
		// The type tree, queried before any insert, must already hold at least three nodes.
		assertTrue(tree.toString(), tree.size() >= 3);
		assertEquals("添加地磁设备成功！", addDici("D1", "7"));
		assertEquals("添加地磁设备成功！", addDici("D2", "8"));
		// Reusing a code is refused even under the same node.
		assertEquals("编号重复，请重新输入！", addDici("D1", "7"));
		// Filtering by node sid 00010007, road sid 0401 and department 401 finds D1 alone, since
		// D2 sits under node 8.
		Map page = page(DICI, "getdiciPage", "treesid", "00010007", "jzzcid", "0401", "deptid", "401");
		// json-simple parses whole numbers as Long, hence 1L.
		assertEquals(1L, page.get("Total"));
		Map row = ((List<Map>) page.get("Rows")).get(0);
		assertEquals("D1", row.get("code"));
		assertEquals("四大队", row.get("deptname"));
		assertEquals("中山路", row.get("jzzcname"));
		assertEquals("2026-02-03", row.get("tcsj"));
		String id = (String) row.get("id");
		// The device sid must start with node 7's sid, so prefix searches on that node find it.
		assertTrue((String) row.get("sid"), ((String) row.get("sid")).startsWith("00010007"));

		// The update addresses the device by ckid and sends the previous code as oldCode together
		// with the new code D3; parentid stays 7, so the sid prefix must not change.
		Map r = (Map) json(DICI, "method", "insertOrUpdateDici", "addOrUpdate", "update", "ckid", id, "oldCode", "D1",
				"code", "D3", "name", "地磁改", "parentid", "7", "roadcode", "RC2");
		assertEquals("修改地磁设备成功！", r.get("Message"));
		row = ((List<Map>) page(DICI, "getdiciPage", "code", "D3").get("Rows")).get(0);
		assertEquals("RC2", row.get("roadcode"));
		assertTrue(((String) row.get("sid")).startsWith("00010007"));

		// Export is a GET whose body is the .xls file itself, limited to D3 by the code filter.
		HttpURLConnection conn = (HttpURLConnection) new URL(base() + DICI + "?method=Export&code=D3").openConnection();
		try (InputStream in = conn.getInputStream(); HSSFWorkbook book = new HSSFWorkbook(in)) {
			Sheet sheet = book.getSheetAt(0);
			// Index 1 holds the header and data starts at index 2, so a single matching device
			// leaves index 3 absent.
			assertEquals("编号", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals("D3", sheet.getRow(2).getCell(0).getStringCellValue());
			assertEquals("中山路", sheet.getRow(2).getCell(3).getStringCellValue());
			assertEquals(null, sheet.getRow(3));
		}

		assertEquals("信息删除成功！", ((Map) json(DICI, "method", "deleteDici", "id", id)).get("Message"));
		// Deleting again, and then updating the deleted id, both give the already-deleted message
		// rather than an error.
		assertEquals("该地磁可能已经被删除，请刷新后查看！", ((Map) json(DICI, "method", "deleteDici", "id", id)).get("Message"));
		r = (Map) json(DICI, "method", "insertOrUpdateDici", "addOrUpdate", "update", "ckid", id, "oldCode", "D3", "code", "D3");
		assertEquals("该地磁可能已经被删除，请刷新后查看！", r.get("Message"));
		assertEquals("0", scalar("select count(1) from XT_CK_SB where ID=" + id));
	}

	/**
	 * Builds an in-memory .xls shaped like the import template: a title cell in the first row, six
	 * headers in the second, then one row per argument. Rows may have fewer than six cells.
	 */
	private static byte[] sheet(String[]... rows) throws Exception {
		try (HSSFWorkbook book = new HSSFWorkbook()) {
			Sheet sheet = book.createSheet();
			sheet.createRow(0).createCell(0).setCellValue("地磁");
			String[] header = { "编号", "名称", "所属部门", "所属建筑组成", "道路编号", "投产时间" };
			for (int r = 0; r <= rows.length; r++) {
				Row row = sheet.createRow(r + 1);
				String[] cells = r == 0 ? header : rows[r - 1];
				for (int c = 0; c < cells.length; c++) {
					row.createCell(c).setCellValue(cells[c]);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			book.write(out);
			return out.toByteArray();
		}
	}

	private static Map upload(byte[] xls) throws Exception {
		return upload(xls, "dici.xls");
	}

	private static Map upload(byte[] xls, String name) throws Exception {
		// A nanosecond timestamp makes a boundary string that is unlikely to occur inside the file
		// bytes.
		String boundary = "----b" + System.nanoTime();
		// The query string puts imported devices under node 00010008 at tree level 2.
		HttpURLConnection conn = (HttpURLConnection) new URL(base() + "/diciImportServlet?treesid=00010008&treecj=2").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream os = conn.getOutputStream()) {
			os.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
					+ "Content-Type: application/vnd.ms-excel\r\n\r\n").getBytes("UTF-8"));
			new ByteArrayInputStream(xls).transferTo(os);
			os.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		// read takes the error stream on an error status, so even a failed import yields a parsed
		// body.
		return (Map) JSONValue.parse(read(conn));
	}

	@Test
	public void importRefusesAMissingNameAndUpdatesExistingCodesOnlyWhenAskedAgain() throws Exception {
		// The second row has a blank name, so the whole file is refused and the valid first row is
		// not stored either.
		Map r = upload(sheet(new String[] { "I1", "导入一", "四大队", "中山路" }, new String[] { "I2", "", "四大队", "中山路" }));
		assertEquals("名称不能为空！", r.get("msg"));
		assertEquals("0", scalar("select count(1) from XT_CK_ZC where CODE like 'I%'"));

		r = upload(sheet(new String[] { "I1", "导入一", "四大队", "中山路", "RI1", "2026-05-06" }));
		assertEquals("", r.get("msg"));
		String id = scalar("select ID from XT_CK_SB where CODE='I1'");
		// An imported sid is node 8's sid followed by the device's four-digit id, e.g. id 23 gives
		// 000100080023, and its level CJ is one below treecj 2.
		assertEquals("00010008" + String.format("%04d", Integer.parseInt(id)), scalar("select SID from XT_CK_ZC where ID=" + id));
		assertEquals("3", scalar("select CJ from XT_CK_ZC where ID=" + id));
		assertEquals("RI1", scalar("select ROADCODE from XT_CK_SB_DC where ID=" + id));

		r = upload(sheet(new String[] { "I1", "导入改", "四大队", "中山路" }, new String[] { "I4", "导入四", "五大队", "中山路" }));
		// The reply names only the existing code I1, not I4's unknown department.
		assertEquals("编号为I1已存在,", r.get("msg"));
		r = upload(sheet(new String[] { "I1", "导入改", "四大队", "中山路" }));
		assertEquals("编号为I1已存在,", r.get("msg"));
		// Posting back the returned filename with the same tree confirms the held import, which
		// then overwrites I1.
		r = (Map) json("/diciImportServlet", "filename", (String) r.get("filename"), "treesid", "00010008", "treecj", "2");
		assertEquals("", r.get("msg"));
		assertEquals("导入改", scalar("select NAME from XT_CK_ZC where ID=" + id));
		// There is still one I1 row, because the confirmed import updated it rather than inserting
		// a new one.
		assertEquals("1", scalar("select count(1) from XT_CK_SB where CODE='I1'"));
	}

	@Test
	public void importRefusesAnUnknownDepartment() throws Exception {
		Map r = upload(sheet(new String[] { "I5", "导入五", "五大队", "中山路" }));
		// The unknown department is reported by its name.
		assertEquals("所属部门:五大队不存在,", r.get("msg"));
	}

	@Test
	public void importReadsOnlyXlsFilesOfItsUploadFolder() throws Exception {
		// A file named .txt must not be imported.
		upload(sheet(new String[] { "J6", "导入六", "四大队", "中山路" }), "dici.txt");
		File outside = File.createTempFile("dici", ".xls");
		Files.write(outside.toPath(), sheet(new String[] { "J7", "导入七", "四大队", "中山路" }));
		// An absolute path to a file outside the upload folder must not be read either.
		json("/diciImportServlet", "filename", outside.getPath(), "treesid", "00010008", "treecj", "2");
		outside.delete();
		assertEquals("0", scalar("select count(1) from XT_CK_ZC where CODE in ('J6', 'J7')"));
	}

	@Test
	public void assetTreesTakeAnExtraCondition() throws Exception {
		// base() starts the application first, which sets the jdbc.url system property that
		// SystemUtil.getConfig prefers, so the business objects reach the in-memory database.
		base();
		// The extra condition is passed as SQL text that begins with " and "; each business object
		// must return node 8 alone.
		assertEquals(1, new diCiGlBo().getCkZcTreeList(" and id=8").size());
		assertEquals(1, new diCiLYQBo().getCkZcTreeList(" and id=8").size());
	}

	@Test
	public void routerIsAddedListedEditedAndDeleted() throws Exception {
		String path = "/diCiLYQ.do";
		assertTrue(post(path, "method", "queryCkzclist").contains("地磁路由器"));
		// The router form carries its network address as net_nwip, which the grid returns under
		// the same key.
		Map r = (Map) json(path, "method", "insertOrUpdateDclyq", "addOrUpdate", "add", "code", "Y1", "name", "路由器一",
				"parentid", "8", "ckzclxid", "9", "deptid", "401", "net_nwip", "10.0.0.1");
		assertEquals("添加地磁路由器成功！", r.get("Message"));
		Map page = page(path, "getdicilyqPage", "treesid", "00010008", "deptid", "401");
		assertEquals(1L, page.get("Total"));
		Map row = ((List<Map>) page.get("Rows")).get(0);
		assertEquals("10.0.0.1", row.get("net_nwip"));
		String id = (String) row.get("id");
		r = (Map) json(path, "method", "insertOrUpdateDclyq", "addOrUpdate", "update", "ckid", id, "oldCode", "Y1",
				"code", "Y1", "name", "路由器改", "net_nwip", "10.0.0.2");
		assertEquals("修改地磁路由器成功！", r.get("Message"));
		assertEquals("10.0.0.2", ((List<Map>) page(path, "getdicilyqPage", "code", "Y1").get("Rows")).get(0).get("net_nwip"));
		assertEquals("信息删除成功！", ((Map) json(path, "method", "deleteDclyq", "id", id)).get("Message"));
		// After deletion the grid body is empty, and page turns that into null.
		assertEquals(null, page(path, "getdicilyqPage", "code", "Y1"));
	}

	@Test
	public void weatherStationIsAddedUnderItsGroupEditedAndDeleted() throws Exception {
		String path = "/WheatherStation.do";
		// The weather station form uses lower-case addorupdate, and its update takes id rather
		// than ckid.
		Map r = (Map) json(path, "method", "insertOrUpdate", "addorupdate", "add", "code", "W1", "name", "一号站",
				"deptid", "401", "jzzcid", "401", "isenable", "1");
		assertEquals("增加成功！", r.get("Message"));
		Map page = page(path, "queryPageList", "name", "号站");
		assertEquals(1L, page.get("Total"));
		Map row = ((List<Map>) page.get("Rows")).get(0);
		assertEquals("中山路", row.get("jzzcname"));
		String id = (String) row.get("id");
		// The station is stored as a tree node of type 30, with its enable flag in a separate
		// table under the same id.
		assertEquals("30", scalar("select CKZCLXID from XT_CK_ZC_Tree where ID=" + id));
		assertEquals("1", scalar("select ISENABLE from XT_CK_ZC_FW_GLQXZ where ID=" + id));
		assertEquals("编号重复，请重新输入！", ((Map) json(path, "method", "insertOrUpdate", "addorupdate", "add", "code", "W1")).get("Message"));
		r = (Map) json(path, "method", "insertOrUpdate", "addorupdate", "update", "id", id, "oldCode", "W1", "code", "W1", "name", "一号站改");
		assertEquals("修改成功！", r.get("Message"));
		assertEquals("一号站改", scalar("select NAME from XT_CK_ZC_Tree where ID=" + id));
		// Deletion here takes the id as upper-case ID.
		assertEquals("删除成功！", ((Map) json(path, "method", "del", "ID", id)).get("Message"));
		assertEquals(null, page(path, "queryPageList", "code", "W1"));
	}
}
