/*
 * Extends the Bmob SDK user type with this app's profile, VIP and invite fields. Every field is
 * public and also has a plain getter and setter that read or replace it directly, with no checks
 * and no link between fields, so setVIP leaves vip1 and vipdate unchanged. The two lists start
 * empty rather than null, but their setters keep whatever reference is passed.
 */
package com.mivarex.pose.model;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;

import java.util.ArrayList;
import java.util.List;

public class MyUser extends BmobUser {

	public String openid = null; // 当前用户id
	
	public boolean isVIP = false;  //是否是VIP用户
	/**
	 * A non-empty default, so getNickname returns text, not null, until setNickname is called.
	 */
	public String nickname = "点击”小白点“打开";
	public String imageurl = "";
	
	public String noticeInfo = "";
	
	public String androidid = null; //本地标识id
	
	public boolean isInvite = false;   // 用户输入了邀请码
	
	public boolean vip1 = false;
	/**
	 * Has no initializer, so this stays null until setVipdate is called.
	 */
	public BmobDate vipdate;  //会员到期时间
	
	public List<VipBean> vipbean = new ArrayList<VipBean>();
	
	
	
	
	public String getImageurl() {
		return imageurl;
	}



	public String getOpenid() {
		return openid;
	}



	/**
	 * Returns the live list, so adding to it changes this user's entries.
	 */
	public List<VipBean> getVipbean() {
		return vipbean;
	}



	public boolean isVIP() {
		return isVIP;
	}



	public boolean isVip1() {
		return vip1;
	}



	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}



	public void setOpenid(String openid) {
		this.openid = openid;
	}



	public void setVIP(boolean isVIP) {
		this.isVIP = isVIP;
	}



	public void setVip1(boolean vip1) {
		this.vip1 = vip1;
	}



	public void setVipbean(List<VipBean> vipbean) {
		this.vipbean = vipbean;
	}



	//Invite用户
	
	public List<String> inviteCodes = new ArrayList<String>();   // 邀请码
	
	
	
	
	
	
	public String getNickname() {
		return nickname;
	}

	public String getNoticeInfo() {
		return noticeInfo;
	}



	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setNoticeInfo(String noticeInfo) {
		this.noticeInfo = noticeInfo;
	}
	
	public String getAndroidid() {
		return androidid;
	}

	public void setAndroidid(String androidid) {
		this.androidid = androidid;
	}
	
	
	public boolean isInvite() {
		return isInvite;
	}

	public void setInvite(boolean isInvite) {
		this.isInvite = isInvite;
	}

	
	public List<String> getInviteCodes() {
		return inviteCodes;
	}

	public void setInviteCodes(List<String> inviteCodes) {
		this.inviteCodes = inviteCodes;
	}

	public BmobDate getVipdate() {
		return vipdate;
	}

	public void setVipdate(BmobDate vipdate) {
		this.vipdate = vipdate;
	}

	

	
}
