/*
 * Resolves resources by name in the context's own package; getIdentifier returns 0 when nothing
 * matches.
 */
package cn.draritro.sdk.util;

import android.content.Context;
import android.view.View;

public class ResUtil {

    public static int getResourceId(Context c, String name, String defType){
        return c.getResources().getIdentifier(name, defType, c.getPackageName());
    }

    public static View findViewByName(View v, Context c, String name, String type) {
        return v.findViewById(getResourceId(c, name, type));
    }
}
