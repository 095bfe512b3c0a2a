/*
 * Drives the road-state handler at /LukouGL.do in a shared web app. A state change is expected to
 * be published on a JMS topic, saved as one row per road in TR_LL_LDYDJL_ZX, and drawn into an LED
 * picture coloured by the chosen state. An embedded, non-persistent ActiveMQ broker is started
 * once for the class, and its URL reaches the app through the activemq.url system property, which
 * each test sets before posting. The other tests cover a missing broker, a bad state id, and the
 * congestion-record handler at /TR_LL_LDYDJL_ZX.do.
 */
package com.talsanex.busibase.ckzc;

import static com.talsanex.WebApp.json;
import static com.talsanex.WebApp.post;
import static com.talsanex.WebApp.scalar;
import static com.talsanex.WebApp.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 12 and 20: setting a road's state, and the congestion records. */
public class RoadStateTest {

	private static final String LUKOU = "/LukouGL.do";
	private static BrokerService broker;
	private static String brokerUrl;

	@BeforeClass
	public static void brokerAndRoads() throws Exception {
		broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// Port 0 lets the OS pick a free port, and the publishable connect string carries the port
		// actually bound, so clients reach the right one.
		brokerUrl = broker.addConnector("tcp://localhost:0").getPublishableConnectString();
		broker.start();
		// Roads 501 and 502 are type 3 and road 503 is type 7. Only road 501 is linked to the
		// template, whose XSFQID is 51. The two road-condition types carry red and green.
		sql("insert into XT_JZ_ZC (ID, CODE, NAME, FULLNAME, SID, JZZCLXID) values (501, 'R501', '解放路', '解放路上行', '0501', 3)",
				"insert into XT_JZ_ZC (ID, CODE, NAME, SID, JZZCLXID) values (502, 'R502', '人民路', '0502', 3)",
				"insert into XT_JZ_ZC (ID, CODE, NAME, JZZCLXID) values (503, 'R503', '机房', 7)",
				"insert into TR_LL_LKLX_JC (ID, CODE, NAME, COLORVALUE) values (501, 'K501', '拥堵', '#FF0000')",
				"insert into TR_LL_LKLX_JC (ID, CODE, NAME, COLORVALUE) values (502, 'K502', '畅通', '#00FF00')",
				"insert into TR_LL_CONGESTIONSTATE_JC (ID, CODE, NAME) values (601, 'S601', '缓行')",
				"insert into TR_LL_CONGESTIONSTATE_JC (ID, CODE, NAME) values (602, 'S602', '堵塞')",
				"insert into TR_LL_LKTMB (ID, NAME, XSFQID) values (501, '模板', 51)",
				"insert into TR_LL_LKTMB_LDSXX (ID, JTLKTMBID, LDSXXID) values (501, 501, 501)");
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		// Cleared so that later tests in the same JVM do not aim at a broker that has been
		// stopped.
		System.clearProperty("activemq.url");
		broker.stop();
	}

	private static int pictureColour(String answer) throws Exception {
		// The answer is a relative path to the generated picture, and the file name carries 51,
		// the XSFQID of the seeded template.
		assertTrue(answer, answer.startsWith("../../") && answer.endsWith("lib/LKT_51.png"));
		BufferedImage image = ImageIO.read(new File("target/test-led/lib/LKT_51.png"));
		// The mask drops the alpha byte, so an opaque red pixel 0xFFFF0000 compares as 0xFF0000.
		return image.getRGB(5, 5) & 0xFFFFFF;
	}

	@Test
	public void settingARoadStatePublishesSavesOnceAndDrawsTheLedPicture() throws Exception {
		System.setProperty("activemq.url", brokerUrl);
		Connection connection = new ActiveMQConnectionFactory(brokerUrl).createConnection();
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// The consumer subscribes before any post because a non-durable topic subscriber only
		// receives messages published after it exists.
		MessageConsumer consumer = session.createConsumer(session.createTopic("MQ_LLFX_YDZT"));

		// State 501 is the red road-condition type, so the picture turns red. The second update to
		// green then proves the picture is redrawn each time.
		assertEquals(0xFF0000, pictureColour(post(LUKOU, "method", "UPDATE", "ROADID", "501", "YDZTID", "501")));
		assertEquals("{\"roadid\":501,\"ydztid\":501}", ((TextMessage) consumer.receive(5000)).getText());
		assertEquals(0x00FF00, pictureColour(post(LUKOU, "method", "UPDATE", "ROADID", "501", "YDZTID", "502")));
		assertEquals("{\"roadid\":501,\"ydztid\":502}", ((TextMessage) consumer.receive(5000)).getText());
		connection.close();
		// Two updates for the same road must leave one row, holding the latest state.
		assertEquals("1", scalar("select count(1) from TR_LL_LDYDJL_ZX where ROADID=501"));
		assertEquals("502", scalar("select YDZTID from TR_LL_LDYDJL_ZX where ROADID=501"));
		assertEquals(0x00FF00, pictureColour(post(LUKOU, "method", "getLEDPic", "ROADID", "501")));

		// treesid 0501 is the SID of road 501, and the row's name is that of its current state,
		// 502.
		Map page = (Map) json(LUKOU, "method", "getLDGLPage", "treesid", "0501", "page", "1", "pagesize", "10",
				"sortname", "t.id", "sortorder", "asc");
		assertEquals(1L, page.get("Total"));
		Map row = ((List<Map>) page.get("Rows")).get(0);
		assertEquals("畅通", row.get("name"));
		assertEquals("未更新", row.get("showstate"));
		assertEquals("解放路上行", row.get("fullname"));
	}

	@Test
	public void withoutABrokerTheStateIsStillSaved() throws Exception {
		// No broker is expected on port 1, so publishing fails while the save must still go
		// through.
		System.setProperty("activemq.url", "tcp://localhost:1");
		post(LUKOU, "method", "UPDATE", "ROADID", "502", "YDZTID", "501");
		assertEquals("501", scalar("select YDZTID from TR_LL_LDYDJL_ZX where ROADID=502"));
		// Road 502 has no template link, and the answer is the default picture instead of a drawn
		// one.
		assertEquals("../../images/picture.png", post(LUKOU, "method", "getLEDPic", "ROADID", "502"));
		String tree = post(LUKOU, "method", "queryCkzclist");
		assertTrue(tree.contains("人民路"));
		// Only the type-3 roads appear in the tree, and the type-7 row is left out.
		assertFalse(tree.contains("机房"));
	}

	@Test
	public void aStateThatIsNotSavedIsNotAnsweredWithThePicture() throws Exception {
		System.setProperty("activemq.url", "tcp://localhost:1");
		// Road 504 does not exist and the state id is not a number, so the answer must not be a
		// picture path.
		assertFalse(post(LUKOU, "method", "UPDATE", "ROADID", "504", "YDZTID", "x").endsWith(".png"));
	}

	@Test
	public void congestionRecordsAreAddedByInterfaceListedEditedAndDeleted() throws Exception {
		String path = "/TR_LL_LDYDJL_ZX.do";
		// Clears any row the no-broker test already saved for road 502, since JUnit does not fix
		// the order of test methods.
		sql("delete from TR_LL_LDYDJL_ZX where ROADID=502");
		post(path, "method", "Adddata", "roadid", "502", "ydztid", "601");
		post(path, "method", "Adddata", "roadid", "502", "ydztid", "602");
		// The second Adddata replaces the first instead of adding a row.
		assertEquals("1", scalar("select count(1) from TR_LL_LDYDJL_ZX where ROADID=502"));
		String id = scalar("select ID from TR_LL_LDYDJL_ZX where ROADID=502");
		Map page = (Map) json(path, "method", "queryPageList", "page", "1", "pagesize", "10", "sortname", "cs.roadid");
		Map row = null;
		// Keeps the last row whose roadid is 502, because the page may also hold rows of other
		// roads.
		for (Map r : (List<Map>) page.get("Rows")) {
			row = "502".equals(r.get("roadid")) ? r : row;
		}
		assertEquals("人民路", row.get("roadname"));
		// Shows the state name of 602, the later of the two states sent.
		assertEquals("堵塞", row.get("ydztname"));

		Map r = (Map) json(path, "method", "insertOrUpdate", "addorupdate", "add", "roadid", "503", "ydztid", "601", "showstate", "1");
		assertEquals("增加成功！", r.get("Message"));
		r = (Map) json(path, "method", "insertOrUpdate", "addorupdate", "update", "id", id, "ydztid", "601");
		assertEquals("修改成功！", r.get("Message"));
		assertEquals("601", scalar("select YDZTID from TR_LL_LDYDJL_ZX where ID=" + id));
		assertEquals("删除成功！", ((Map) json(path, "method", "del", "ID", id)).get("Message"));
		assertEquals("0", scalar("select count(1) from TR_LL_LDYDJL_ZX where ROADID=502"));
	}
}
