/*
 * Reads values out of JSON text with org.json, turning parse failures into a logged null or zero
 * result rather than a thrown exception. jsonToObject uses reflection to create an instance of a
 * class and fill its fields from JSON keys with the same names. intArrayToJson converts an int
 * array the other way, into a JSONArray. The only state is the log tag.
 */
package com.sellelor.uc.base.util;

import android.text.TextUtils;

import com.sellelor.uc.base.log.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil
{
    private static final String TAG = JSONUtil.class.getSimpleName();
    
    /**
     * parse json string to map
     * 
     * @param jsonStr
     *            origin json string
     * @return a map of the valid keys and their non-null values, null if json parsing fails
     */
    public static Map<String, Object> parseJsonMap(String jsonStr)
    {
        try
        {
            // A malformed string throws JSONException, which the catch turns into a null return. A
            // well-formed object with no usable keys yields an empty map instead.
            JSONObject o = new JSONObject(jsonStr);
            Iterator<String> it = o.keys();
            Map<String, Object> m = new HashMap<String, Object>();
            while (it.hasNext())
            {
                String key = it.next();
                // Only keys accepted by ListUtil.isValidKey are copied, and the others are dropped
                // silently.
                if (ListUtil.isValidKey(key))
                {
                    Object value = o.get(key);
                    if (null != value)
                    {
                        m.put(key, value);
                    }
                }
            }
            return m;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * get int value from json object by key
     * 
     * @param data json object, may be null
     * @param key
     * @return value; null if data is null or the value is missing or not an int
     */
    public static Integer getIntOrNull(JSONObject data, String key)
    {
        try
        {
            // getInt throws JSONException when the key is missing or not convertible to int, and
            // the catch returns null. A null object returns null without logging.
            return data != null ? data.getInt(key) : null;
        }
        catch (JSONException jsonErr)
        {
            LogUtil.e(TAG, "name: " + key + "jsonErr: " + jsonErr);
            return null;
        }
    }
    
    public static String getStringValue(String jsonString, String key)
    {
        if (TextUtils.isEmpty(jsonString) || TextUtils.isEmpty(key))
        {
            return null;
        }
        String value = null;
        try
        {
            JSONObject mJsonObject = new JSONObject(jsonString);
            // optString returns an empty string for a missing key. Only a null or empty input, or
            // unparseable JSON, gives null.
            value = mJsonObject.optString(key);
        }
        catch (JSONException e)
        {
            LogUtil.e(TAG, "getValueByKey->failed, key =%s, value = %s, errorMsg:%s", key, jsonString, e.getMessage());
        }
        return value;
    }
    
    public static int getIntValue(String jsonString, String key)
    {
        if (TextUtils.isEmpty(jsonString) || TextUtils.isEmpty(key))
        {
            return 0;
        }
        
        int value = 0;
        try
        {
            JSONObject mJsonObject = new JSONObject(jsonString);
            // optInt gives 0 for a missing or non-numeric key and also converts numeric strings.
            // For example, {"a":"12"} with key a yields 12, and key b yields 0.
            value = mJsonObject.optInt(key);
        }
        catch (JSONException e)
        {
            LogUtil.e(TAG, "getValueByKey->failed, key =%s, value = %s, errorMsg:%s", key, jsonString, e.getMessage());
        }
        return value;
    }
    
    public static long getLongValue(String jsonString, String key)
    {
        if (TextUtils.isEmpty(jsonString) || TextUtils.isEmpty(key))
        {
            return 0;
        }
        long value = 0;
        try
        {
            JSONObject mJsonObject = new JSONObject(jsonString);
            // Same rules as getIntValue: a missing key gives 0, and numeric strings such as "5"
            // become 5L.
            value = mJsonObject.optLong(key);
        }
        catch (JSONException e)
        {
            LogUtil.e(TAG, "getValueByKey->failed, key =%s, value = %s, errorMsg:%s", key, jsonString, e.getMessage());
        }
        return value;
    }

    /**
     * Needs a no-argument constructor reachable by newInstance. Fields are written without
     * setAccessible, so every non-static, non-final declared field must be accessible from this
     * class. Any failure, including a reflection error, a type mismatch or bad JSON, makes the
     * whole call return null.
     */
    public static Object jsonToObject(String json, Class clz){

        try {
            if(null == json || null == clz){
                LogUtil.d(TAG, "jsonToJava->invalid param, json = %s, clz = %s", json, clz);
                return null;
            }

            JSONObject obj = new JSONObject(json);

            Object objReturn = clz.newInstance();

            // getDeclaredFields covers only fields declared in clz itself, so inherited fields
            // keep their constructor values.
            Field[] declaredFields = clz.getDeclaredFields();
            for (Field field: declaredFields) {
                Class type = field.getType();
                String modifier = Modifier.toString(field.getModifiers());

                // Static and final fields are skipped, so constants and class-level state are
                // never overwritten.
                if(modifier.contains("static") || modifier.contains("final")){
                    continue;
                }

                if(type == int.class){
                    // The primitive branches use opt* getters, so a missing key writes a default:
                    // 0 for integral types, false for boolean, and NaN for double and float, since
                    // optDouble returns NaN.
                    field.setInt(objReturn, obj.optInt(field.getName()));

                }else if(type == float.class){
                    field.setFloat(objReturn, (float)obj.optDouble(field.getName()));

                }else if(type == short.class){
                    field.setShort(objReturn, (short)obj.optInt(field.getName()));

                }else if(type == long.class){
                    field.setLong(objReturn, obj.optLong(field.getName()));

                }else if(type == char.class){
                    // Chars are read as JSON numbers and cast. For example, 65 becomes 'A'.
                    field.setChar(objReturn, (char)obj.optInt(field.getName()));

                }else if(type == byte.class){
                    field.setByte(objReturn, (byte)obj.optInt(field.getName()));

                }else if(type == boolean.class){
                    field.setBoolean(objReturn, obj.optBoolean(field.getName()));

                }else if(type == double.class){
                    field.setDouble(objReturn, obj.optDouble(field.getName()));
                }else {
                    // Any other type receives the raw org.json value, or null if the key is
                    // missing. A value whose type does not match the field, such as a JSONObject
                    // for a String field, throws and ends the whole call with null.
                    field.set(objReturn, obj.opt(field.getName()));

                }
            }

            return objReturn;
        }catch (Exception e){
            LogUtil.e(TAG, "jsonToJava->exception: %s", e.getMessage());

        }

        return null;
    }

    public static JSONArray intArrayToJson(int[] intArray){
        // A null or empty array returns null rather than an empty JSONArray. For example, {1, 2}
        // becomes [1,2].
        if(null != intArray && intArray.length > 0){
            JSONArray jsonArray = new JSONArray();
            for (int value: intArray) {
                jsonArray.put(value);
            }

            return jsonArray;
        }

        return null;
    }
}
