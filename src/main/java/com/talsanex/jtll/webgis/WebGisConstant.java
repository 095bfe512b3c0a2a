package com.talsanex.jtll.webgis;

/**
* @ClassName: WebGisConstant 
* @Description: GIS所用的常量
 */
public class WebGisConstant {
	/**
	* @Fields jzzclx_source_id : 建筑和地面设备类型的来源标识
	 */
	public static int jzzclx_source_id=0;
	/**
	* @Fields jzzclx_source : 建筑和地面设备类型在TR_LL_LAYER_JC表中typesource字段的值。
	 */
	public static String jzzclx_source="jzzclx";
	/**
	* @Fields ckzclx_source_id : 开窗设备类型的来源标识
	 */
	public static int ckzclx_source_id=1;
	/**
	* @Fields ckzclx_source : 开窗设备类型在TR_LL_LAYER_JC表中typesource字段的值。
	 */
	public static String ckzclx_source="ckzclx";

}
