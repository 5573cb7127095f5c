/*
 * Forwards runtime-permission results from the Unity activity to a tracker class looked up by name
 * at runtime. Each requested permission is logged first, and the app runs whether or not that
 * class is packaged.
 */
package com.jaldevan.tapdblib;

import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MainActivity extends UnityPlayerActivity
{
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        try
        {
            Log.d("kdltapdblib", "onRequestPermissionsResult");
            if(null != permissions) for (String s : permissions)
            {
                Log.d("kdltapdblib", "Request " + s );
            }
            Class cls = Class.forName("com.xindong.tyrantdb.TyrantdbGameTracker");
            Method trackerMethod = cls.getMethod("onRequestPermissionsResult", int.class, String[].class, int[].class);
            // Passing null as the receiver works only because the looked-up method is static; the
            // three arguments are passed through unchanged.
            trackerMethod.invoke(null, requestCode, permissions, grantResults);
        }
        catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
        {
            // tracker is optional; ignore when it is not available
        }
    }

}
