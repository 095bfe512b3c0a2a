/*
 * Reads and writes rows of XT_CK_LDSXX_CLSJTJ through the dataBaseService inherited from BaseBO.
 * Every query method appends the caller's wheresql text directly after its fixed SQL, so that text
 * must be empty or begin with a clause such as " where ..." or " order by ...". The three chart
 * methods and the export join XT_JZ_ZC on ldsxxid to add its fullname as jzzcname. The chart
 * methods return the raw rows plus two parallel lists, one of update times and one of a measured
 * column. Rows are added either through PublicBO with a field map or through a positional prepared
 * insert.
 */
package com.talsanex.sjcj.geomag;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.common.BaseBO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XT_CK_LDSXX_CLSJTJ_Bo extends BaseBO{

	/**
	 * Returns 0 when the query gives no row; otherwise the count column is cast to String and
	 * parsed, so the query service is expected to hand values back as text.
	 */
	public int getCount(String wheresql){
		int count=0;
		String sql="select count(1) as count from XT_CK_LDSXX_CLSJTJ  ";
		sql=sql+wheresql;
		List list=dataBaseService.executeQuery(sql);
		if(list!=null&&list.size()>0){
			HashMap<String,Object> map=(HashMap<String, Object>) list.get(0);
			count=Integer.parseInt((String)map.get("count"));
		}
		return count;
	}
	public List<Object> getspeeddata(String wheresql){
		List<Object> list=new ArrayList<Object>();
		String sql1="select * from XT_CK_LDSXX_CLSJTJ ";
		sql1=sql1+wheresql;
		// The filtered select runs as a subquery so that wheresql applies before aggregating.
		// avg(pjcs) is rounded to two decimals, e.g. 36.756 gives 36.76, and returned as text.
		String sql="select to_char(avg(pjcs),'fm9999990.00') as pjcs,max(updatetime) as maxupdatetime,min(updatetime) as minupdatetime from("+sql1+")";
		list=dataBaseService.executeQuery(sql);
		return list;
	}
	/**
	 * Builds chart data for pjcs: index i of bxdata and of bardata both come from row i, so the
	 * two lists always have equal length. With no rows the result is an empty map rather than
	 * null. The SQL has no ordering of its own, so row order depends on any order by inside
	 * wheresql.
	 */
	public HashMap<String,Object> getspeedTJTdata(String wheresql){
		HashMap<String,Object> map=new HashMap<String,Object>();
		// updatetime is formatted to text here so it can be cast to String in the loop, for
		// example a timestamp at half past two in the afternoon becomes "... 14:30:00".
		String sql="select XT_CK_LDSXX_CLSJTJ.id,to_char(XT_CK_LDSXX_CLSJTJ.updatetime,'yyyy-MM-dd hh24:mi:ss')as updatetime,pjcs,XT_JZ_ZC.fullname as jzzcname from XT_CK_LDSXX_CLSJTJ inner join XT_JZ_ZC on XT_CK_LDSXX_CLSJTJ.ldsxxid=XT_JZ_ZC.id  ";
		sql=sql+wheresql;
		List<HashMap<String, Object>> list = dataBaseService.executeQuery(sql);
		if (list != null && list.size() > 0) {
			List<String> barxdata = new ArrayList<String>();
			List<String> bardata = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> rmap = list.get(i);
				barxdata.add((String) rmap.get("updatetime"));
				bardata.add((String) rmap.get("pjcs"));
			}
			map.put("griddata", list);
			map.put("bxdata", barxdata);
			map.put("bardata", bardata);
			return map;
		}
		return map;
	}
	/**
	 * Same shape as getspeedTJTdata, but bardata is filled from pjzysj.
	 */
	public HashMap<String,Object> gettimeTJTdata(String wheresql){
		HashMap<String,Object> map=new HashMap<String,Object>();
		String sql="select XT_CK_LDSXX_CLSJTJ.id,to_char(XT_CK_LDSXX_CLSJTJ.updatetime,'yyyy-MM-dd hh24:mi:ss')as updatetime,pjzysj,XT_JZ_ZC.fullname as jzzcname from XT_CK_LDSXX_CLSJTJ inner join XT_JZ_ZC on XT_CK_LDSXX_CLSJTJ.ldsxxid=XT_JZ_ZC.id  ";
		sql=sql+wheresql;
		List<HashMap<String, Object>> list = dataBaseService.executeQuery(sql);
		if (list != null && list.size() > 0) {
			List<String> barxdata = new ArrayList<String>();
			List<String> bardata = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> rmap = list.get(i);
				barxdata.add((String) rmap.get("updatetime"));
				bardata.add((String) rmap.get("pjzysj"));
			}
			map.put("griddata", list);
			map.put("bxdata", barxdata);
			map.put("bardata", bardata);
			return map;
		}
		return map; 
	}
	/**
	 * Same shape as getspeedTJTdata, but bardata is filled from cll.
	 */
	public HashMap<String,Object> getcllTJTdata(String wheresql){
		HashMap<String,Object> map=new HashMap<String,Object>();
		String sql="select XT_CK_LDSXX_CLSJTJ.id,to_char(XT_CK_LDSXX_CLSJTJ.updatetime,'yyyy-MM-dd hh24:mi:ss')as updatetime,cll,XT_JZ_ZC.fullname as jzzcname from XT_CK_LDSXX_CLSJTJ inner join XT_JZ_ZC on XT_CK_LDSXX_CLSJTJ.ldsxxid=XT_JZ_ZC.id  ";
		sql=sql+wheresql;
		List<HashMap<String, Object>> list = dataBaseService.executeQuery(sql);
		if (list != null && list.size() > 0) {
			List<String> barxdata = new ArrayList<String>();
			List<String> bardata = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> rmap = list.get(i);
				barxdata.add((String) rmap.get("updatetime"));
				bardata.add((String) rmap.get("cll"));
			}
			map.put("griddata", list);
			map.put("bxdata", barxdata);
			map.put("bardata", bardata);
			return map;
		}
		return map;  
	}
	/**
	 * 向数据库中添加记录
	 * @param domap
	 * @throws Exception 
	 */
	public void insert(HashMap<String, Object> domap) throws Exception {
		 // PublicBO is called with mode "add" and the key column "ID" on the shared connection.
		 PublicBO bo = new PublicBO();
		Connection conn = dataBaseService.getConnection();
		try {
			bo.insertOrUpdateTable(conn, "XT_CK_LDSXX_CLSJTJ", domap,
			"add", "ID");
		} finally {
			// Runs in finally, so the service's connection is closed even when the insert throws.
			dataBaseService.closeConnection();
		}
	}
	
	/**
	 * On any failure the statement text is printed and the exception is passed to the caller.
	 */
	public void insert(String ldsxxid,String pjcs,String pjzysj,String cll) throws Exception
	{
		// With no column list, the values map to the table's columns in declared order: a sequence
		// id, the four parameters, the current database time and a fixed source label. A change to
		// the table's column order would misplace these values.
		String sqlstr="insert into XT_CK_LDSXX_CLSJTJ values(SQ_XT_CK_LDSXX_CLSJTJ.nextval,?,?,?,?,SYSDATE,'接口添加')";
		try
		{
			Connection conn = dataBaseService.getConnection();
			try
			{
				// The nested finally blocks close the statement before the connection, in the
				// reverse of the order in which they were opened.
				PreparedStatement ps = conn.prepareStatement(sqlstr);
				try
				{
					ps.setString(1, ldsxxid);
					ps.setString(2, pjcs);
					ps.setString(3, pjzysj);
					ps.setString(4, cll);
					ps.executeUpdate();
				}
				finally
				{
					ps.close();
				}
			}
			finally
			{
				dataBaseService.closeConnection();
			}
		}
		catch(Exception ex)
		{
			System.out.println(sqlstr);
			throw ex;
		}
	}
	/**
	 * Returns the joined rows with all three measures (cll, pjzysj, pjcs) for export, or whatever
	 * executeQuery returns when nothing matches.
	 */
	public List<HashMap<String, Object>> GetExportData(String wheresql){
		String sql="select XT_CK_LDSXX_CLSJTJ.id,to_char(XT_CK_LDSXX_CLSJTJ.updatetime,'yyyy-MM-dd hh24:mi:ss')as updatetime,cll,pjzysj,pjcs,XT_JZ_ZC.fullname as jzzcname from XT_CK_LDSXX_CLSJTJ inner join XT_JZ_ZC on XT_CK_LDSXX_CLSJTJ.ldsxxid=XT_JZ_ZC.id  ";
		sql=sql+wheresql;
		List<HashMap<String, Object>> list = dataBaseService.executeQuery(sql);
		return list;
	}
}
