/*
 * Kinds of option entries. Every constant passes true to the constructor, so enabled starts true
 * for all five and stays package-visible and mutable.
 */
package cn.xiaoneng.callbacks;

public enum OptionType { 
	/**
	 * 默认相册
	 */
	DEFAULT_PICTRUE(true),
	/**
	 * 默认拍照功能
	 */
	DEFAULT_CAMERA(true),
	/**
	 * 默认评价功能
	 */
	DEFAULT_EVALUATE(true),
	/**
	 * 默认小视频录制
	 */
	DEFAULT_VIDEO(true),
	/**
	 * 自定义功能项
	 */
	SELFDEFINE(true);

	boolean enabled=true;
	 private OptionType(boolean en){
		 this.enabled=en;
	 }
	
}
