/*
 * Turns an object into JSON with Dubbo's JSON writer, rethrowing its IOException unchecked.
 */
package com.jaldevel.heart.json;

import com.alibaba.dubbo.common.json.JSON;

import java.io.IOException;

public class JsonUtils {

	/** 对象转JSON字符串 */
	public static String Object2Json(Object obj) {
		try {
			return JSON.json(obj);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
