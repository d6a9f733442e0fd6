/*
 * Resolves resource ids by type and name in the app's own package at runtime. The other three
 * methods simply delegate to getResourceId.
 */
package cn.draritro.sdk.util;

import android.content.Context;

public class ResourceUtil {

    public static int getResourceId(Context context, String type, String name) {
        // getIdentifier takes name, type and package, in a different order from this method's
        // parameters. It returns 0 when nothing matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResId(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }

    public static int getId(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }

    public static int getIdentifier(Context context, String type, String name) {
        return getResourceId(context, type, name);
    }
}
