package com.talsanex.jcxx;

import static com.talsanex.WebApp.json;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BaseDataTest {

	private static final String LANE = "/TR_LL_CHEDAO_JC.do";

	@Test
	public void laneIsAddedListedEditedAndDeleted() throws Exception {
		Map r = (Map) json(LANE, "method", "insertOrUpdate", "points", "add", "CODE", "L1", "NAME", "左转车道", "MEMO", "m");
		assertEquals("增加成功！", r.get("Message"));
		json(LANE, "method", "insertOrUpdate", "points", "add", "CODE", "L2", "NAME", "直行车道", "MEMO", "");
		Map page = (Map) json(LANE, "method", "queryPageList", "name", "车道", "page", "1", "pagesize", "10", "sortname", "code");
		assertEquals(2L, page.get("Total"));
		Map first = (Map) ((List) page.get("Rows")).get(0);
		assertEquals("左转车道", first.get("name"));
		String id = (String) first.get("id");
		r = (Map) json(LANE, "method", "insertOrUpdate", "points", "update", "id", id, "CODE", "L1", "NAME", "右转车道", "MEMO", "m");
		assertEquals("修改成功！", r.get("Message"));
		page = (Map) json(LANE, "method", "queryPageList", "code", "L1", "page", "1", "pagesize", "10");
		assertEquals("右转车道", ((Map) ((List) page.get("Rows")).get(0)).get("name"));
		r = (Map) json(LANE, "method", "del", "ID", id);
		assertEquals("删除成功！", r.get("Message"));
		page = (Map) json(LANE, "method", "queryPageList", "page", "1", "pagesize", "10");
		assertEquals(1L, page.get("Total"));
	}
}
