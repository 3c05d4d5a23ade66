/*
 * Parses the JSON text, reads the generic type of each field declared by the given class, and
 * returns that same class object.
 */
package com.bradevio.util;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * <br>
 * 类描述: JSON转Bean <br>
 */
public class JSONFromtUtils {
	public static Class<?> fromtJsonToBean(String jsonData, Class<?> cls)
			throws JSONException {

		// The org.json constructor throws JSONException on malformed text, and that exception
		// reaches the caller.
		JSONObject object = new JSONObject(jsonData);
		Field[] fields = cls.getDeclaredFields();
		Type type;
		for (Field field : fields) {
			type = field.getGenericType();
			if (type.toString().equals("int")) {

			}
			if (type.toString().contains("Integer")) {

			}
		}
		object.names();

		return cls;
	}
}
