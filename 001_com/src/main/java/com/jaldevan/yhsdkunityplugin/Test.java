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
        for (Map.Entry<String, Object> entry : map.entrySet())
        {
            String str2 = str + entry.getKey() + " : " ;
            Object o = entry.getValue();
            // Boxed numbers and booleans get a one-letter type tag and strings are quoted.
            // Anything else, null included, falls through to brackets, so a null value prints as
            // "[null]".
            if( o instanceof Integer)
                str2 += "I " + o;
            else if(o instanceof Long)
                str2 += "L " + o;
            else if(o instanceof Double)
                str2 += "D " + o;
            else if(o instanceof Float)
                str2 += "F " + o;
            else if(o instanceof Boolean)
                str2 += "B " + o;
            else if(o instanceof String)
                    str2 += "\"" + o + "\"";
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
