/*
 * Reports whether the JSON string deserializes into clazz with the given Gson; only
 * JsonSyntaxException yields false, and other exceptions propagate.
 */
package com.obvotor.meetup.common;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class Type <T> {
	 public <T> boolean isValid(Gson gson, String json, Class<T> clazz) {
	        try {
	            gson.fromJson(json, clazz);
	            return true;
	        } catch (JsonSyntaxException ex) {
	            return false;
	        }
	    }
}
