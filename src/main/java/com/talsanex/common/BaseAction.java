/*
 * Base for Struts dispatch actions: each subclass gets a logger named after its concrete class,
 * its own DataBaseService and a UTF-8 response helper.
 */
package com.talsanex.common;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.actions.DispatchAction;

/**
 * Action基类：按请求参数method分派到同名方法
 */
public class BaseAction extends DispatchAction {

	protected Log log = LogFactory.getLog(getClass());

	protected DataBaseService dataBaseService = new DataBaseService();

	/**
	 * 设置响应信息，设置响应编码格式，设置响应类型
	 */
	public PrintWriter encodehead(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// The request encoding must be set before any parameter is read, or the parameters are
		// decoded with the container's default charset.
		request.setCharacterEncoding("utf-8");
		response.setContentType("text/html; charset=utf-8");
		return response.getWriter();
	}
}
