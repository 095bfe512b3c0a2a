package com.talsanex.busibase.zclx;

/**
 * 建筑资产类型（XT_JZ_ZCLX_JC的ID）
 */
public class JZZCLX {

	/** 路段上下行 */
	public static final int SXX = 3;
}
