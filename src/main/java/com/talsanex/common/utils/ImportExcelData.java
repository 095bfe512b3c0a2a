/*
 * Reads the first sheet of an .xls or .xlsx file into maps keyed by header text. WorkbookFactory
 * detects the format and opens the file read-only, and DataFormatter renders each cell as Excel
 * displays it.
 */
package com.talsanex.common.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * 读取Excel数据
 */
public class ImportExcelData {

	/**
	 * 第headerRow行（从1开始）为列名，其后每个非空行成为列名到单元格文本的Map
	 */
	public List<Map> readExcelByRowCount(String file, int headerRow) throws Exception {
		List<Map> list = new ArrayList<Map>();
		DataFormatter formatter = new DataFormatter();
		try (Workbook book = WorkbookFactory.create(new File(file), null, true)) {
			Sheet sheet = book.getSheetAt(0);
			Row header = sheet.getRow(headerRow - 1);
			// Data starts just below the header: headerRow 2 reads the header at index 1 and data
			// from index 2; gaps in the sheet are skipped.
			for (int r = headerRow; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null) {
					continue;
				}
				Map<String, String> map = new HashMap<String, String>();
				boolean blank = true;
				// Only columns up to the header's last cell are read, and columns with a blank
				// header are dropped; a row counts as blank when all its named columns are empty.
				for (int c = 0; c < header.getLastCellNum(); c++) {
					String name = formatter.formatCellValue(header.getCell(c)).trim();
					// A missing cell formats as empty text, and both names and values are trimmed.
					String value = formatter.formatCellValue(row.getCell(c)).trim();
					if (name.length() > 0) {
						map.put(name, value);
						blank = blank && value.length() == 0;
					}
				}
				if (!blank) {
					list.add(map);
				}
			}
		}
		return list;
	}
}
