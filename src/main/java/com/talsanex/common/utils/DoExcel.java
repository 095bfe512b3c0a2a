/*
 * Fills the first sheet of an .xls template with rows of maps and saves the result as a new
 * timestamped file, leaving the template file unchanged.
 */
package com.talsanex.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * 按模板导出Excel(.xls)
 */
public class DoExcel {

	/**
	 * 打开模板 templateDir/title.xls，从第startRow行（从1开始）起逐行写入各字段，
	 * 另存到exportDir下以title开头的新文件，返回其路径
	 */
	public String writeExcel(String title, List rows, String[] fields, int startRow,
			String templateDir, String exportDir) {
		try (InputStream in = new FileInputStream(new File(templateDir, title + ".xls"));
				HSSFWorkbook book = new HSSFWorkbook(in)) {
			Sheet sheet = book.getSheetAt(0);
			for (int i = 0; i < rows.size(); i++) {
				Map row = (Map) rows.get(i);
				// createRow replaces any template row at that index; startRow 3 puts the first map
				// in the third sheet row, index 2.
				Row line = sheet.createRow(startRow - 1 + i);
				for (int j = 0; j < fields.length; j++) {
					// Cells follow the order of fields; missing or null values become empty text,
					// and every value is written as a string, numbers included.
					Object value = row.get(fields[j]);
					line.createCell(j).setCellValue(value == null ? "" : value.toString());
				}
			}
			File dir = new File(exportDir);
			dir.mkdirs();
			// The millisecond suffix gives each export its own name unless two exports of one
			// title run in the same millisecond.
			File out = new File(dir, title + "_" + System.currentTimeMillis() + ".xls");
			try (OutputStream os = new FileOutputStream(out)) {
				book.write(os);
			}
			return out.getPath();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
