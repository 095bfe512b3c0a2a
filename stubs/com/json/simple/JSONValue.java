package com.json.simple;

/**
 * Stand-in for the repackaged JSON library that the actions import as com.json.simple, which no
 * registry serves: it hands on to json-simple's org.json.simple.JSONValue.
 */
public class JSONValue {

	public static String toJSONString(Object value) {
		return org.json.simple.JSONValue.toJSONString(value);
	}
}
