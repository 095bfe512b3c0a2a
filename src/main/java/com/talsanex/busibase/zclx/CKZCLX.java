package com.talsanex.busibase.zclx;

/**
 * 仓库资产类型（XT_CK_ZCLX_JC的ID）
 */
public class CKZCLX {

	/** 红绿灯组 */
	public static final int HLDZ = 15;
}
