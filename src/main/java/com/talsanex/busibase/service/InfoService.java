/*
 * Draws a congestion strip for a display zone. One query collects a colour per road section of the
 * zone's template, and the colours then become equal-width cells in a PNG under the configured
 * directory. The query uses the inherited dataBaseService shared connection, which the finally
 * block releases.
 */
package com.talsanex.busibase.service;

import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * LED诱导屏信息服务
 */
public class InfoService extends BaseBO {

	private static final int BAR_WIDTH = 40;
	private static final int BAR_HEIGHT = 20;

	/**
	 * 生成显示分区fqid的路况图：分区模板所含的每个路段一格，填充路段当前拥堵状态的颜色（无状态为灰色），
	 * 写入配置项led.dir所指的lib目录，返回图片的绝对路径
	 */
	public String CreateLKT(String fqid, int lkType) throws Exception {
		// The left joins keep sections that have no current record or status, and their null
		// colour turns gray in toColor; sorting by section id fixes the left-to-right order.
		String sql = "select c.COLORVALUE from TR_LL_LKTMB m"
				+ " inner join TR_LL_LKTMB_LDSXX l on l.JTLKTMBID=m.ID"
				+ " left join TR_LL_LDYDJL_ZX z on z.ROADID=l.LDSXXID"
				+ " left join TR_LL_LKLX_JC c on c.ID=z.YDZTID"
				+ " where m.XSFQID=? order by l.LDSXXID";
		List<Color> colors = new ArrayList<Color>();
		Connection conn = dataBaseService.getConnection();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, fqid);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				colors.add(toColor(rs.getString(1)));
			}
		} finally {
			dataBaseService.closeConnection();
		}
		// Each section gets a 40-pixel cell, with at least one cell because BufferedImage rejects
		// width 0; 3 sections give 120x20, and none gives a plain gray 40x20.
		BufferedImage image = new BufferedImage(BAR_WIDTH * Math.max(1, colors.size()), BAR_HEIGHT,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, image.getWidth(), BAR_HEIGHT);
		for (int i = 0; i < colors.size(); i++) {
			g.setColor(colors.get(i));
			// Each cell is one pixel narrower than its slot, so the gray background shows as a
			// separator between sections.
			g.fillRect(i * BAR_WIDTH, 0, BAR_WIDTH - 1, BAR_HEIGHT);
		}
		g.dispose();
		File dir = new File(SystemUtil.getConfig("led.dir")).getAbsoluteFile();
		dir.mkdirs();
		// There is one file per zone, so a new image replaces the earlier one for the same fqid.
		File file = new File(dir, "LKT_" + fqid + ".png");
		ImageIO.write(image, "png", file);
		return file.getPath();
	}

	private static Color toColor(String value) {
		try {
			// decode accepts forms such as #FF0000, 0xFF0000 or a decimal number; null throws
			// NullPointerException, which is caught here like a malformed value.
			return Color.decode(value);
		} catch (RuntimeException e) {
			return Color.GRAY;
		}
	}
}
