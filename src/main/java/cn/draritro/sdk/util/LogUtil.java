/*
 * Writes objects to the Android debug log, formatting arrays element by element, under the fixed
 * tag "kkk_sdk" or a tag the caller gives. Both methods format the same way, and the public
 * enabled flag silences both.
 */
package cn.draritro.sdk.util;

import android.util.Log;

import java.lang.reflect.Array;

public class LogUtil {
    /**
     * Static and mutable, and read on every call; setting it false suppresses all output from this
     * class.
     */
    public static boolean enabled = true;

    public static void logObject(Object var) {
        if (enabled) {
            String logStr;
            if (var == null) {
                logStr = "null";
            } else {
                Class clazz = var.getClass();
                // Arrays print their type name and elements, so int[]{1, 2} gives "int[] [ 1, 2
                // ]". Primitive elements are boxed by Array.get, and a nested array shows its
                // default toString.
                if (clazz.isArray()) {
                    StringBuilder sBuilder = new StringBuilder(clazz.getSimpleName());
                    sBuilder.append(" [ ");
                    int arrayLength = Array.getLength(var);
                    for (int i = 0; i < arrayLength; i++) {
                        if (i != 0) {
                            sBuilder.append(", ");
                        }
                        sBuilder.append(Array.get(var, i));
                    }
                    sBuilder.append(" ]");
                    logStr = sBuilder.toString();
                } else {
                    // Non-arrays use their toString; null is handled above as "null".
                    logStr = var + "";
                }
            }

            Log.d("kkk_sdk", logStr);
        }
    }
    public static void logObjectWithTag(Object var,String tag) {
        if (enabled) {
            String logStr;
            if (var == null) {
                logStr = "null";
            } else {
                Class clazz = var.getClass();
                if (clazz.isArray()) {
                    StringBuilder sBuilder = new StringBuilder(clazz.getSimpleName());
                    sBuilder.append(" [ ");
                    int arrayLength = Array.getLength(var);
                    for (int i = 0; i < arrayLength; i++) {
                        if (i != 0) {
                            sBuilder.append(", ");
                        }
                        sBuilder.append(Array.get(var, i));
                    }
                    sBuilder.append(" ]");
                    logStr = sBuilder.toString();
                } else {
                    logStr = var + "";
                }
            }

            Log.d(tag, logStr);
        }
    }
}
