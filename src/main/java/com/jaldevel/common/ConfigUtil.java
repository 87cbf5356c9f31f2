/*
 * Supplies fixed connection timeout and pool size limits as hard-coded static values, without
 * reading any external configuration.
 */
package com.jaldevel.common;

/**
 * 配置文件类
 *
 */
public class ConfigUtil {

	/** 连接时间*/  
	public static int getConnectTimeout(){
		return 6000; 
	}
	/** 读取连接时间*/  
	public static int getReadTimeout() {  
		return 6000;
	}
	/** 最大连接数*/  
	public static int getMaxTotal(){
		return 200; 
	}
	/** 每条路由最大连接数*/  
	public static int getMaxPerRoute(){
		return 50;
	}
	/** 最大路由数*/  
	public static int getMaxRoute(){
		return 100; 
	}


}
