/*
 * Stores SDK data on external storage and in the app's files directory. Init data and UTMA values
 * go in AES-hex files under Android/data/3kwan, account info is read through UserInfoReader, and
 * per-URL cache files go under a 3kwan/cache directory. Reads and writes first check that external
 * storage is MEDIA_MOUNTED; when it is not, readers return "" or null and writers return false.
 * ensureFileExists makes missing parent directories and an empty file before each encrypted read
 * or write. The static appDir is set lazily by initCacheDir on the first getCacheFile call.
 */
package cn.draritro.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import cn.draritro.sdk.entry.AccountInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class StorageUtil {
    public static final String TAG = StorageUtil.class.getSimpleName();
    /**
     * Set by initCacheDir whenever storage is mounted, even if the directory could not be created;
     * null otherwise.
     */
    private static File appDir;

    public static File getCacheFile(int slot, String url) {
        if (isSdCardMounted() && url != null) {
            if (appDir == null) {
                initCacheDir();
                // Still null after init only when storage was not mounted.
                if (appDir == null) {
                    return null;
                }
            }
            File dir = new File(appDir, "cache");
            // Prefixes the slot to the last path segment, so slot 2 and "img/a.png" give
            // "_2_a.png"; a url with no "/" is used whole. The file is only named here, not
            // created.
            String fileName = "_" + slot + "_" + url.substring(url.lastIndexOf("/") + 1);
            return new File(dir, fileName);
        } else {
            return null;
        }
    }

    public static String readInitData(Context context) {
        if (isSdCardReady()) {
            String  saveFile = Environment.getExternalStorageDirectory() + "/" + "Android/data/3kwan/INIT.DAT";
            // A missing path or a directory at that path falls through to "".
            if(new File(saveFile).exists()){
                if(new File(saveFile).isFile()){
                    return readEncryptedFile(saveFile);
                }
            }
        }else{
            LogUtil.logObject("init save data faile no sd");
        }

        return "";
    }

    public static String readEncryptedFile(String filepath) {
        String str = null;
        if (isSdCardReady()) {
            // Creates the file if absent, so a first read leaves an empty file and returns ""
            // rather than null.
            ensureFileExists(filepath);
            try {
                File file = new File(filepath);
                BufferedReader bReader = new BufferedReader(new FileReader(file));
                StringBuffer buffer = new StringBuffer();

                String line;
                try {
                    // Lines are joined without separators; hex text has no line breaks, so nothing
                    // is lost.
                    while ((line = bReader.readLine()) != null) {
                        buffer.append(line);
                    }
                } finally {
                    bReader.close();
                }

                str = buffer.toString();
                // Empty content is not decrypted, because hexToBytes would return null. A failed
                // decryption returns null from this method.
                if(str != null&&!str.equals("")){
                    str = AesHexUtil.decryptAes(str, "YOUR_AES_KEY_16B");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    public static void installApk(Context context, File apkFile) {
        LogUtil.logObject("安装包 ---> " + apkFile);
        if (context != null && apkFile != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    public static void saveInitData(Context context, String s) {
        if(isSdCardReady()){
            String save = Environment.getExternalStorageDirectory() + "/" + "Android/data/3kwan/INIT.DAT";
            boolean result = writeEncryptedFile(s, save);
            if (!result) {
                LogUtil.logObject("init save data faile");
            }
        }else{
            LogUtil.logObject("init save data faile no sd");
        }


    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isApkFile(File file) {
        // True only for an existing regular file whose name ends in ".apk"; the check is
        // case-sensitive.
        return file != null && file.exists() && file.isFile() ? file.getName().endsWith(".apk") : false;
    }

    public static boolean writeEncryptedFile(String data, String filepath) {
        boolean result = false;
        if(isSdCardReady()){
            ensureFileExists(filepath);
            try {
                File file = new File(filepath);
                // Opened with append false, so the existing contents are replaced.
                FileWriter fileWriter = new FileWriter(file, false);
                try {
                    data = AesHexUtil.encryptAes(data, "YOUR_AES_KEY_16B");
                    // If encryptAes returned null, write throws; the exception is caught below and
                    // false is returned.
                    fileWriter.write(data);
                    fileWriter.flush();
                } finally {
                    fileWriter.close();
                }

                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        return result;
    }

    public static AccountInfo readUserInfo(Context context) {
        AccountInfo result = null;
        // The new-format file lives in the internal files directory, yet the external storage
        // check still gates reading it.
        String saveFile = context.getFilesDir() + File.separator + "kkk_user_info.properties";
        if (isSdCardReady()) {
            if (new File(saveFile).exists()) {
                UserInfoReader userInfoReader=UserInfoReader.getInstance(saveFile);
                result = userInfoReader.readUserInfo(context);
            } else {
                LogUtil.logObject("新版公共用户数据");
                // 没有新版公共用户数据时读取老版文件
                saveFile = Environment.getExternalStorageDirectory() + "/" + "Android/data/3kwan/USER.DAT";
                if (new File(saveFile).exists()) {
                    UserInfoReader userInfoReader = UserInfoReader.getInstance(saveFile);
                    result = userInfoReader.readLegacyUserInfo(context);
                }
            }
        }
        return result;
    }

    /**
     * Same lookup order as readUserInfo, passing key to both reader methods.
     */
    public static AccountInfo readUserInfoWithKey(Context context, String key) {
        AccountInfo result = null;
        String saveFile = context.getFilesDir() + File.separator + "kkk_user_info.properties";
        if (isSdCardReady()) {
            if (new File(saveFile).exists()) {
                UserInfoReader userInfoReader = UserInfoReader.getInstance(saveFile);
                result = userInfoReader.readUserInfo(context,key);
            } else {
                LogUtil.logObject("新版公共用户数据");
                // 没有新版公共用户数据时读取老版文件
                saveFile = Environment.getExternalStorageDirectory() + "/" + "Android/data/3kwan/USER.DAT";
                if (new File(saveFile).exists()) {
                    UserInfoReader userInfoReader=UserInfoReader.getInstance(saveFile);
                    result=userInfoReader.readLegacyUserInfo(context,key);
                }

            }
        }
        return result;
    }

    public static void initCacheDir() {
        LogUtil.logObject("init director");
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            LogUtil.logObject("sdcard not mounted---------------");
            Log.d("wy", "sdcard not mounted -----------");
        } else {
            appDir = new File(Environment.getExternalStorageDirectory(), "3kwan");
            // Parsed as (exists and not a file) or mkdir, so an existing directory is reused and
            // only a missing path triggers mkdir.
            if (appDir.exists() && !appDir.isFile() || appDir.mkdir()) {
                File cacheDir = new File(appDir, "cache");
                // The cache directory is created when absent. If a plain file stands at that path,
                // mkdir fails and the failure is logged.
                if (!cacheDir.exists() || cacheDir.isFile()) {
                    if (!cacheDir.mkdir()) {
                        LogUtil.logObject("创建cache目录失败");
                    }
                }
            } else {
                LogUtil.logObject("创建douwan目录失败");
            }
        }
    }

    private static boolean ensureFileExists(String fileName) {
        try {
            LogUtil.logObjectWithTag("fileName =" + fileName, TAG);
            // Keeps everything up to and including the last "/", so ".../3kwan/INIT.DAT" gives
            // ".../3kwan/"; mkdirs then creates every missing level.
            String path = fileName.substring(0, fileName.lastIndexOf("/") + 1);
            File dstDir = new File(path);
            if (!dstDir.exists() || !dstDir.isDirectory()) {
                dstDir.mkdirs();
            }
            File fileItem = new File(fileName);
            // When nothing exists at the path, an empty file is created, so later reads and writes
            // find it. Errors are printed, not thrown.
            if (!fileItem.exists() && !fileItem.isFile()) {
                String tempPath = fileItem.getAbsolutePath() + System.currentTimeMillis();
                fileItem.renameTo(new File(tempPath));
                File tempFile = new File(tempPath);
                tempFile.delete();
                fileItem.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same test as isSdCardMounted, but it logs when storage is unavailable and catches
     * exceptions, returning false.
     */
    private static boolean isSdCardReady() {
        boolean flag = false;
        try {
            // 1.检查外部存储
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                flag = true;
            } else {
                LogUtil.logObjectWithTag("SDCard无法正常使用...", TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
    public static String readUtmaData(Context context) {
        String result=null;
        if (isSdCardReady()) {
            String  saveFile = Environment.getExternalStorageDirectory() + "/" + "Android/data/3kwan/UTMA.DAT";
            if(new File(saveFile).exists()){
                // An existing file is read through readEncryptedFile; a missing one gives null,
                // unlike readInitData, which gives "".
                return readEncryptedFile(saveFile);
            }
        }

        return result;
    }
    public static void saveUtmaData(Context context, String value) {
        try {
            if (isSdCardReady()) {
                String saveFile = Environment.getExternalStorageDirectory() + "/" + "Android/data/3kwan/UTMA.DAT";
                File targetFile = new File(Environment.getExternalStorageDirectory() + "/" + "Android/data/3kwan/");
                if (targetFile.exists()) {
                    targetFile.mkdirs();
                }
                // ensureFileExists inside writeEncryptedFile creates any missing parent
                // directories. The boolean result is not checked, and the surrounding catch drops
                // any exception.
                writeEncryptedFile(value, saveFile);
            }
        } catch (Exception e) {

        }


    }

}
