/*
 * User identifiers and name, plus a session number and sampling string.
 */
package com.sina.wbs.api;

/**
 * 用户信息
 */
public interface SdkUser {
	String getUuid();
	
	long getUserLong();
	
	String getUserName();
	
	/**
	 * @return 用于计算采样的数值
	 */
	long getSessionLong();
	
	String getSampling();
}
