/*
 * Wraps reads and writes of one private SharedPreferences file named by the name field; each call
 * fetches the preferences afresh and each write commits synchronously before returning.
 */
package com.galsavan.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * SharePreference的存取封装类
 */
public class SpUtils {
	private static final String name="config";  //pref_name
	private static final int mode = Context.MODE_PRIVATE;  //pre_mode
	//存入数据
	public static final void putBoolean(Context ctx,String key,boolean value){
		SharedPreferences sp = ctx.getSharedPreferences(name, mode);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	// 存入一个list（String）
		@SuppressLint("CommitPrefEdits")
		public static final void putList(Context ctx, String key) {
			SharedPreferences sp = ctx.getSharedPreferences(name, mode);
			SharedPreferences.Editor edit = sp.edit();
			// Stores a one-element set whose sole element is the key itself, replacing any set
			// previously held under that key.
			Set<String> set= new HashSet<String>();
			set.add(key);
			edit.putStringSet(key,set);
			edit.commit();
		}
		
	//存入数据
	public static final void putString(Context ctx,String key,String value){
		SharedPreferences sp = ctx.getSharedPreferences(name, mode);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	
	public static final boolean getBoolean(Context ctx,String key,boolean defValue){
		SharedPreferences sp = ctx.getSharedPreferences(name, mode);
		return sp.getBoolean(key, defValue);
	}

	public static final String getString(Context ctx, String key,
			String defValue) {
		// Returns defValue when the key is absent; a key holding a non-String value makes
		// getString throw ClassCastException.
		SharedPreferences sp = ctx.getSharedPreferences(name, mode);
		return sp.getString(key, defValue);
	}
}
