/*
 * Reads two boolean build flags, TENCENT_GDT and TOU_TIAO_FLAG, from the manifest meta-data of the
 * app's own package. The result is false when the meta-data bundle is missing, when the key is
 * absent, when getBoolean cannot read the value as a boolean, or when the package lookup throws
 * NameNotFoundException.
 */
package cn.draritro.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataUtil {
    public static boolean hasTencentGdtFlag(Context context) {
        boolean isBuildWithTencentGdt = false;
        PackageManager pm = context.getPackageManager();
        try {
            // GET_META_DATA is required, because without it ApplicationInfo.metaData is not filled
            // in.
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (null != metaData) {
                if (metaData.containsKey("TENCENT_GDT")) {
                    try {
                        isBuildWithTencentGdt = metaData.getBoolean("TENCENT_GDT");
                    } catch (Exception e) {
                    }
                }
            }

            return isBuildWithTencentGdt;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isBuildWithTencentGdt;
    }

    /**
     * Same lookup as hasTencentGdtFlag, for the TOU_TIAO_FLAG key.
     */
    public static boolean hasTouTiaoFlag(Context context) {
        boolean isBuildWithTouTiao = false;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (null != metaData) {
                if (metaData.containsKey("TOU_TIAO_FLAG")) {
                    try {
                        isBuildWithTouTiao = metaData.getBoolean("TOU_TIAO_FLAG");
                    } catch (Exception e) {
                    }
                }
            }

            return isBuildWithTouTiao;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isBuildWithTouTiao;
    }
}
