/*
 * Finds a cookie on a servlet request by exact, case-sensitive name and returns the first match.
 */
package com.talsanex.common;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * 公共工具
 */
public class CommUtil {

	/**
	 * 按名称取cookie的值，没有时为null
	 */
	public static String getCookieByName(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		// getCookies returns null rather than an empty array when the request carries no cookies.
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals(name)) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}
}
