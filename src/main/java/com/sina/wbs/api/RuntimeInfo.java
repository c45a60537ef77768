package com.sina.wbs.api;

/**
 * 运行时信息
 */
public interface RuntimeInfo {
	/**
	 * 运行时Tag信息
	 */
	String getRuntimeTag();

	/**
	 * 运行时Value信息
	 */
	double getRuntimeValue();
}
