/*
 * Queries the station table XT_CK_ZC and the weather readings in TR_QX_ZXCY for
 * wheather_zhfxAction. getCount, getwheatherTJTdata and GetExportData share the same left join, so
 * one wheresql string built by the action applies to all three. Each method appends the caller's
 * wheresql directly to its SQL.
 */
package com.talsanex.sjcj.geomag;

import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 综合分析业务逻辑类
 */
public class wheather_zhfxBo extends BaseBO{

	
	
	public List<HashMap<String, Object>> getCkZcTreeList(String wheresql) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Only stations with ckzclxid 29 or 30 are listed. Any extra text is appended after this
		// condition.
		String sql="select * from XT_CK_ZC where ckzclxid=29  or  ckzclxid=30 ";
		if(!SystemUtil.isNull(wheresql)){
			sql=sql+wheresql;
		}
		list=dataBaseService.executeQuery(sql);
		return list;
	}
	/**
	 * 站点气象数据平均值统计
	 */
	public List<Object> getstationdata(String wheresql){
		List<Object> list=new ArrayList<Object>();
		String sql1="select * from TR_QX_ZXCY ";
		sql1=sql1+wheresql;
		// Each reading is averaged over the filtered rows. All averages except humidity and
		// pressure are formatted with to_char using the mask '0.000', and humidity and pressure
		// are left as raw averages.
		String sql="select to_char(avg(temperature),'0.000') as temperature,avg(humidity) as humidity,to_char(avg(precipitation),'0.000') as precipitation,avg(pressure) as pressure,to_char(avg(windspeed),'0.000') as windspeed,to_char(avg(visibility),'0.000') as visibility,to_char(avg(waterthick),'0.000') as waterthick,to_char(avg(icethick),'0.000') as icethick,to_char(avg(snowthicj),'0.000') as snowthicj,to_char(avg(road_wd),'0.000') as road_wd from("+sql1+")";
		list=dataBaseService.executeQuery(sql);
		return list;
	}
	/**
	 * 查询记录总数
	 * @param wheresql
	 * @return
	 */
	public int getCount(String wheresql) {
		int count=0;
		// The join matches a station's code against deviceid converted to varchar2(50). As a left
		// join it keeps readings that have no matching station, so the count matches the rows that
		// getwheatherTJTdata returns.
		String sql="select count(1) as count from TR_QX_ZXCY qx left join  XT_CK_ZC ck on ck.code=cast(qx.deviceid as varchar2(50)) ";
		sql=sql+wheresql;
		List list=dataBaseService.executeQuery(sql);
		if(list!=null&&list.size()>0){
			HashMap<String,Object> map=(HashMap<String, Object>) list.get(0);
			count=Integer.parseInt((String)map.get("count"));
		}
		return count;
	}
	/**
	 * 根据报表生成统计数据汇总
	 * @param wheresql
	 * @return
	 */
	public HashMap<String,Object> getwheatherTJTdata(String wheresql){
		HashMap<String,Object> map=new HashMap<String,Object>();
		String sql="select qx.*,ck.name from TR_QX_ZXCY qx left join  XT_CK_ZC ck on ck.code=cast(qx.deviceid as varchar2(50)) ";
		sql=sql+wheresql;
		List<HashMap<String, Object>> list = dataBaseService.executeQuery(sql);
		if (list != null && list.size() > 0) {
			List<String> barxdata = new ArrayList<String>();
			List<String> bardata = new ArrayList<String>();
			List<String> humidity = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> rmap = list.get(i);
				// collectime, temperature and humidity are cast to String, so executeQuery is
				// expected to return them as text. The three lists stay index-aligned with the
				// rows.
				barxdata.add((String) rmap.get("collectime"));
				bardata.add((String) rmap.get("temperature"));
				humidity.add((String) rmap.get("humidity"));
			}
			map.put("griddata", list);
			map.put("bxdata", barxdata);
			map.put("bardata", bardata);
			// humidity is a second series alongside bardata and uses the same x-axis as bxdata.
			map.put("humidity", humidity);
			return map;
		}
		return map;
	}
	public List<HashMap<String, Object>> GetExportData(String wheresql){
		String sql="select qx.*,ck.name from TR_QX_ZXCY qx left join  XT_CK_ZC ck on ck.code=cast(qx.deviceid as varchar2(50)) ";
		sql=sql+wheresql;
		List<HashMap<String, Object>> list = dataBaseService.executeQuery(sql);
		return list;
	}
}
