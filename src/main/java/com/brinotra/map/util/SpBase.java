/*
 * Base class whose subclass names a private preferences file. Values are stored and read as longs.
 */
package com.brinotra.map.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 的简单封装，子类给出文件名
 */
public abstract class SpBase {
	private SharedPreferences mSp;

	protected SpBase(Context context, String prefsName) {
		mSp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public boolean save(String key, long value) {
		// commit writes synchronously and returns whether the write succeeded.
		return mSp.edit().putLong(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return mSp.getLong(key, defValue);
	}
}
