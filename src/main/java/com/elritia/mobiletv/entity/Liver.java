/*
 * Process-wide store for the signed-in user's account details: every field and method is static,
 * so all callers share one set of values, which are null until set and stay until overwritten or
 * until the process ends.
 */
package com.elritia.mobiletv.entity;

public class Liver {
	/**
	 * There is no instance to create; values are read and written through the class name, for
	 * example Liver.getAccount(), and nothing here validates or clears them.
	 */
	private static String account;
	private static String password;
	private static String nickName;
	private static String mobileSn;
	private static String email;
	private static String sex;
	private static String telno;
	private static String registerTime;
	
	public static String getAccount() {
		return account;
	}
	public static void setAccount(String account) {
		Liver.account = account;
	}
	public static String getPassword() {
		return password;
	}
	public static void setPassword(String password) {
		Liver.password = password;
	}
	public static String getNickName() {
		return nickName;
	}
	public static void setNickName(String nickName) {
		Liver.nickName = nickName;
	}
	public static String getMobileSn() {
		return mobileSn;
	}
	public static void setMobileSn(String mobileSn) {
		Liver.mobileSn = mobileSn;
	}
	public static String getEmail() {
		return email;
	}
	public static void setEmail(String email) {
		Liver.email = email;
	}
	public static String getSex() {
		return sex;
	}
	public static void setSex(String sex) {
		Liver.sex = sex;
	}
	public static String getTelno() {
		return telno;
	}
	public static void setTelno(String telno) {
		Liver.telno = telno;
	}
	public static String getRegisterTime() {
		return registerTime;
	}
	public static void setRegisterTime(String registerTime) {
		Liver.registerTime = registerTime;
	}	
	
}
