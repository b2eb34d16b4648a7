/*
 * Holds one Bmob record with a channel, an integer id, a request counter, a title, an APK URL and
 * a long time value, each read and written through a plain getter and setter with no checks.
 */
package com.mivarex.pose.model;

import cn.bmob.v3.BmobObject;

public class FristInfor extends BmobObject {

	private String channel;
	private int id;

	/**
	 * Starts at 0, so a new object reports zero requests until setRequestCount is called.
	 */
	private int RequestCount = 0;

	private String title1;
	private String Apkurl;
	private long time;

	public String getApkurl() {
		return Apkurl;
	}

	public String getChannel() {
		return channel;
	}

	public int getId() {
		return id;
	}

	public int getRequestCount() {
		return RequestCount;
	}

	public long getTime() {
		return time;
	}

	public String getTitle1() {
		return title1;
	}

	public void setApkurl(String apkurl) {
		Apkurl = apkurl;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setRequestCount(int requestCount) {
		RequestCount = requestCount;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTitle1(String title1) {
		this.title1 = title1;
	}

}
