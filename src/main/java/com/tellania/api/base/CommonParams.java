/*
 * Holds one process-wide parameter map that the static methods edit; each new instance copies the
 * entries present at that moment into itself through putParam.
 */
package com.tellania.api.base;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import net.ralrodex.frameworks.http.RequestParams;
import net.ralrodex.frameworks.util.LogUtil;

public class CommonParams extends RequestParams {
	private static ConcurrentHashMap<String, String> commonParams;

	/**
	 * Later edits to the static map never reach an instance that is already built, and a null or
	 * empty map leaves it with no common entries.
	 */
	public CommonParams() {
		if (commonParams != null && commonParams.size() > 0) {
			Iterator<String> iterator = commonParams.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				LogUtil.log("common key:%s,value", key, commonParams.get(key));
				putParam(key, commonParams.get(key));
			}
		}
	}
	
	public static void putParam2(String key, String value) {
		if (null == commonParams) {
			commonParams = new ConcurrentHashMap<String, String>();
		}
		// ConcurrentHashMap throws NullPointerException for a null key or a null value.
		commonParams.put(key, value);
	}

	public static void removeParam2(String key) {
		if (null != commonParams) {
			commonParams.remove(key);
		}
	}
	
	public static void clearParams() {
		if (null != commonParams) {
			commonParams.clear();
		}
	}
}
