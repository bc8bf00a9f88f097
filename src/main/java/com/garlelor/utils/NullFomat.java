/*
 * Static helpers that turn null or "null" strings into fixed defaults and test whether a JSON key
 * holds an object.
 */
package com.garlelor.utils;

import org.json.JSONObject;

public class NullFomat {
	/**
	 * 如果等于null或者"null"，返回""
	 */
	public static String nullSafeStringToEmpty(String str){
		if(str == null){
			str = "";
		}
		// The literal text "null", as JSON parsing can yield, is treated like a real null.
		if(str.equals("null")){
			str = "";
		}
		return str;
	}
	
	/**
	 * 如果等于null、"null"或者""，返回"0"
	 */
	public static String nullSafeStringTo0(String str){
		if(str == null){
			str = "0";
		}
		if(str.equals("null")){
			str = "0";
		}
		if(str.equals("")){
			str = "0";
		}
		return str;
	}
	/**
	 * 判断json对象是不否有效
	 */
	public static boolean isTrueJsonObj(JSONObject jsonObject, String tagName){
		// Stays false if the key is missing, is not an object, or jsonObject is null, since every
		// exception is caught.
		boolean flag = false;
	    try {
			jsonObject.getJSONObject(tagName);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return flag;
	}
}
