/*
 * Reads and writes map data through the dataBaseService inherited from BaseBO. Read methods build
 * SQL strings and return the service's row lists; the layer and area tree methods also append a
 * synthetic root row. Write methods store route or area points and update coordinates. Ids and
 * coordinates from callers go through numeric or numericList before being concatenated into SQL,
 * and text goes through quote, while getPicFileName binds its values on a PreparedStatement.
 * Methods that take a connection from dataBaseService release it in a finally block through
 * closeConnection; the save methods hand that connection to PublicBO.insertOrUpdateTable.
 */
package com.talsanex.jtll.webgis;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.busibase.zclx.CKZCLX;
import com.talsanex.busibase.zclx.JZZCLX;
import com.talsanex.common.BaseBO;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The class has no fields of its own, so every method depends only on its arguments and the
 * inherited dataBaseService.
 */
public class WebGisBo extends BaseBO {

	/**
	 * @Description:查询CF_USER表的全部记录
	 */
	@SuppressWarnings("unchecked")
	public List getAllSB() {

		String sqlstr = "select * from CF_USER";
		List  list = dataBaseService.executeQuery(sqlstr);

		return list;

	}
	
	
	/**
	 * Shapes layer rows as a flat tree for the client: every queried row gets pid 0, and one extra
	 * row with id 0 and pid -1 is appended as the root labelled 图层, so the root comes last in the
	 * list.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List getLayer(){
		
		String sqlstr="select * from TR_LL_LAYER_JC";
		List  list = dataBaseService.executeQuery(sqlstr);
		
		//加入一行，作为“图层”节点
		HashMap map=new HashMap();
		map.put("id", 0);
		map.put("layername", "图层");
		map.put("pid", -1);
		
		//把所有本地的树节点的pid都设置为0,从而指向上面这个“图层”节点
		if(list!=null)
		{
			for(int i=0;i<list.size();i++)
			{
				// Rows are cast to HashMap, so this relies on executeQuery returning HashMap rows;
				// putting pid here overwrites any value already under that key.
				HashMap temp=(HashMap) list.get(i);
				temp.put("pid", 0);
			}
		}
		list.add(map);
		return list;
	}
	
	/**
	 * Builds the same tree shape as getLayer, but for department areas. NAME is aliased to
	 * LAYERNAME so area rows carry the same name column as the layer tree, and the root row is
	 * 管辖区域.
	 */
	@SuppressWarnings("unchecked")
	public List getArea(){
		String sqlstr="select ID,NAME AS LAYERNAME,JD,WD from CF_Department_Area ";
		List  list = dataBaseService.executeQuery(sqlstr);
		//加入一行，作为“管辖区域”节点
		HashMap map=new HashMap();
		map.put("id", 0);
		map.put("layername", "管辖区域");
		map.put("pid", -1);
		//把所有本地的树节点的pid都设置为0,从而指向上面这个“管辖区域”节点
		if(list!=null)
		{
			for(int i=0;i<list.size();i++)
			{
				HashMap temp=(HashMap) list.get(i);
				temp.put("pid", 0);
			}
		}
		list.add(map);
		return list;
	}
	
	/**
	 * 获取GIS信息（用于在BDGIS地图上显示）
	 * @param layerids
	 * @param id
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List getGisData(String layerids,String id,String type){
		// The inner union takes rows from xt_jz_zc and XT_CK_ZC, keeping only those whose type id
		// is listed as a typeid in tr_ll_layer_jc under typesource 'jzzclx' or 'ckzclx'
		// respectively, and tags each row with its layer id. The outer join then adds that layer's
		// display settings (zoom range, icon, line and fill styles). Rows lacking either
		// coordinate are dropped, and the trailing 1=1 lets each optional filter below start with
		// and.
		String sqlstr="select E.*,F.MINZOOM,F.MAXZOOM,F.PICURL,F.PICWIDTH AS PIC_WIDTH,F.PICHEIGHT AS PIC_HEIGHT,F.GETYPE as TYPE,F.LINECOLOR,F.LINEWEIGHT,F.LIENOPACITY,F.FILLCOLOR,F.FILLOPACITY,F.TYPESOURCE from (select A.ID,A.CODE as sbcode,A.NAME,A.NAME AS CONTENT,A.JZZCLXID AS lxid,A.JD AS LNG,A.WD AS LAT,B.NAME AS lxname,M.ID AS LAYERID from xt_jz_zc A  left join xt_jz_zclx_jc B on A.JZZCLXID=B.ID left join tr_ll_layer_jc M on A.Jzzclxid=M.TYPEID  where A.Jzzclxid in (select typeid from  tr_ll_layer_jc where typesource='jzzclx') union select C.ID,C.CODE as sbcode,C.NAME,C.NAME AS CONTENT,C.CKZCLXID AS lxid,C.JD AS LNG,C.WD AS LAT,D.NAME AS lxname,N.ID AS LAYERID from XT_CK_ZC C  left join XT_CK_ZCLX_JC D on C.CKZCLXID=D.ID  left join tr_ll_layer_jc N on C.CKZCLXID=N.TYPEID where C.CKZCLXID in (select typeid from  tr_ll_layer_jc where typesource='ckzclx')) E left join tr_ll_layer_jc F on E.LAYERID=F.ID where 1=1  AND E.lng is not null and E.lat is not null "; 
		List  list=null;
		
		// Each argument must be non-null; an empty string skips that filter.
		if(!layerids.equals(""))
		{
			// layerids is a comma-separated list, so "3, 7" becomes 3,7; a non-numeric entry makes
			// numeric throw NumberFormatException before any query runs.
			sqlstr=sqlstr+" and LAYERID IN ("+numericList(layerids)+") ";
		}
		if(!id.equals(""))
		{
			sqlstr=sqlstr+" and E.ID="+numeric(id);
		}
		if(!type.equals(""))
		{
			// The value is compared with the layer table's GETYPE, and quote doubles single quotes
			// so it stays inside the literal, e.g. a'b becomes a''b.
			sqlstr=sqlstr+" and GETYPE='"+quote(type)+"'";
		}
		
		list = dataBaseService.executeQuery(sqlstr);
		
		return list;
	}
   /**
    * 
    * @Description 获取GIS信息（用于在BDGIS地图上显示），测试接口(用于测点显示)
	* @param layerids
	* @param id
	* @param type
	* @return
    */
	@SuppressWarnings("unchecked")
	public List getGisData_Test(String layerids,String id,String type){
		// Same query and filters as getGisData, except that rows with a missing longitude or
		// latitude are kept.
		String sqlstr="select E.*,F.MINZOOM,F.MAXZOOM,F.PICURL,F.PICWIDTH AS PIC_WIDTH,F.PICHEIGHT AS PIC_HEIGHT,F.GETYPE as TYPE,F.LINECOLOR,F.LINEWEIGHT,F.LIENOPACITY,F.FILLCOLOR,F.FILLOPACITY,F.TYPESOURCE from (select A.ID,A.CODE as sbcode,A.NAME,A.NAME AS CONTENT,A.JZZCLXID AS lxid,A.JD AS LNG,A.WD AS LAT,B.NAME AS lxname,M.ID AS LAYERID from xt_jz_zc A  left join xt_jz_zclx_jc B on A.JZZCLXID=B.ID left join tr_ll_layer_jc M on A.Jzzclxid=M.TYPEID  where A.Jzzclxid in (select typeid from  tr_ll_layer_jc where typesource='jzzclx') union select C.ID,C.CODE as sbcode,C.NAME,C.NAME AS CONTENT,C.CKZCLXID AS lxid,C.JD AS LNG,C.WD AS LAT,D.NAME AS lxname,N.ID AS LAYERID from XT_CK_ZC C  left join XT_CK_ZCLX_JC D on C.CKZCLXID=D.ID  left join tr_ll_layer_jc N on C.CKZCLXID=N.TYPEID where C.CKZCLXID in (select typeid from  tr_ll_layer_jc where typesource='ckzclx')) E left join tr_ll_layer_jc F on E.LAYERID=F.ID where 1=1 "; 
		List  list=null;
		
		if(!layerids.equals(""))
		{
			sqlstr=sqlstr+" and LAYERID IN ("+numericList(layerids)+") ";
		}
		if(!id.equals(""))
		{
			sqlstr=sqlstr+" and E.ID="+numeric(id);
		}
		if(!type.equals(""))
		{
			sqlstr=sqlstr+" and GETYPE='"+quote(type)+"'";
		}
		
		list = dataBaseService.executeQuery(sqlstr);
		
//		造一些虚假数据
		double jd=8005113.29692407;
		double wd=2580290.66012047;
		double step=100.00;
		
		for(int i=0;i<5000;i++)
		{
			jd+=step;
			wd+=step;
			HashMap temp=new HashMap();
			temp.put("id", String.valueOf(i));
			temp.put("sbcode", String.valueOf(i));
			temp.put("name", "摄像机"+String.valueOf(i));
			temp.put("content", "摄像机"+String.valueOf(i));
			temp.put("lxid", "16");
			temp.put("lng", String.valueOf(jd));
			temp.put("lat", String.valueOf(wd));
			temp.put("lxname", "摄像机");
			temp.put("layerid", "17");
			temp.put("minzoom", "0");
			temp.put("maxzoom", "20");
			temp.put("picurl", "Image/SheBei/lukou1.png");
			temp.put("pic_width", "25");
			temp.put("pic_height", "25");
			temp.put("type", "point");
			temp.put("linecolor", "");
			temp.put("lineweight", "");
			temp.put("lineopcity", "");
			temp.put("fillcolor", "");
			temp.put("fillopcity", "");
			temp.put("typesource", "");
			
			list.add(temp);
		}
		
		return list;
	}
	
	
	/**
	 * @Description:实时加载地图静态信息数据（路)
	 *@return
	 */
	@SuppressWarnings("unchecked")
	public List getLdsxxYDZTData(){
		
		// Returns one row per XT_JZ_Points record of each JZZCLX.SXX asset that has coordinates,
		// because the inner join repeats the asset for every stored point. The left joins add a
		// status colour from tr_ll_ldydjl_zx and TR_LL_LKLX_JC, and nvl falls back to #828282 when
		// there is none. A road with several status records is repeated once per record. Fixed
		// style values are returned as columns so each row can be drawn directly.
		String sqlstr="select A.ID,'ldsxx' as layerid,A.name,A.code as sbcode,A.jzzclxid as lxid,'路段上下行' as lxname,A.name as content,A.jd as lng,A.wd as lat,D.POINTS,0 as state,0 as minzoom,20 as maxzoom,'polyline' as type,0.7 as lineopacity,4 as lineweight,nvl(C.Colorvalue,'#828282') AS linecolor from xt_jz_zc A " + 
				      " inner join XT_JZ_Points D on A.ID=D.PARENTID " +
				      " left join tr_ll_ldydjl_zx B on A.id=b.ROADID " +
				      " LEFT JOIN TR_LL_LKLX_JC C ON B.YDZTID=C.ID " + 
				      " WHERE A.JZZCLXID="+JZZCLX.SXX+" and A.JD is not NULL AND A.WD is not NULL ";
		
		List  list=null;
		
		list = dataBaseService.executeQuery(sqlstr);
		
		return list;
	}
	 
	/**
	 * @Description:实时加载地图静态信息数据（路口）
	 *@return
	 */
	@SuppressWarnings("unchecked")
	public List getHLDZTData(){
		// Lists CKZCLX.HLDZ assets with the coordinates of their parent xt_jz_zc row, joined
		// through Jzzcid, rather than their own, plus the angle from XT_CK_SB_HLDZ.
		String sqlstr="select A.ID,'hldzt' as layerid,A.name,A.code as sbcode,A.ckzclxid as lxid,D.NAME as lxname,A.name as content,C.jd as lng,C.wd as lat,B.Angle as angle,0 as state,0 as minzoom,20 as maxzoom,'point' as type from xt_ck_zc A " +
				" left join XT_CK_SB_HLDZ B on A.ID=B.ID " +
				" left join xt_jz_zc C on A.Jzzcid=C.Id " +
				" left join XT_CK_ZCLX_JC D on A.CKZCLXID=D.ID " +
				" where A.ckzclxid="+CKZCLX.HLDZ;
		List list = dataBaseService.executeQuery(sqlstr);
		// Every row gets the same icon, so it is looked up once and copied into each row;
		// getPicFileName opens and closes its own connection after this query has finished.
		String picurl = getPicFileName(WebGisConstant.ckzclx_source, String.valueOf(CKZCLX.HLDZ));
		for (int i = 0; i < list.size(); i++) {
			((HashMap) list.get(i)).put("picurl", picurl);
		}
		return list;
	}
	
	
	/**
	 * @Description:实时加载地图静态信息数据(轨迹回撒用)（路)
	 *@return
	 */
	@SuppressWarnings("unchecked")
	public List getLdsxxGJData(){

			// Unlike getLdsxxYDZTData, there is no status join and the colour is a fixed gray.
			// Rows are ordered by asset id, then Inorder, so each road's point records arrive
			// together and in sequence. to_char with 'fm9999990.9999' returns 0.7 as the text 0.7.
			String sqlstr="select A.ID,B.Inorder,'ldsxx' as layerid,A.name,A.code as sbcode,A.jzzclxid as lxid,'路段上下行' as lxname,A.name as content,B.points,0 as state,0 as minzoom,20 as maxzoom,'polyline' as type,to_char(0.7,'fm9999990.9999') as lineopacity,4 as lineweight,'#828282' AS linecolor from xt_jz_zc A " + 
				      " inner join XT_JZ_Points B on A.ID=B.PARENTID WHERE A.JZZCLXID="+JZZCLX.SXX+" and A.JD is not NULL AND A.WD is not NULL order by A.id asc,B.Inorder asc";
		
			List  list=null;
		
			list = dataBaseService.executeQuery(sqlstr);
		
			return list;
	  
	  }

	/**
	 * @Description:实时加载地图静态信息数据(轨迹回撒用)（区域)
	 *@return
	 */
	@SuppressWarnings("unchecked")
	public List getAreaGJData(){
		
		// Area counterpart of getLdsxxGJData, drawn as polygons: one row per CF_Department_Points
		// record of each area that has coordinates. sbcode is fixed at 0, lxid is 'area', and
		// opacities and weight are returned as text through to_char.
		String sqlstr="select A.ID,'area' as layerid,A.name,0 as sbcode,'area' as lxid,'管辖区域' as lxname,A.name as content,A.jd as lng,A.wd as lat,B.Points,0 as state,0 as minzoom,20 as maxzoom,'polygon' as type,1 as lineopacity,to_char(0.7,'fm9999990.9999') as lineweight,'#828282' AS linecolor,'#828282' as fillcolor,to_char(0.3,'fm9999990.9999') as fillopacity from CF_DEPARTMENT_AREA A inner join CF_Department_Points B on A.Id=B.Parentid  WHERE A.JD is not NULL AND A.WD is not NULL";
		
		List  list=null;
	
		list = dataBaseService.executeQuery(sqlstr);
		
		return list;
  
  }
	
	
	
	/**
	 * @Description:获取图片文件名
	 * @param type
	 * @param lxid
	 * @return
	 */
	public String getPicFileName(String type,String lxid){
		// Only the two type sources in WebGisConstant are looked up; any other value returns an
		// empty string without touching the database.
		if (!type.equals(WebGisConstant.jzzclx_source) && !type.equals(WebGisConstant.ckzclx_source)) {
			return "";
		}
		String sqlstr = "select PICURL from TR_LL_LAYER_JC where TYPESOURCE=? and TYPEID=?";
		// Both values are bound as parameters rather than concatenated. The statement is closed by
		// try-with-resources, and the connection is released by closeConnection in finally.
		Connection conn = dataBaseService.getConnection();
		try (PreparedStatement ps = conn.prepareStatement(sqlstr)) {
			ps.setString(1, type);
			ps.setString(2, lxid);
			ResultSet rs = ps.executeQuery();
			// Only the first matching row is read; no match and a null PICURL both yield an empty
			// string.
			String picurl = rs.next() ? rs.getString(1) : null;
			return picurl == null ? "" : picurl;
		} catch (SQLException e) {
			// SQLException is wrapped as unchecked, so callers such as getHLDZTData see a
			// RuntimeException.
			throw new RuntimeException(e);
		} finally {
			dataBaseService.closeConnection();
		}
	}
	
	@SuppressWarnings("unchecked")
	public List getJZZCLX(){
		String sqlstr="select NAME,ID as typeid from XT_JZ_ZCLX_JC";
		List list = dataBaseService.executeQuery(sqlstr);
		
		return list;
	}
	
	/**
	 * 根据ParentID值，删除连接线中间的那些中间点
	 * @param id ParentID值
	 */
	public boolean deleteLJPoints(String id){
		try{
			// Removes every stored point of one parent. A non-numeric id throws inside the try and
			// is reported as false, the same as a database failure, so callers cannot tell the two
			// apart.
			String sqlstr="delete from XT_JZ_Points where ParentID="+numeric(id);
			dataBaseService.execute(sqlstr);
			return true;
		}
		catch(Exception ex){
			return false;
		}
	}
	/**
	 * 根据Id值，删除线中间的那些中间点
	 * @param id PARENTID值
	 */
	public boolean deleteLJPoints_Area(String id){
		try{
			// Same as deleteLJPoints, but for CF_Department_Points.
			String sqlstr="delete from CF_Department_Points where PARENTID="+numeric(id);
			dataBaseService.execute(sqlstr);
			return true;
		}
		catch(Exception ex){
			return false;
		}
	}
	
	/**
	 * 保存一个点到数据库中
	 * @param jd 经度
	 * @param wd 纬度
	 * @param inorder 第多少个点
	 * @param id ParentID的值
	 */
	public void saveOnePoint(String jd,String wd,String inorder,String id) throws Exception{
		// getPoints_Ldsxx reads points back sorted by INORDER, so the inorder given here sets the
		// point's place in the route. Values are stored as passed, without a numeric check.
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("PARENTID", id);
		map.put("INORDER", inorder);
		map.put("JD", jd);
		map.put("WD", wd);
		
		PublicBO bo=new PublicBO();
		// The connection is released in finally even when the insert throws; the exception still
		// propagates to the caller.
		Connection conn=dataBaseService.getConnection();
		try {
			bo.insertOrUpdateTable(conn, "XT_JZ_Points", map, "add", "ID");
		} finally {
			dataBaseService.closeConnection();
		}
	}
	
	/**
	 * 保存一个点到数据库中
	 * @param pointsStr 一个点的字符串
	 * @param inorder 第多少个点
	 * @param id ParentID的值
	 */
	public void saveOnePoint_pointsStr(String pointsStr,String inorder,String id) throws Exception{
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("PARENTID", id);
		map.put("INORDER", inorder);
		// Stores the point as a single POINTS string instead of separate JD and WD;
		// getLdsxxYDZTData and getLdsxxGJData read this POINTS column.
		map.put("POINTS", pointsStr);
		
		PublicBO bo=new PublicBO();
		Connection conn=dataBaseService.getConnection();
		try {
			bo.insertOrUpdateTable(conn, "XT_JZ_Points", map, "add", "ID");
		} finally {
			dataBaseService.closeConnection();
		}
	}
	
	/**
	 * 保存一个点到数据库中
	 * @param jd 经度
	 * @param wd 纬度
	 * @param inorder 第多少个点
	 * @param id ID的值
	 */
	public void saveOnePoint_Area(String jd,String wd,String inorder,String id) throws Exception{
		// Area counterpart of saveOnePoint, writing to CF_Department_Points, which getPoints_Area
		// reads back by PARENTID in InOrder order.
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("PARENTID", id);
		map.put("INORDER", inorder);
		map.put("JD", jd);
		map.put("WD", wd);
		
		PublicBO bo=new PublicBO();
		Connection conn=dataBaseService.getConnection();
		try {
			bo.insertOrUpdateTable(conn, "CF_Department_Points", map, "add", "ID");
		} finally {
			dataBaseService.closeConnection();
		}
	}
	
	/**
	 * 保存一个点到数据库中
	 * @param pointsStr 一个点的字符串
	 * @param inorder 第多少个点
	 * @param id ID的值
	 */
	public void saveOnePoint_Area_Ex(String pointsStr,String inorder,String id) throws Exception{
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("PARENTID", id);
		map.put("INORDER", inorder);
		// This POINTS value is what getAreaGJData returns in each area row.
		map.put("POINTS", pointsStr);
		
		PublicBO bo=new PublicBO();
		Connection conn=dataBaseService.getConnection();
		try {
			bo.insertOrUpdateTable(conn, "CF_Department_Points", map, "add", "ID");
		} finally {
			dataBaseService.closeConnection();
		}
	}
	
	/**
	 * 获取路上的点(包括首节点及尾节点)
	 * @param id 道路的id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List getPoints_Ldsxx(String id){
		// Returns a parent's points as lng/lat rows in ascending INORDER, the order set when the
		// save methods stored them.
		String sqlstr="select JD as lng,WD as lat from XT_JZ_Points where ParentID="+numeric(id)+" order by InOrder asc";
		List list = dataBaseService.executeQuery(sqlstr);
		return list;
	}
	@SuppressWarnings("unchecked")
	public List getPoints_Area(String id){
		String sqlstr="select JD as lng,WD as lat from CF_Department_Points where PARENTID="+numeric(id)+" order by InOrder asc";
		List list = dataBaseService.executeQuery(sqlstr);
		return list;
	}
	
  /**
   * 
   * @Description:修改建筑和地面建设的经纬度
   * @param JD
   * @param WD
   * @param id
   */
    public void UpdateGisInfo_JZZC(String JD,String WD,String id){
		
		try
		{
			// All three values pass through numeric first, so a malformed coordinate throws
			// NumberFormatException, which is wrapped in a RuntimeException just like a database
			// error.
			String sqlstr="Update xt_jz_zc set JD="+numeric(JD)+" ,WD="+numeric(WD)+" where ID="+numeric(id);
			dataBaseService.execute(sqlstr);
		}
		catch(Exception ex)
		{	
			throw new RuntimeException(ex);
	    }
	}
    /**
     * 
     * @Description:修改管辖区域的经纬度
     * @param JD
     * @param WD
     * @param id
     */
    public void UpdateGisInfo_Area(String JD,String WD,String id){
		
		try
		{
			String sqlstr="Update CF_Department_Area set JD="+numeric(JD)+" ,WD="+numeric(WD)+" where ID="+numeric(id);
			dataBaseService.execute(sqlstr);
		}
		catch(Exception ex)
		{	throw new RuntimeException(ex);	}
	}

    /**
	 * @Description:获取过车记录总数
	 * @param wheresql
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public int getRowCount(String wheresql) {
		int count = 0;
		// wheresql is appended directly after the alias guoche, so it must start with a space and
		// where, e.g. " where guoche.hphm='X'"; an empty string counts all rows.
		String sql = "select count(1) as count from TR_ZP_TX101ZPSYJL guoche"
				+ wheresql;

		List<Object> list = dataBaseService.executeQuery(sql);

		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			// The count arrives as a String under the key count, and parseInt turns "42" into 42;
			// if no row comes back, the result stays 0.
			count = Integer.parseInt((String) map.get("count"));
		}

		return count;

 }
	
	
	/**
	 * @Description:过车记录分页
	 * @param wheresql
	 * @param beginpage
	 * @param pagesize
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Object> getGuoChePageList(String wheresql, int beginpage,
			int pagesize) {
		List<Object> list = new ArrayList<Object>();

		// Uses the same wheresql contract as getRowCount, so both methods need the same string for
		// the total to match the pages. The left joins only add display names and the capturing
		// device's name and coordinates.
		String sql = " select csys.name as csysname,hpys.name as hpysname,hplx.name as hplxname,fx.name as fxname,cd.name as cdname,cb.name as cbname,"
				+ "guoche.id,guoche.zjtp1,guoche.zjtp2,guoche.zjtp3,guoche.zjtp4,guoche.hphm,guoche.hplxid,to_char(guoche.cjsj,'yyyy-mm-dd hh24:mi:ss') as cjsj,guoche.cjdz,guoche.cjdbh,guoche.clsd,"
				+ "guoche.cjjgbh,guoche.fxbh,guoche.cdxh,guoche.cbid,ckzc.name as sbname,ckzc.jd,ckzc.wd "
				+ " FROM TR_ZP_TX101ZPSYJL guoche "
				+ " left join TR_CL_HPLX_JC hplx on hplx.id = guoche.hplxid "
				+ " left join TR_ZP_FXBM_JC fx on fx.id = guoche.fxbh "
				+ " left join XT_JZ_DL_CDSX_JC cd on cd.id = guoche.cdxh "
				+ " left join TR_CL_CB_JC cb on cb.id = guoche.cbid "
				+ " left join TR_CL_HPYS_JC hpys on hpys.id = guoche.hpysid "
				+ " left join xt_ck_zc ckzc on guoche.sbid=ckzc.id "
				+ " left join TR_CL_CSYS_JC csys on csys.id = guoche.csysid "
				+ wheresql;

		list = dataBaseService.executePageQuery(sql, beginpage, pagesize);

		return list;

	}
	
	/**
	 * @Description:获取设备的相机参数信息
	 * @param sbid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List getSXJInfo(String sbid) {

		String sqlstr = "select * from XT_CK_SB_SP_SXJ where ID=" + numeric(sbid);
		List list = dataBaseService.executeQuery(sqlstr);

		return list;

	}

	@SuppressWarnings("unchecked")
	public List getHLDZIDsByLKIDs(String lkids){
		// Each id joins the parent xt_jz_zc code and the angle with an underscore, so code R12
		// with angle 90 gives R12_90; CONCAT is nested because Oracle's CONCAT takes two
		// arguments. lkids is a comma-separated list of parent ids.
		String sqlstr="select CONCAT(CONCAT(C.Code,'_'),B.Angle) as ID from xt_ck_zc A " +
				" left join XT_CK_SB_HLDZ B on A.ID=B.ID " +
				" left join xt_jz_zc C on A.Jzzcid=C.Id " +
				" where A.ckzclxid="+CKZCLX.HLDZ+" and A.jzzcid in("+numericList(lkids)+")";
		List list = dataBaseService.executeQuery(sqlstr);
		
		return list;
	}
	
	/**
	 * @Description 修改设备的经纬度
	 * @param id
	 * @param jd
	 * @param wd
	 * @param typesource
	 * @return
	 */
	public String updateaddress(String id,String jd,String wd,String typesource){
		  String result="";
		  try{
			  // typesource picks the table. Any value other than the two WebGisConstant sources
			  // updates nothing and returns an empty string, while any exception, including a
			  // non-numeric argument, yields 修改失败.
			  if(typesource.equals(WebGisConstant.ckzclx_source))
			  {
				  String sql="update XT_CK_ZC set jd="+numeric(jd)+", wd="+numeric(wd)+" where id="+numeric(id);
				  dataBaseService.execute(sql);
				  result="修改成功";
			  }
			  else if(typesource.equals(WebGisConstant.jzzclx_source))
			  {
				  String sql="update XT_JZ_ZC set jd="+numeric(jd)+", wd="+numeric(wd)+" where id="+numeric(id);
				  dataBaseService.execute(sql);
				  result="修改成功";
			  }
		  }catch (Exception e) {
			result="修改失败";
		}
		  return result;
	}

	/**
	 * Builds a BigDecimal only so that non-numeric text throws NumberFormatException, then returns
	 * the trimmed original text: " 12.5 " becomes "12.5", and "1e3" passes unchanged. A null value
	 * throws NullPointerException.
	 */
	private static String numeric(String value) {
		String trimmed = value.trim();
		new BigDecimal(trimmed);
		return trimmed;
	}

	private static String numericList(String values) {
		StringBuilder sb = new StringBuilder();
		// Each part is checked and trimmed. An empty inner part, as in "1,,2", throws, while split
		// drops trailing empty parts, so "1,2," passes as 1,2.
		for (String v : values.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(numeric(v));
		}
		return sb.toString();
	}

	private static String quote(String value) {
		// Doubling each single quote keeps the value inside a single-quoted SQL literal.
		return value.replace("'", "''");
	}

}
