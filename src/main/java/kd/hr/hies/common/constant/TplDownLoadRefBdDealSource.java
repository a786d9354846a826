/*
 * Two source codes for base-data handling in template download, with a test for the dropdown one.
 */
package kd.hr.hies.common.constant;

import kd.sdk.annotation.SdkPublic;

@SdkPublic(scriptName = "模板基础资料数据处理来源")
public interface TplDownLoadRefBdDealSource {
	/**
	 * 下拉列表
	 */
	public final static String DROPDOWN_LIST = "dropdownList";
	/**
	 * sheet页
	 */
	public final static String SHEET_LIST = "sheetList";
	
	/**
	 * Calling equals on the constant makes a null source return false instead of throwing.
	 */
	public static boolean isDropdownList(String source) {
		return DROPDOWN_LIST.equals(source);
	}
}
