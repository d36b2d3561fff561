/*
 * Collects android.resource URIs for videos packed into the app; each is the package URI followed
 * by a numeric resource id.
 */
package com.evralix.config;

public class Url_Path {

	/** 无法连接的时候，新手计划所用到的视频的path */
	public static final String Plan_NoConn_Video_Path = "android.resource://com.evralix.phonedrone/2131623936";
	/** 新手计划连接无人机返控器的视频的path */
	public static final String Plan_Novice_Video_Conn_Remote = "android.resource://com.evralix.phonedrone/2131624004";
	/** wifi连接视频path */
	public static final String Plan_Novice_Video_Conn_Wifi = "android.resource://com.evralix.phonedrone/2131624006";
	/** 开启新手计划视频地址 */
	public static final String Plan_Novice_Video_Open_Plan = "android.resource://com.evralix.phonedrone/2131624005";
	/**
	 * The prefix that every URI above starts with; appending a resource id to it gives a URI of
	 * the same form.
	 */
	private static final String rawPath = "android.resource://com.evralix.phonedrone/";
}
