/*
 * Copies the named request parameters into a map, using the caller's spelling of each name as the
 * key.
 */
package com.talsanex.common;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求参数处理
 */
public class DoCommon {

	/**
	 * 把所列参数放入Map，键为所列名称。请求中没有该名称时读其小写形式，都没有的不放入。
	 */
	public HashMap<String, Object> requestToMap(HttpServletRequest request, String[] names) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (String name : names) {
			String value = request.getParameter(name);
			if (value == null) {
				// Fallback for forms that send lower-case names, e.g. CODE read from code; an
				// empty string still counts as present.
				value = request.getParameter(name.toLowerCase());
			}
			if (value != null) {
				map.put(name, value);
			}
		}
		return map;
	}
}
