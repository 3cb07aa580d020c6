/*
 * Turns any object into a JSON string through one shared Jackson mapper, and rethrows a
 * serialization failure as an unchecked IllegalArgumentException.
 */
package com.mirotix.common.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 对象转JSON字符串
 */
public class JsonHelper {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static String toJson(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
