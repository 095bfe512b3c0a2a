/*
 * Exercises data collection over HTTP: weather samples at /TR_QX_TX101CYJL.do, road-segment
 * statistics with their charts and exports at /XT_CK_LDSXX_CLSJTJ.do, weather analysis at
 * /wheather_zhfx.do, and checkpoint links at /KKCJ.do. The class setup adds road 701, station 701,
 * three weather samples a day apart and three statistics rows. It then rewrites the statistics
 * times so each row falls on its own day. Exports are fetched as .xls workbooks and read with POI,
 * and the failure test compares sessions() around bad saves and deletes.
 */
package com.talsanex.sjcj;

import static com.talsanex.WebApp.base;
import static com.talsanex.WebApp.json;
import static com.talsanex.WebApp.post;
import static com.talsanex.WebApp.scalar;
import static com.talsanex.WebApp.sessions;
import static com.talsanex.WebApp.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 17, 18, 19 and 21: weather samples and analysis, road-segment statistics, checkpoint links. */
public class DataCollectionTest {

	private static final String SAMPLE = "/TR_QX_TX101CYJL.do";
	private static final String STAT = "/XT_CK_LDSXX_CLSJTJ.do";

	@BeforeClass
	public static void roadsStationsAndSamples() throws Exception {
		sql("insert into XT_JZ_ZC (ID, CODE, NAME, FULLNAME, SID) values (701, 'R701', '东风路', '东风路上行', '0701')",
				"insert into XT_CK_ZC (ID, CODE, NAME, CKZCLXID, PARENTID) values (701, '701', '七号站', 30, 29)");
		// Each sample is temperature, humidity, wind-direction code and collection time, the
		// samples one day apart.
		String[][] samples = { { "1.5", "40", "2", "2026-04-01 08:00:00" }, { "2.5", "50", "1", "2026-04-02 08:00:00" },
				{ "9.0", "90", "3", "2026-04-03 08:00:00" } };
		for (String[] s : samples) {
			Map r = (Map) json(SAMPLE, "method", "insertOrUpdate", "addorupdate", "add", "deviceid", "701", "temperature", s[0],
					"humidity", s[1], "winddirect", s[2], "collectime", s[3]);
			assertEquals("增加成功！", r.get("Message"));
		}
		for (String[] s : new String[][] { { "32.5", "2.5", "100" }, { "41", "3.5", "200" }, { "62.26", "4.5", "300" } }) {
			post(STAT, "method", "Adddata", "ldsxxid", "701", "pjcs", s[0], "pjzysj", s[1], "cll", s[2]);
		}
		// Sets each row's UPDATETIME to day (ID minus the table's lowest ID, plus one) at 09:00.
		// Rows with consecutive IDs therefore land on days one, two and three in insert order. The
		// day is appended after a fixed 0, so only single-digit days work.
		sql("update XT_CK_LDSXX_CLSJTJ set UPDATETIME = to_date('2026-04-0' || (ID - (select min(ID) from XT_CK_LDSXX_CLSJTJ) + 1)"
				+ " || ' 09:00:00', 'yyyy-mm-dd hh24:mi:ss') where LDSXXID = 701");
	}

	private static Sheet download(String path) throws Exception {
		// Reads the first sheet of the .xls workbook that the URL answers.
		try (InputStream in = new URL(base() + path).openStream(); HSSFWorkbook book = new HSSFWorkbook(in)) {
			return book.getSheetAt(0);
		}
	}

	@Test
	public void samplesAreListedWithinTheTimeRangeEditedAndDeleted() throws Exception {
		// Both time bounds equal the second sample's time and it is still found, so the range
		// includes its ends.
		Map page = (Map) json(SAMPLE, "method", "queryPageList", "deviceid", "701", "collectime1", "2026-04-02 08:00:00",
				"collectime2", "2026-04-02 08:00:00", "page", "1", "pagesize", "10");
		assertEquals(1L, page.get("Total"));
		assertEquals("2026-04-02 08:00:00", ((List<Map>) page.get("Rows")).get(0).get("collectime"));
		String id = scalar("select ID from TR_QX_ZXCY where TEMPERATURE=9");
		Map r = (Map) json(SAMPLE, "method", "insertOrUpdate", "addorupdate", "update", "id", id, "memo", "校准");
		assertEquals("修改成功！", r.get("Message"));
		assertEquals("校准", scalar("select MEMO from TR_QX_ZXCY where ID=" + id));
		// getnews answers only the station's latest sample, with wind-direction code 3 shown as 北.
		List<Map> news = (List<Map>) json(SAMPLE, "method", "getnews", "sbcode", "701");
		assertEquals(1, news.size());
		assertEquals("2026-04-03 08:00:00", news.get(0).get("collectime"));
		assertEquals("北", news.get(0).get("winddirect"));
		assertEquals("删除成功！", ((Map) json(SAMPLE, "method", "del", "ID", id)).get("Message"));
		// With the latest sample deleted, the second one becomes the latest.
		assertEquals("2026-04-02 08:00:00", ((List<Map>) json(SAMPLE, "method", "getnews", "sbcode", "701")).get(0).get("collectime"));
		// Puts back a sample with temperature 9 at the third time, so tests that read the
		// station's samples still find one there, whatever order they run in.
		sql("insert into TR_QX_ZXCY (ID, DEVICEID, TEMPERATURE, COLLECTIME) values (799, 701, 9, to_date('2026-04-03 08:00:00','yyyy-mm-dd hh24:mi:ss'))");
	}

	@Test
	public void roadSegmentStatisticsAreSummedChartedAndBoundedByTime() throws Exception {
		Map speed = (Map) ((List) ((Map) json(STAT, "method", "getspeeddata", "jzzcid", "701", "jzzcname", "东风路", "page", "1",
				"pagesize", "10", "sortname", "updatetime", "sortorder", "asc")).get("Rows")).get(0);
		// (32.5 + 41 + 62.26) / 3 = 45.2533, answered as 45.25.
		assertEquals("45.25", speed.get("pjcs"));
		assertEquals("东风路", speed.get("jzzcname"));
		// The earliest and latest update times span the three rewritten rows.
		assertEquals("2026-04-01 09:00:00", speed.get("minupdatetime"));
		assertEquals("2026-04-03 09:00:00", speed.get("maxupdatetime"));
		String[] range = { "jzzcid", "701", "timestart", "2026-04-02 09:00:00", "timestop", "2026-04-03 09:00:00",
				"sortname", "updatetime", "sortorder", "asc" };
		// Each entry is a chart method followed by the two values expected for the second and
		// third day.
		for (String[] chart : new String[][] { { "getspeedTJTdata", "41", "62.26" }, { "gettimedata", "3.5", "4.5" },
				{ "getclldata", "200", "300" } }) {
			// copyOf pads the method pair with nulls up to the full length, and arraycopy then
			// fills them with the range.
			String[] p = Arrays.copyOf(new String[] { "method", chart[0] }, 2 + range.length);
			System.arraycopy(range, 0, p, 2, range.length);
			Map data = (Map) ((Map) json(STAT, p)).get("Data");
			assertEquals(Arrays.asList(chart[1], chart[2]), data.get("bardata"));
			assertEquals(Arrays.asList("2026-04-02 09:00:00", "2026-04-03 09:00:00"), data.get("bxdata"));
			// griddata names the road by its FULLNAME.
			assertEquals("东风路上行", ((Map) ((List) data.get("griddata")).get(0)).get("jzzcname"));
		}
	}

	@Test
	public void statisticExportsPutTheirDataFromRowThreeUnderTheHeaders() throws Exception {
		// From the third day on, only the last statistics row matches.
		String filter = "&jzzcid=701&timestart=2026-04-03%2000:00:00";
		for (String[] export : new String[][] { { "cllExport", "车流量", "300" }, { "speedExport", "平均车速", "62.26" },
				{ "timeExport", "平均占用时间", "4.5" } }) {
			Sheet sheet = download(STAT + "?method=" + export[0] + filter);
			// Index 1 holds the headers, with the export's own measure in column 1. Data starts at
			// index 2, the third row, and index 3 is absent because one row matched.
			assertEquals(export[1], sheet.getRow(1).getCell(1).getStringCellValue());
			assertEquals("东风路上行", sheet.getRow(2).getCell(0).getStringCellValue());
			assertEquals(export[2], sheet.getRow(2).getCell(1).getStringCellValue());
			assertEquals(null, sheet.getRow(3));
		}
	}

	@Test
	public void weatherAnalysisChartsAndExportsTheStationSamples() throws Exception {
		String tree = post("/wheather_zhfx.do", "method", "queryCkzclist");
		assertTrue(tree.contains("七号站") && tree.contains("气象站"));
		// From the second day on, two samples are charted.
		Map data = (Map) ((Map) json("/wheather_zhfx.do", "method", "getstationdata", "deviceid", "701",
				"timestart", "2026-04-02 00:00:00", "page", "1", "pagesize", "10")).get("Data");
		assertEquals(Arrays.asList("2026-04-02 08:00:00", "2026-04-03 08:00:00"), data.get("bxdata"));
		assertEquals(Arrays.asList("2.5", "9"), data.get("bardata"));
		// The third-day sample has no humidity, as in the row put back at the end of the samples
		// test.
		assertEquals(Arrays.asList("50", null), data.get("humidity"));
		assertEquals("七号站", ((Map) ((List) data.get("griddata")).get(0)).get("name"));
		// Up to the end of the first day, only the first sample is exported, with the
		// collection-time header in column 11.
		Sheet sheet = download("/wheather_zhfx.do?method=Export&deviceid=701&timestop=2026-04-01%2023:00:00");
		assertEquals("采集时间", sheet.getRow(1).getCell(11).getStringCellValue());
		assertEquals("七号站", sheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals("1.5", sheet.getRow(2).getCell(1).getStringCellValue());
		assertEquals(null, sheet.getRow(3));
	}

	@Test
	public void failedSavesAndDeletesCloseTheirConnection() throws Exception {
		String[][] failing = { { SAMPLE, "method", "insertOrUpdate", "addorupdate", "add", "deviceid", "701", "temperature", "warm" },
				{ SAMPLE, "method", "del", "ID", "x" }, { "/KKCJ.do", "method", "del", "ID", "x" },
				{ "/TR_LL_LDYDJL_ZX.do", "method", "del", "ID", "x" } };
		for (String[] f : failing) {
			int before = sessions();
			// Each entry is a path followed by its parameters. The answer is ignored, and only
			// sessions() must stay the same.
			post(f[0], Arrays.copyOfRange(f, 1, f.length));
			assertEquals(f[0] + " " + f[2], before, sessions());
		}
	}

	@Test
	public void aFailedInterfaceInsertIsReported() throws Exception {
		// A non-number average speed makes the interface insert answer text that contains 500.
		assertTrue(post(STAT, "method", "Adddata", "ldsxxid", "701", "pjcs", "fast", "pjzysj", "1", "cll", "1").contains("500"));
	}

	@Test
	public void checkpointListAddsOneLinkForEachCheckpoint() throws Exception {
		String path = "/KKCJ.do";
		sql("insert into XT_CK_ZC (ID, CODE, NAME, FULLNAME) values (711, 'K711', '卡口一', '东风路卡口一')",
				"insert into XT_CK_ZC (ID, CODE, NAME, FULLNAME) values (712, 'K712', '卡口二', '东风路卡口二')",
				"insert into XT_CK_SB_SP_SXJ (ID, WWIP) values (711, '10.1.1.1')",
				"insert into XT_CK_SB_SP_SXJ (ID, WWIP) values (712, '10.1.1.2')");
		// cjdbh lists two checkpoints, and one link row is added for each.
		Map r = (Map) json(path, "method", "insertOrUpdate", "addorupdate", "add", "ldsxxid", "701", "cjdbh", "711,712", "clgx", "1");
		assertEquals("增加成功！", r.get("Message"));
		// treesid 0701 is road 701's SID, so both links are listed.
		Map page = (Map) json(path, "method", "queryPageList", "treesid", "0701", "page", "1", "pagesize", "10", "sortname", "ld.cjdbh");
		assertEquals(2L, page.get("Total"));
		Map row = ((List<Map>) page.get("Rows")).get(1);
		assertEquals("10.1.1.2", row.get("wwip"));
		// Sorted by cjdbh, the second row is checkpoint 712, with its camera's WWIP and with clgx
		// 1 shown as 驶出.
		assertEquals("驶出", row.get("cclgx"));
		assertEquals("东风路上行", row.get("jzzcname"));
		r = (Map) json(path, "method", "insertOrUpdate", "addorupdate", "update", "id", (String) row.get("id"), "cjdbh", "712", "clgx", "0");
		assertEquals("修改成功！", r.get("Message"));
		assertEquals("删除成功！", ((Map) json(path, "method", "del", "ID", (String) row.get("id"))).get("Message"));
		page = (Map) json(path, "method", "queryPageList", "treesid", "0701", "page", "1", "pagesize", "10");
		assertEquals(1L, page.get("Total"));
		// A SID that matches no road answers an empty body.
		assertEquals("", post(path, "method", "queryPageList", "treesid", "0799"));
	}
}
