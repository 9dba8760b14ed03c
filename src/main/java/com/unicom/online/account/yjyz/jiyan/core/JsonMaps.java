/*
 * Converts between JSON text and plain HashMap/ArrayList trees using org.json. parseMap turns text
 * into nested HashMaps and ArrayLists. toJson goes the other way and also accepts primitive arrays
 * and String arrays. Both directions swallow errors: parseMap yields an empty map and toJson an
 * empty string.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonMaps {
	
	public static HashMap parseMap(String json) {
		JSONObject jsonObject;
		try {
			// Null, empty and unparsable input all give an empty map.
			if(json == null || json.isEmpty())
				return new HashMap();
			// a top-level array is wrapped so it can be parsed as an object
			if(json.startsWith("[") && json.endsWith("]"))
				json = "{\"fakelist\":" + json + "}";
			// For example, "[1,2]" becomes a map whose single key "fakelist" holds the list [1,
			// 2].
			jsonObject = new JSONObject(json);
            return jsonObjectToMap(jsonObject);
		} catch(Throwable e) {
            return new HashMap();
		}
    }
	

    /**
     * Copies members recursively. Members whose value is JSON null are dropped, so
     * {"a":null,"b":1} becomes {b=1}.
     */
    private static HashMap jsonObjectToMap(JSONObject jsonObject) {
    	Iterator it;
    	Object value;
    	String key;
        HashMap map = new HashMap();
        for( it = jsonObject.keys(); it.hasNext(); ) {
            key = (String)it.next();
            value = jsonObject.opt(key);
            if(JSONObject.NULL.equals(value))
            	value = null;
            if(value != null) {
            	if(value instanceof JSONObject)
            		value = jsonObjectToMap((JSONObject)value);
            	else if(value instanceof JSONArray)
            		value = jsonArrayToList((JSONArray)value);
				map.put(key, value);
            }
        }
        return map;
    }

    /**
     * Converts elements recursively and keeps their positions; a JSON null element stays in the
     * list as JSONObject.NULL rather than being removed.
     */
    private static ArrayList jsonArrayToList(JSONArray jsonArray) {
    	Object value;
        ArrayList list = new ArrayList();
        int len = jsonArray.length();
        for(int i = 0; i < len; i++)         {
        	value = jsonArray.opt(i);
        	if(value instanceof JSONObject)
        		value = jsonObjectToMap((JSONObject)value);
        	else if(value instanceof JSONArray)
        		value = jsonArrayToList((JSONArray)value);
            list.add(value);
        }
        return list;
    }
    
    /**
     * Returns "" if conversion throws, for instance on a non-String key, which fails the cast in
     * mapToJsonObject.
     */
    public static String toJson(HashMap map) {
    	String json;
    	
		try {
			JSONObject jsonObject = mapToJsonObject(map);
			json = jsonObject.toString();
		} catch (Throwable e) {
			json = "";
		}
		return json;
    }
    
    /**
     * Only HashMap and ArrayList values, plus primitive arrays and String arrays, are converted.
     * Every other value, including other Map or List types, goes to put as it is.
     */
    private static JSONObject mapToJsonObject(HashMap map) throws JSONException {
    	Object value;
    	JSONObject jsonObject = new JSONObject();
    	for(Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {
    		value = entry.getValue();
    		if(value instanceof HashMap)
    			value = mapToJsonObject((HashMap)value);
    		else if(value instanceof ArrayList)
    			value = listToJsonArray((ArrayList)value);
    		else if(isPrimitiveArray(value))
    			value = listToJsonArray(primitiveArrayToList(value));
    		jsonObject.put((String)entry.getKey(), value);
    	}
    	return jsonObject;
    }
    
    private static boolean isPrimitiveArray(Object o) {
    	return (o instanceof byte[]) || (o instanceof short[]) || (o instanceof int[]) || (o instanceof long[])
    			|| (o instanceof float[]) || (o instanceof double[]) || (o instanceof char[]) || (o instanceof boolean[]) || (o instanceof String[]);
    }
    
    /**
     * Boxes each element into a new list, and String[] is copied rather than wrapped. Returns null
     * only for types that isPrimitiveArray rejects, and its single caller checks isPrimitiveArray
     * first.
     */
    private static ArrayList primitiveArrayToList(Object o) {
    	ArrayList list;
    	if(o instanceof byte[]) {
    		list = new ArrayList();
    		for(byte b : (byte[])o)
    			list.add(Byte.valueOf(b));
    		return list;
    	}
    	if(o instanceof short[]) {
    		list = new ArrayList();
    		for(short b : (short[])o)
    			list.add(Short.valueOf(b));
    		return list;
    	}
    	if(o instanceof int[]) {
    		list = new ArrayList();
    		for(int b : (int[])o)
    			list.add(Integer.valueOf(b));
    		return list;
    	}
    	if(o instanceof long[]) {
    		list = new ArrayList();
    		for(long b : (long[])o)
    			list.add(Long.valueOf(b));
    		return list;
    	}
    	if(o instanceof float[]) {
    		list = new ArrayList();
    		for(float b : (float[])o)
    			list.add(Float.valueOf(b));
    		return list;
    	}
    	if(o instanceof double[]) {
    		list = new ArrayList();
    		for(double b : (double[])o)
    			list.add(Double.valueOf(b));
    		return list;
    	}
    	if(o instanceof char[]) {
    		list = new ArrayList();
    		for(char b : (char[])o)
    			list.add(Character.valueOf(b));
    		return list;
    	}
    	if(o instanceof boolean[]) {
    		list = new ArrayList();
    		for(boolean b : (boolean[])o)
    			list.add(Boolean.valueOf(b));
    		return list;
    	}
    	if(o instanceof String[]) {
    		return new ArrayList(Arrays.asList((String[])o));
    	}
    	return null;
    }
    
    /**
     * Converts nested HashMap and ArrayList items recursively and appends each item in order.
     */
    private static JSONArray listToJsonArray(ArrayList list) throws JSONException {
    	Object value;
    	JSONArray array = new JSONArray();
    	for(Object item : list) {
    		value = item;
    		if(value instanceof HashMap)
    			value = mapToJsonObject((HashMap)value);
    		else if(value instanceof ArrayList)
    			value = listToJsonArray((ArrayList)value);
    		array.put(value);
    	}
    	return array;
    }

}
