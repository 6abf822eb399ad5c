/*
 * Models an image category parsed from JSON, with Chinese and English names, total counts and page
 * counts. The getters choose the English or Chinese value by VeldelinConfig.isEnglish. Two types
 * are equal when their leibieid matches.
 */
package com.veldelin.image.model;

import com.veldelin.image.VeldelinConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示类别
 */
public class Type {

	public int leibieid;

	private String leibie;

	public String jieshao;
	
	private String leibie_en;

	private int zongshu = 0;

	private int zongyeshu = 0;
	
	private int zongshu_en = 0;

	private int zongyeshu_en = 0;
	
	/**
	 * The page starts at 0, unlike CommentWrapper's 1, and nothing in this class changes it.
	 */
	public int currentPage = 0;

	private static final String TAG = "Type";

	public Type() {

	}

	public Type(int leibieid) {
		this.leibieid = leibieid;
	}
	
	public int getTotalPage(){
		return VeldelinConfig.isEnglish ? zongyeshu_en : zongyeshu;
	}
	
	public String getTypeName(){
		return VeldelinConfig.isEnglish ? leibie_en : leibie;
	}
	
	public int getTotalCount(){
		return VeldelinConfig.isEnglish ? zongshu_en : zongshu;
	}

	/**
	 * Both language counts are set, so getTotalCount returns this value in either language. The
	 * page counts are left unchanged.
	 */
	public void setTotalCount(int totalCount){
		zongshu = totalCount;
		zongshu_en = totalCount;
	}
	
	@Override
	public boolean equals(Object o){
		return (o == this)? true:((o instanceof Type)? (((Type)o).leibieid == this.leibieid):false);
	}

	@Override
	public String toString() {
		// Prints the Chinese name and page count whatever the language setting is.
		return "Type: id = " + leibieid + ", name = " + leibie + ", totalPage = " + zongyeshu
				+ ", \njieshao = " + jieshao;
	}

	public static List<Type> constructTypeList(JSONArray json) {
		List<Type> types = null;
		// A null array gives a null list.
		if (json != null) {
			int len = json.length();
			types = new ArrayList<Type>(len);
			for (int i = 0; i < len; i++) {

				try {
					JSONObject item = json.getJSONObject(i);
					Type type = new Type();
					type.leibieid = item.getInt("leibieid");
					type.leibie = item.getString("leibie");
					type.leibie_en = item.getString("leibie_en");
					type.jieshao = item.getString("jieshao");
					type.zongshu = item.getInt("zongshu");
					type.zongyeshu = item.getInt("zongyeshu");
					type.zongshu_en = item.getInt("zongshu_en");
					type.zongyeshu_en = item.getInt("zongyeshu_en");
					types.add(type);
				} catch (JSONException e) {
					e.printStackTrace();
					// A bad element stops parsing but keeps the earlier ones. If element 2 of 5
					// fails, the list holds elements 0 and 1.
					break;
				}

			}
		}

		return types;
	}

}
