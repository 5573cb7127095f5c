/*
 * Turns a string-keyed map into a readable text dump with one "key : value" line per entry, then
 * logs and returns it; a second method returns fixed text.
 */
package com.jaldevan.yhsdkunityplugin;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Test
{
    public static String TestHashMap(HashMap<String, Object> map)
    {
        if(map == null)
            return null;

        // An empty map gives "" and a null map gives null. Entries follow HashMap iteration order;
        // for example, key "n" holding Integer 3 becomes "n : I 3\n".
        String str = "";
        for (Map.Entry<String, Object> i : map.entrySet())
        {
            String str2 = str + i.getKey() + " : " ;
            Object o = i.getValue();
            // Boxed numbers and booleans get a one-letter type tag and strings are quoted.
            // Anything else, null included, falls through to brackets, so a null value prints as
            // "[null]".
            if( o instanceof Integer)
                str2 += "I " + (Integer)o;
            else if(o instanceof Long)
                str2 += "L " + (Long)o;
            else if(o instanceof Double)
                str2 += "D " + (Double)o;
            else if(o instanceof Float)
                str2 += "F " + (Float)o;
            else if(o instanceof Boolean)
                str2 += "B " + (Boolean)o;
            else if(o instanceof String)
                    str2 += "\"" + (String)o + "\"";
            else
                str2 += "[" + o + "]";

            str = str2 + "\n";
        }
        Log.i("KDL", "TestHashMap: " + str);
        return str;
    }

    public static String GetTestContent()
    {
        return "Test content from yhsdkunityplugin!! SAMPLEVENDOR";
    }
}
