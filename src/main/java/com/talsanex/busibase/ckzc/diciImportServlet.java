/*
 * Receives an .xls upload, or the name of a file already uploaded, and imports its rows. GET and
 * POST both go to doImport. When the "filename" parameter is absent, doImport stores each file
 * part in the web app's /uploadexcel directory under a millisecond-timestamp name. When it is
 * present, doImport reuses that file and sets flag. The rows from ImportExcelData go to
 * diCiGlBo.ImportData together with the treesid and treecj parameters. Its message and the stored
 * path come back as JSON, so the client can send the path back as "filename" to run the import
 * again without uploading.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.common.utils.ImportExcelData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONValue;

/**   
 * 项目名称：taaq     
 * 文件名称：diciImportServlet.java     
 * 类说明：   
 * excel文件上传导入
 */
public class diciImportServlet extends HttpServlet implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private final Log log = LogFactory.getLog(this.getClass());

	/**
	 * Exceptions from doImport are only logged; nothing is written to the response in that case.
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			doImport(request, response);
		} catch (Exception e) {
			log.error(e.getStackTrace());
		}
	}

	/**
	 * The "filename" parameter decides the path: absent means parse a multipart upload, present
	 * means reuse a stored file.
	 */
	protected void doImport(HttpServletRequest request,
			HttpServletResponse response) throws FileUploadException, IOException {
		String again=request.getParameter("filename");
		String treesid=request.getParameter("treesid");
		String cjtree=request.getParameter("treecj");
		String filename=null;
		boolean flag=false;
		if(again==null){
		String path = request.getSession().getServletContext().getRealPath("/uploadexcel") + "/";
		log.info("############上传文件路径："+path);
		String hz = "xls";
		String temfilename = "";
		File tempDirPath = new File(path); // 上传文件目录
		if(!tempDirPath.exists()){
			tempDirPath.mkdirs();
		}
		DiskFileUpload upload = new DiskFileUpload();// 使用Apache的fileUpload组件
		InputStream uploadedstream = null;
		upload.setHeaderEncoding(request.getCharacterEncoding());// 为了防止文件名乱码
		List items = upload.parseRequest(request);// 它是保存着所有从web窗口传进来的内容如file,text,checkbox..
		Iterator iter = items.iterator();
		// If no file part is saved successfully, filename stays empty and is still passed to the
		// Excel reader.
		filename =temfilename;
		while (iter.hasNext()) {
			FileItem item = (FileItem) iter.next();
			// Plain form fields in the multipart body are skipped.
			if (!item.isFormField()) {
				String tempuiid = "";
				uploadedstream = item.getInputStream();
				BufferedInputStream is = null;
				BufferedOutputStream os = null;
				try {
					// The extension starts at the last dot, so "data.XLS" gives ".XLS", which the
					// case-insensitive check accepts. A name with no dot makes substring(-1)
					// throw, and the catch below skips the file.
					hz = item.getName().substring(item.getName().lastIndexOf("."));
					//只保存.xls文件，其他扩展名不写入上传目录
					if (!hz.equalsIgnoreCase(".xls")) {
						// The thrown exception only jumps to the catch block, so the file is not
						// written and filename keeps its previous value.
						throw new IOException(hz);
					}
					tempuiid = String.valueOf(System.currentTimeMillis());
					temfilename = tempuiid + hz;
					is = new BufferedInputStream(item.getInputStream(), 8192);
					// This resolves the same /uploadexcel directory as path above, through the
					// request instead of the servlet context.
					String tempdir = request.getRealPath("/uploadexcel") + "/";
					log.info("############上传文件开始："+tempdir+"/"+temfilename);
					os = new BufferedOutputStream(new FileOutputStream(
							tempdir + temfilename), 4096);
					log.info("############上传文件继续："+tempDirPath+"/"+temfilename);
					int count = 0;
					byte[] buffer = new byte[8192];
					// Copies in 8 KB chunks until read stops returning a positive count.
					while ((count = is.read(buffer)) > 0) {
						os.write(buffer, 0, count);
					}
					log.info("############上传文件成功："+tempdir+"/"+temfilename);
					// filename is set only after the whole file has been copied.
					filename=tempdir+temfilename;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The output stream is closed first so its buffered bytes are flushed to disk.
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						is.close();
					}
					// This stream comes from its own getInputStream call and is closed separately
					// from the buffered one.
					uploadedstream.close();
				}
			}
		}
		}else{
			//只取文件名，读取上传目录下的该文件
			filename=request.getRealPath("/uploadexcel") + "/" + new File(again).getName();
			flag=true;
		}
		List<Map> tklist = null;
		String msg="";
		ImportExcelData doexcel = new ImportExcelData();
		Map map = new HashMap();
		try {
			tklist=doexcel.readExcelByRowCount(filename,2);
			diCiGlBo bo = new diCiGlBo();
			// Any exception from reading or importing replaces the message with the failure text.
			// The response is still written.
			msg=bo.ImportData(request,tklist,flag,treesid,cjtree);
		} catch (Exception e) {
			e.printStackTrace();
			msg="导入失败";
		}
		PrintWriter out = null;

		map.put("msg", msg);
		map.put("filename", filename);
   		String jsonText=JSONValue.toJSONString(map);
   				
		try {
			// encodehead must run before the writer is used so the UTF-8 charset applies.
			out = this.encodehead(request, response);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 返回数据
		out.print(jsonText);
		// The writer is flushed but left open.
		out.flush();
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			doImport(request, response);
		} catch (Exception e) {
			log.error(e.getStackTrace());
		}
	}

	/**
	 * 设置响应信息，设置响应编码格式，设置响应类型
	 * 
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	private PrintWriter encodehead(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("utf-8");
		// The content type is set before getWriter, so the writer it returns encodes in UTF-8.
		response.setContentType("text/html; charset=utf-8");
		PrintWriter out = response.getWriter();
		return out;
	}

	/**
	 * 使用时间戳生成文件名称
	 * 
	 * @param file
	 * @return
	 */
	public String rename(FileItem file) {
		String body = "";
		String ext = "";

		Date date = new Date();
		int pot = file.getName().lastIndexOf(".");

		if (pot != -1) {
			body = new StringBuilder().append(date.getTime()).toString();
			ext = file.getName().substring(pot);
		} else {
			body = new StringBuilder().append((new Date()).getTime())
					.toString();
			ext = "";
		}
		String newName = new StringBuilder().append(body).append(ext)
				.toString();
		return newName;
	}
	
}
