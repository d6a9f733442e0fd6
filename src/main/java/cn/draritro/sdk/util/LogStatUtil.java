/*
 * Builds compact "label:count" report strings, joined by "|", from usage counters stored through
 * PrefsUtil, and resets them. The keys are "log_i_j" (i 0–9, j 0–1), "log2_1" to "log2_8", and
 * four "log_account_*" keys that recordMenuClick increments. Each build method reads its keys,
 * skips zero counts and drops the final "|". Each has a matching clear method that writes 0 to the
 * same keys. buildLogString also stores the current float-image titles as "menu_i", so later
 * builds can label rows without init data.
 */
package cn.draritro.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import cn.draritro.sdk.KkkService;

public class LogStatUtil {
    public static String buildLogString(Boolean loggedIn, Context context) {
        StringBuilder logBuilder = new StringBuilder();
        // Row 0 is labelled as the float marker, row 9 as ads, and rows 1–8 by a menu title. For
        // example, log_3_1 = 5 with menu_3 saved as "Gift" gives "Gift-3-1:5|".
        for (int iLog = 0; iLog < 10; iLog++) {
            for (int jLog = 0; jLog < 2; jLog++) {
                int count = PrefsUtil.getInt(context, "log_" + iLog + "_" + jLog);
                if (count != 0) {
                    //悬浮标log
                    if (iLog == 0) {
                        logBuilder.append("浮标-" + iLog + "-" + jLog + ":" + count + "|");
                    } else if (iLog == 9) {
                        //广告log
                        logBuilder.append("广告-" + iLog + "-" + jLog + ":" + count + "|");
                        continue;
                    } else {
                        String titleName = "";
                        // When logged in, the saved menu_i title is preferred. Otherwise the title
                        // comes from float image i-1 of KkkService.initResult, because rows are
                        // 1-based and the list is 0-based. A count with neither title is left out.
                        if (loggedIn) {
                            titleName = PrefsUtil.getString(context, "menu_" + iLog);
                            if (!TextUtils.isEmpty(titleName)) {
                                logBuilder.append(titleName + "-" + iLog + "-" + jLog + ":" + count + "|");
                                continue;
                            }
                        }
                        if (KkkService.initResult != null && KkkService.initResult.getFloatImages() != null
                                && iLog <= KkkService.initResult.getFloatImages().size()) {
                            titleName = KkkService.initResult.getFloatImages().get(iLog - 1).getTitle();
                            logBuilder.append(titleName + "-" + iLog + "-" + jLog + ":" + count + "|");
                        }
                    }
                }
            }
        }
        // Only when logged in are titles 1..n saved, so the next logged-in build can label rows
        // from prefs.
        if (loggedIn && KkkService.initResult != null && KkkService.initResult.getFloatImages() != null) {
            for (int i = 1; i < KkkService.initResult.getFloatImages().size() + 1; i++) {
                PrefsUtil.putString(context, "menu_" + i, KkkService.initResult.getFloatImages().get(i - 1).getTitle());
            }
        }
        if (logBuilder.length() > 0) {
            // Removes the trailing separator, so "a:1|b:2|" becomes "a:1|b:2".
            logBuilder.deleteCharAt(logBuilder.length() - 1);
        }
        return logBuilder.toString();
    }

    public static void clearLogCounters(Context context) {
        for (int i = 0; i < 10; ++i) {
            for (int j = 0; j < 2; ++j) {
                PrefsUtil.putInt(context, "log_" + i + "_" + j, 0);
            }
        }
    }

    public static void recordMenuClick(Context context, int menu) {
        String name = null;
        switch (menu) {
            case 0:
                name = "log_account_hot";
                break;
            case 1:
                name = "log_account_gift";
                break;
            case 2:
                name = "log_account_gonglue";
                break;
            case 3:
                name = "log_account_my";
                break;
            default:
                break;
        }

        // Adds one to the stored count for the chosen menu (0 hot, 1 gift, 2 gonglue, 3 my) and
        // logs the new total under the "sendLog" tag.
        int log = PrefsUtil.getInt(context, name) + 1;
        PrefsUtil.putInt(context, name, log);
        LogUtil.logObjectWithTag(name + ":" + log, "sendLog");
    }

    public static String buildLog2String(Context context) {
        //二级菜单log
        StringBuilder log2Builder = new StringBuilder();
        for (int i = 1; i < 9; ++i) {
            int count = PrefsUtil.getInt(context, "log2_" + i);
            if (count != 0) {
                // Gives entries such as "3:4|7:1"; the final "|" is removed below.
                log2Builder.append(i + ":" + count + "|");
            }
        }
        if (log2Builder.length() > 0) {
            log2Builder.deleteCharAt(log2Builder.length() - 1);
        }
        return log2Builder.toString();
    }

    public static void clearLog2Counters(Context context) {
        //清空二级菜单log
        for (int i = 1; i < 9; ++i) {
            PrefsUtil.putInt(context, "log2_" + i, 0);
        }
    }

    /**
     * Uses fixed Chinese labels in the order hot, gift, gonglue, my, and includes only positive
     * counts.
     */
    public static String getMenuLog(Context context) {
        StringBuilder menuLog = new StringBuilder();
        int hot = PrefsUtil.getInt(context, "log_account_hot");
        if (hot > 0) {
            menuLog.append("热点:" + hot + "|");
        }
        int gift = PrefsUtil.getInt(context, "log_account_gift");
        if (gift > 0) {
            menuLog.append("礼包:" + gift + "|");
        }
        int gonglue = PrefsUtil.getInt(context, "log_account_gonglue");
        if (gonglue > 0) {
            menuLog.append("攻略:" + gonglue + "|");
        }
        int my = PrefsUtil.getInt(context, "log_account_my");
        if (my > 0) {
            menuLog.append("账号:" + my + "|");
        }
        if (menuLog.length() > 0) {
            menuLog.deleteCharAt(menuLog.length() - 1);
        }
        LogUtil.logObjectWithTag("getMenuLog:" + menuLog.toString(), "sendLog");
        return menuLog.toString();
    }

    public static void clearMenuLog(Context context) {
        PrefsUtil.putInt(context, "log_account_hot", 0);
        PrefsUtil.putInt(context, "log_account_gift", 0);
        PrefsUtil.putInt(context, "log_account_gonglue", 0);
        PrefsUtil.putInt(context, "log_account_my", 0);
    }
}
