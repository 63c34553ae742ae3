package com.gardaza.ane.java;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

// JSON text to and from HashMap, on the org.json that Android brings
public class Hashon
{
    public static Hashon createInstance()
    {
        return new Hashon();
    }

    // a HashMap with nested objects as HashMap; null where the text is no JSON object
    public HashMap<String, Object> fromJson(String json)
    {
        try {
            return toHashMap(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public String fromHashMap(HashMap<String, Object> map)
    {
        return new JSONObject(map).toString();
    }

    private HashMap<String, Object> toHashMap(JSONObject obj) throws JSONException
    {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = obj.get(key);
            map.put(key, (value instanceof JSONObject) ? toHashMap((JSONObject) value) : value);
        }
        return map;
    }
}
