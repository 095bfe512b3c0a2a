/*
 * Reads and writes road-state records in TR_LL_LDYDJL_ZX, joined to the asset table XT_JZ_ZC and a
 * type table, through the inherited dataBaseService. Road and state ids that go into SQL text pass
 * through numericLiteral first, which trims them and throws unless BigDecimal can parse them. The
 * count and page queries take a caller-built where clause with bound parameters, and callers must
 * use the same clause in both. getLED finds a road's display partition id through the template
 * link table and has InfoService render the picture, turning an absolute path into a relative one.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.busibase.service.InfoService;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LukouGLBo extends BaseBO {
	private final Log log = LogFactory.getLog(getClass()); 
	private final PublicBO pbo = new PublicBO();
	
	/**
	 * Asset types 6 and 7 are always excluded; any extra clause is appended directly, so it must
	 * begin with " and ".
	 */
	public List<HashMap<String, Object>> getCkZcTreeList(String wheresql)
	{
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
		String sql = "select * from XT_JZ_ZC where JZZCLXID!=7 and JZZCLXID!=6";
		if(!SystemUtil.isNull(wheresql)){
			sql += wheresql;
		}
		
		list = dataBaseService.executeQuery(sql);
		return list;
	}
	public void Update(String roadId,String stateId)
	{
		// A non-numeric id or state makes numericLiteral throw before any SQL is sent.
		String sql = "update TR_LL_LDYDJL_ZX set YDZTID=("+numericLiteral(stateId)+") where ROADID= ("+numericLiteral(roadId)+")";
		dataBaseService.execute(sql);
	}
	public void Insert(String RoadID,String StateID)
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date_now = df.format(new Date());
		
		int id = getTableKeyId("TR_LL_LDYDJL_ZX");
		try
		{
			// Values are positional: key, road, state, showstate 0, then the current time.
			// showstate 0 shows as '未更新' in the page query.
			String sql = "insert into TR_LL_LDYDJL_ZX values ("+id+","+numericLiteral(RoadID)+","+numericLiteral(StateID)+",0,to_date('"+date_now+"','yyyy-MM-dd HH24:mi:ss'))";
			dataBaseService.execute(sql);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
		
	}
	public boolean isExistRoadState(String roadID)
	{
		String sqlstr = "select count(*) from TR_LL_LDYDJL_ZX where ROADID="+numericLiteral(roadID);
		Object result = dataBaseService.executeScalar(sqlstr);
		int count = 0;
		try
		{
			// A count above zero means the road already has a row, and the caller then updates
			// instead of inserting.
			count = Integer.parseInt(result.toString());
			if(count<=0)
			{
				return false;
			}
			else {
				return true;
			}
		}
		catch (Exception ex)
		{
			return true;
		}
		
	}
	public int getLKGLCount(String wheresql, List<Object> params)
	{
		int count = 0;
		// The left join counts state rows even when no asset matches, unless the where clause
		// filters on z columns.
		String sql = "select count(1) as count from TR_LL_LDYDJL_ZX t left join XT_JZ_ZC z on t.roadid=z.id "+wheresql;
		List<Object> list = dataBaseService.executeQuery(sql, params);
		if(list!=null && list.size()>0)
		{
			HashMap<String, Object> map = (HashMap<String, Object>)list.get(0);
			// The count column is cast to String before parsing, so the driver layer must hand it
			// back as text.
			count = Integer.parseInt((String)map.get("count"));
		}
		return count;
	}
	public List<Object> getLKGLPage(String wheresql,int beginpage,int pagesize,List<Object> params)
	{
		List<Object> list = new ArrayList<Object>();
		// showstate 0 is shown as '未更新' and 1 as '已更新'; any other value comes back as null.
		String sql = "select L.NAME,t.id,t.roadid,t.ydztid, case t.showstate when 0 then '未更新' when 1 then '已更新' end as showstate ,t.updatetime,z.fullname,z.sid from TR_LL_LDYDJL_ZX t left join XT_JZ_ZC z on t.roadid=z.id left join TR_LL_LKLX_JC L on t.ydztid=L.id "+wheresql;
		list = dataBaseService.executePageQuery(sql, params, beginpage, pagesize);
		return list;
	}	
	public String getLED(int lkType,String LDSXXID)
	{
		String ldsxxid;
		try
		{
			// An id that is not numeric returns the default picture here instead of throwing to
			// the caller.
			ldsxxid = numericLiteral(LDSXXID);
		}
		catch (RuntimeException ex)
		{
			return "../../images/picture.png";
		}
		String sql = "select TR_LL_LKTMB.XSFQID from TR_LL_LKTMB inner join TR_LL_LKTMB_LDSXX on TR_LL_LKTMB_LDSXX.Jtlktmbid=TR_LL_LKTMB.Id where TR_LL_LKTMB_LDSXX.ldsxxid="+ldsxxid;
		
		Object object = dataBaseService.executeScalar(sql);
		// A road with no linked template also gets the default picture.
		if(object == null)
		{
			return "../../images/picture.png";
		}
		String fqid = object.toString();
		InfoService infoService = new InfoService();
		String LED =null;
		try
		{
			LED = infoService.CreateLKT(fqid, lkType);
			// Example: "D:/app/lib/led/1.png" has "lib" at index 7 and becomes
			// "../../lib/led/1.png"; a path that starts with "lib" is left as it is. If CreateLKT
			// throws, the method returns null.
			if(LED.indexOf("lib")>0 )
			{
				LED = "../../" + LED.substring(LED.indexOf("lib"));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return LED;
	}	
	/**
	 * The BigDecimal is built only to validate the text. " 12 " returns "12", "12a" throws
	 * NumberFormatException, and a null value throws NullPointerException at trim.
	 */
	private static String numericLiteral(String value)
	{
		String text = value.trim();
		new BigDecimal(text);
		return text;
	}
}
