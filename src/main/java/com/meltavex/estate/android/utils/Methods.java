/*
 * Static helpers used across the app: finding cache and file directories, reading and copying
 * files, formatting dates and durations, querying network and input-method state, launching SMS,
 * dial, e-mail, map and browser intents, storing string lists in preferences, and reading server
 * JSON replies. Server replies pass from checkResponse or checkResponseCodes into noError, which
 * turns a status code into an optional toast and returns true only for code 0. Each toast ends in
 * the three-argument showToast, which drops it unless the app is in the foreground and shows it on
 * the main thread through one Toast shared in Variables.
 */
package com.meltavex.estate.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.NetworkConfig;
import com.meltavex.estate.android.people.lead.detail.AtAgentBean;
import com.meltavex.estate.android.webview.InnerWebViewFragment;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.estate.utils.SysUtils;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class Methods {

    /**
     * Copied once from Config.featureEnabled when the class is initialised, so later changes there
     * do not reach this field.
     */
    public static boolean debugEnabled = Config.featureEnabled;
    public static String syncLock = "lock";

    /**
     * 读取文件字节
     */
    public static byte[] readFileBytes(final String path) {
        // Bytes collect in memory. Closing a ByteArrayOutputStream has no effect, so toByteArray
        // still works after the finally block. A missing or unreadable file prints its exception
        // and returns an empty array.
        ByteArrayOutputStream mem = new ByteArrayOutputStream();
        try {
            FileInputStream fis = new FileInputStream(new File(path));
            byte[] buf = new byte[1024];
            int bytesReaded;
            while (-1 != (bytesReaded = fis.read(buf))) {
                try {
                    mem.write(buf, 0, bytesReaded);
                } catch (OutOfMemoryError e) {
                    // When the buffer can no longer grow, reading stops and the bytes gathered so
                    // far are returned, so a large file may come back truncated with no signal to
                    // the caller.
                    break;
                }
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mem.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mem.toByteArray();
    }

    /**
     * Returns an absolute path under the external cache, creating the directory if needed. It
     * falls back to the internal cache when external storage is absent or the directory is not
     * both readable and writable. Returns null when neither works. Example: subPath "img" gives
     * <externalCache>/img when usable.
     */
    public static String getCachePath(String subPath) {
        String path = null;
        File externalDir = EstateApplication.getContext().getExternalCacheDir();
        if (externalDir != null) {
            File cacheDir = new File(externalDir, subPath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            if (cacheDir.canRead() && cacheDir.canWrite()) {
                return cacheDir.getAbsolutePath();
            }
        }

        // use getCacheDir
        externalDir = EstateApplication.getContext().getCacheDir();
        if (externalDir != null) {
            File cacheDir = new File(externalDir, subPath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            if (cacheDir.canRead() && cacheDir.canWrite()) {
                return cacheDir.getAbsolutePath();
            }
        }
        return path;
    }

    /**
     * Formats the instant in the default time zone as year:month:day and splits it back into ints,
     * giving {year, month 1-12, day}. isSameDay and isSameYear compare instants through this, so
     * their answers depend on the device's time zone.
     */
    public static int[] getYearMonthDay(long timeMills) {
        int[] yearMonthDay = new int[] { 0, 0, 0 };
        SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd");
        String dateStr = df.format(timeMills);
        if (!TextUtils.isEmpty(dateStr)) {
            String[] str = dateStr.split(":");
            if (str != null && str.length > 2) {
                yearMonthDay[0] = Integer.parseInt(str[0]);
                yearMonthDay[1] = Integer.parseInt(str[1]);
                yearMonthDay[2] = Integer.parseInt(str[2]);
            }
        }

        return yearMonthDay;
    }

    /**
     * Builds AppAlbum, or AppAlbum/<subDir>, inside the shared public Pictures directory and
     * creates it if absent. There is no internal fallback here: null is returned when the
     * directory can't be both read and written.
     */
    public static String getPicturesDirPath(String subDir) {

        String dirName = "AppAlbum";
        if (!TextUtils.isEmpty(subDir)) {
            dirName += "/" + subDir;
        }

        File externalDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (externalDir != null) {
            File cacheDir = new File(externalDir, dirName);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            if (cacheDir.canRead() && cacheDir.canWrite()) {
                return cacheDir.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Tries the external files dir, then the internal files dir, and finally hands off to
     * getCachePath. The returned path may therefore lie in a cache directory, and it can still be
     * null.
     */
    public static String getFilesDirPath(String subPath) {

        File externalDir = EstateApplication.getContext().getExternalFilesDir(null);
        if (externalDir != null) {
            File cacheDir = new File(externalDir, subPath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            if (cacheDir.canRead() && cacheDir.canWrite()) {
                return cacheDir.getAbsolutePath();
            }
        }

        // use getFilesDir
        externalDir = EstateApplication.getContext().getFilesDir();
        if (externalDir != null) {
            File cacheDir = new File(externalDir, subPath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            if (cacheDir.canRead() && cacheDir.canWrite()) {
                return cacheDir.getAbsolutePath();
            }
        }
        return getCachePath(subPath);
    }

    /**
     * Returns the text after the last '/'. A path with no slash yields null rather than the input,
     * and a path ending in '/' yields an empty string. Example: "a/b/c.jpg" gives "c.jpg".
     */
    public static String getFileName(String path) {
        int r = path.lastIndexOf("/");
        int length = path.length();
        if (r == -1 || length == -1) {
            return null;
        }
        return path.substring(r + 1, length);
    }

    /**
     * Cuts at the last '.' anywhere in the string, not only in the final path segment. Input
     * without a dot comes back unchanged. Example: "dir/pic.jpg" gives "dir/pic".
     */
    public static String removeExtension(String path) {
        int end = path.lastIndexOf(".");
        String sub = path;
        if (end != -1) {
            sub = path.substring(0, end);
        }
        return sub;
    }

    /**
     * Walks each interface and returns the first non-loopback address found, which may be IPv4 or
     * IPv6 depending on enumeration order. A SocketException is logged and, like finding no such
     * address, yields null.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("Methods", ex.toString());
        }
        return null;
    }

    /**
     * Returns 1 for Wi-Fi and 2 in every other case, including when no network is active, so 2
     * does not imply connectivity.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            return 2;
        }
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Width of the activity's default display in raw pixels, returned as a float. Any exception,
     * such as a null activity, yields 0.
     */
    public static float getScreenWidth(Activity activity) {
        float width = 0;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
        } catch (Exception e) {
            return 0;
        }
        return width;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. If that resource is not found,
     * the identifier is 0 and the method returns 0.
     */
    public static int getStatusBarHeight() {
        int result = 0;
        int resourceId = EstateApplication.getContext().getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = EstateApplication.getContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Reads a list written by putStringListPref, stored as one JSON array string in the default
     * shared preferences. A missing key or malformed JSON yields an empty list, never null.
     * Example: stored ["a","b"] returns a list of "a" and "b".
     */
    public static ArrayList<String> getStringListPref(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String array = sp.getString(key, null);
        ArrayList<String> values = new ArrayList<String>();
        if (array != null) {
            try {
                JSONArray a = new JSONArray(array);
                for (int i = 0; i < a.length(); i++) {
                    values.add(a.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    /**
     * 获取文件的后缀名
     */
    public static String getExtension(String filename, String defaultExtension) {
        // The dot must exist and must not be the last character; otherwise defaultExtension is
        // returned. Examples: "x.tar.gz" gives "gz", "photo." gives the default, and ".cfg" gives
        // "cfg" because a dot at index 0 still counts.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                defaultExtension = filename.substring(dot + 1);
            }
        }
        return defaultExtension;
    }

    /**
     * 对数字进行格式化
     */
    public static String formatElapsedNumber(int num) {
        // Only 0 through 9 go through the call_report_elapsed_time_num resource, whose format
        // decides how they are padded. Values of 10 and above, and negatives, come back as plain
        // decimal text.
        if (num >= 0 && num < 10) {
            return EstateApplication.getContext().getString(R.string.call_report_elapsed_time_num, num);
        }

        return String.valueOf(num);
    }

    /**
     * 隐藏输入法
     */
    public static void hideSoftInput(View targetView) {
        // Needs both the application context and a view. Hiding is keyed to the view's window
        // token, so the view must be attached to a window for the call to matter.
        if (EstateApplication.getContext() == null) {
            return;
        }

        if (targetView == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) EstateApplication.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(targetView.getWindowToken(), 0);
        }
    }

    /**
     * Only the hour before the first ':' is read; minutes are dropped. Hours below 12 get the AM
     * suffix. Hours of 12 and above get the PM suffix, with 12 subtracted except at 12 itself, and
     * single-digit results get the working_hour_0_time prefix. Example: "14:30" becomes prefix +
     * "2" + PM suffix, while "12:00" stays 12 with PM. A non-numeric hour throws
     * NumberFormatException.
     */
    public static String formatWorkingHour(String time) {
        String[] workingHourStr = time.split(":");
        int workingHour = Integer.parseInt(workingHourStr[0]);

        String formatWorkingHour = "";

        if (workingHour < 12) {
            if (workingHour < 10) {
                formatWorkingHour = EstateApplication.getContext().getString(R.string.working_hour_0_time) + workingHour
                        + EstateApplication.getContext().getString(R.string.working_hour_am_00_time);
            } else {
                formatWorkingHour = workingHour
                        + EstateApplication.getContext().getString(R.string.working_hour_am_00_time);
            }
        } else {
            if (workingHour != 12) {
                workingHour = workingHour - 12;
            }

            if (workingHour < 10) {
                formatWorkingHour = EstateApplication.getContext().getString(R.string.working_hour_0_time) + workingHour
                        + EstateApplication.getContext().getString(R.string.working_hour_pm_00_time);
            } else {
                formatWorkingHour = workingHour
                        + EstateApplication.getContext().getString(R.string.working_hour_pm_00_time);
            }
        }
        return formatWorkingHour;
    }

    /**
     * True only in the process whose name equals the package name, so code running in any
     * separately named process of the app gets false.
     */
    public static boolean isMainApp(Context mContext) {
        return mContext.getPackageName().equals(SysUtils.getCurrentProcessName(mContext));
    }

    public static void initToast() {
        // Creates the single Toast that showToast reuses. It is bound to the application context
        // so it is not tied to any activity.
        Variables.toast = Toast.makeText(EstateApplication.getContext().getApplicationContext(), "", Toast.LENGTH_LONG);
    }

    /**
     * 判断APP是否在前台
     * 
     * @param context
     *            context
     * @return 是否
     */
    public static boolean isAppForeground(Context context) {
        // Scans running processes for one fixed process name with foreground importance; a null
        // process list counts as background. showToast relies on this to suppress toasts while the
        // app is hidden.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals("com.meltavex.estate.android")
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidEmail(String email) {
        // The local part allows word characters, dots and hyphens. The domain needs at least one
        // label followed by a dot before the final label, so a host without a dot fails. matches()
        // requires the whole string to fit, so surrounding spaces also fail.
        String check = "[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        return matcher.matches();
    }

    /**
     * Shared by every caller of isFastClick, so a tap on one control can make a tap on a different
     * control count as fast.
     */
    public static long lastClickTime;

    /**
     * 快速点击判断
     */
    public static boolean isFastClick() {
        // The stored time moves only on an accepted click, so rejected taps do not extend the
        // window. Example: accepted at 0 ms, a tap at 900 ms returns true and leaves the mark at
        // 0, and a tap at 1100 ms returns false and moves the mark to 1100.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 输入法是否激活
     */
    public static boolean isInputMethodActive(Context provider) {
        // A null context counts as inactive; otherwise this reports InputMethodManager.isActive()
        // for the view the manager currently serves.
        if (provider == null) {
            return false;
        }

        InputMethodManager imm = (InputMethodManager) provider.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.isActive();
        }
        return false;
    }

    /**
     * Compares the year, month and day of the instant with now in the default time zone; time of
     * day is ignored.
     */
    public static boolean isToday(long time) {
        boolean result = false;
        Calendar nowTime = new GregorianCalendar();
        Calendar srcTime = new GregorianCalendar();
        srcTime.setTimeInMillis(time);

        Log.d("isToday", "nowTime = " + nowTime.toString() + " srcTime = " + srcTime.toString());

        if (srcTime.get(Calendar.YEAR) == nowTime.get(Calendar.YEAR)) {
            if (srcTime.get(Calendar.MONTH) == nowTime.get(Calendar.MONTH)) {
                if (srcTime.get(Calendar.DATE) == nowTime.get(Calendar.DATE)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static boolean isMainThread() {
        // True on the thread that owns the main Looper. showToast uses this to choose between
        // running at once and posting to the handler.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 半角逗号转半角逗号+空格，去除前后空格
     */
    public static String normalizeSeparators(final String text) {
        // Each comma gets a space after it before trimming, so "a,b" becomes "a, b" and "a," ends
        // as "a," after the trim. Spaces already present are kept, so "a, b" becomes "a,  b".
        return text.replaceAll(",", ", ").trim();
    }

    /**
     * 发送短信
     */
    public static void sendSms(Context context, String destinationNumber, String smsBody) {
        // A null or empty number leaves the smsto: URI without a recipient, so the messaging app
        // opens and the user picks one. The body travels in the "sms_body" extra.
        String number = "";
        if (!TextUtils.isEmpty(destinationNumber)) {
            number = destinationNumber;
        }
        Uri smsToUri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", smsBody);
        context.startActivity(intent);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // Lists all installed packages and compares each name to packageName ignoring case.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> apps = pm.getInstalledPackages(0);
        for (PackageInfo appInfo : apps) {
            if (appInfo.packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static void openUrl(String url, Context context) {
        // Opens the url in the in-app web view rather than an outside browser; openExternalUrl
        // handles outside browsers.
        openInBrowser(url, context, null);
    }

    public static void dialPhone(Context context, String phone) {
        // ACTION_DIAL only fills in the dialer and places no call. The intent starts only if some
        // activity can handle it; otherwise nothing happens.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * A null or empty url is ignored; otherwise InnerWebViewFragment.show hosts it with the
     * optional bundle. Any exception from that call is printed, logged and reported with an error
     * toast whose error flag is set to true.
     */
    public static void openInBrowser(String url, Context context, Bundle bundle) {

        try {
            if (null == url || url.equals("")) {
                return;
            }
            InnerWebViewFragment.show(context, url, bundle);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Methods", "Erro Methods.java startDownloadWithBrowser:: No Activity to recognize the URI");
            showToast(EstateApplication.getContext().getResources().getString(R.string.error_open_url_failue), false,
                    true);
        }
    }

    public static boolean canResolveIntent(Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, the same set
        // startActivity would pick from.
        List<ResolveInfo> list = EstateApplication.getContext().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    public static void openExternalUrl(String url, Context context) {
        // A null context or empty url only logs and returns; no toast is shown.
        if (TextUtils.isEmpty(url) || context == null) {
            Log.e("Methods", "invalid parameter, url:" + url);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // When no activity can view the URL, the intent_donot_support toast appears instead of the
        // chooser.
        if (canResolveIntent(intent)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String chooser = "Please Choose Browser Client";
            context.startActivity(Intent.createChooser(intent, chooser));
        } else {
            Methods.showToast(R.string.intent_donot_support, false);
        }
    }

    // 判断是否是wifi网络
    public static boolean isWifiConnected(Context context) {
        // Same test getNetworkType uses to return 1; having no active network counts as not Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ws = cm.getActiveNetworkInfo();
        if (ws != null && ws.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    public static void putStringListPref(Context context, String key, ArrayList<String> values, boolean isRemove) {
        // The list is saved as one JSON array string so getStringListPref can parse it back in the
        // same order.
        Log.d("mUnSelectAlbumIdList", "putStringArrayPref");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        if (isRemove) {
            if (sp.getString(key, null) != null) {
                editor.remove(key);
            }
        }
        JSONArray array = new JSONArray();
        for (int i = 0; i < values.size(); i++) {
            array.put(values.get(i));
        }
        // An empty list writes null, which SharedPreferences treats as removing the key, so a
        // later getStringListPref returns an empty list.
        if (!values.isEmpty()) {
            editor.putString(key, array.toString());
        } else {
            editor.putString(key, null);
        }
        // commit() writes synchronously and blocks the calling thread until the preference file is
        // saved.
        editor.commit();
    }

    public static boolean isNetworkAvailable(Context context, boolean showError) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        // Checks only that an active network exists and reports itself available; it does not
        // check that a connection is established or that the internet is reachable.
        if (netinfo != null && netinfo.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * Compares the three fields from getYearMonthDay, so both instants are read in the device's
     * default time zone.
     */
    public static boolean isSameDay(long date1, long date2) {
        boolean result = false;

        int[] array1 = Methods.getYearMonthDay(date1);
        int[] array2 = Methods.getYearMonthDay(date2);

        // year
        if (array1[0] == array2[0]) {
            // month
            if (array1[1] == array2[1]) {
                // day
                if (array1[2] == array2[2]) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Builds the view's on-screen rectangle from getLocationOnScreen and its size, then tests the
     * event's raw screen coordinates, so it works whichever view received the event. Rect.contains
     * includes the left and top edges but excludes the right and bottom: a view at x 100 with
     * width 50 matches raw x 100 through 149.
     */
    public static boolean isTouchInside(View view, MotionEvent event) {
        Rect rect = new Rect();

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        rect.left = location[0];
        rect.top = location[1];
        rect.right = rect.left + view.getWidth();
        rect.bottom = rect.top + view.getHeight();

        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * Only the year field from getYearMonthDay is compared, again in the default time zone.
     */
    public static boolean isSameYear(long date1, long date2) {
        boolean result = false;

        int[] array1 = Methods.getYearMonthDay(date1);
        int[] array2 = Methods.getYearMonthDay(date2);

        // year
        if (array1[0] == array2[0]) {
            result = true;
        }
        return result;
    }

    /**
     * 清除缓存目录
     */
    private static void clearImageCache() {
        // Empties the external and internal cache directories on a new thread, so the caller
        // returns before deletion finishes. The directories themselves remain, and everything
        // cached there is removed, not only images.
        Log.i("clearImgCache", "clearImgCache");

        new Thread(() -> {
            File file = EstateApplication.getContext().getExternalCacheDir();
            if (file != null) {
                Log.d("clearImgCache", "clear externalCache");
                Methods.deleteFile(file);
            }

            file = EstateApplication.getContext().getCacheDir();
            if (file != null) {
                Log.d("clearImgCache", "clear internalCache");
                Methods.deleteFile(file);
            }
        }).start();
    }

    /**
     * Splits total seconds into hours, minutes and seconds, each formatted by formatElapsedNumber
     * and joined by the call_report_elapsed_time_dot string. The hour part appears only when at
     * least one hour has elapsed. Example: 3725 gives hour 1, minute 2, second 5, printed as
     * hour-dot-minute-dot-second; 125 gives minute 2 and second 5 only.
     */
    public static String formatElapsedTime(int timeSecond) {
        String formatZero = EstateApplication.getContext().getResources()
                .getString(R.string.call_report_elapsed_time_zero);
        String formatDot = EstateApplication.getContext().getResources()
                .getString(R.string.call_report_elapsed_time_dot);
        int second = timeSecond % 60;
        String formatTimeSecond = Methods.formatElapsedNumber(second);

        timeSecond = timeSecond / 60;
        int minute = timeSecond % 60;
        String formatTimeMinute = Methods.formatElapsedNumber(minute);

        timeSecond = timeSecond / 60;
        int hour = timeSecond;
        String formatTimeHour = Methods.formatElapsedNumber(hour);

        String elapsedTime = null;
        if (hour < 1) {
            elapsedTime = formatTimeMinute + formatDot + formatTimeSecond;
        } else {
            elapsedTime = formatTimeHour + formatDot + formatTimeMinute + formatDot + formatTimeSecond;
        }
        return elapsedTime;
    }

    public static void clearImageCacheOnUpgrade(Context context) {
        try {
            // 获取当前包名
            String packageName = context.getPackageName();
            // 获取当前版本名称
            String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            // The key includes versionName, so the cache is cleared once for each distinct version
            // name. The flag is saved right after the background clear is started, not after it
            // finishes. A failure looking up package info is printed and nothing is cleared.
            String clearImgKey = "is_clear_img_cache_" + versionName;
            if (!SharedPrefHelper.getBoolean(clearImgKey, false)) {
                // 清空缓存
                Methods.clearImageCache();
                // 设置配置参数, 清空一次
                SharedPrefHelper.setBoolean(clearImgKey, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendEmailWithHtml(Context context, String[] email, String subject, String htmlStr) {
        // message/rfc822 steers the chooser toward apps that handle e-mail messages. Adding a
        // space to the Spanned from Html.fromHtml turns it into a plain String, so EXTRA_TEXT
        // carries text without HTML styling.
        Intent email_intent = new Intent(Intent.ACTION_SEND);
        email_intent.setType("message/rfc822");
        email_intent.putExtra(Intent.EXTRA_EMAIL, email);
        email_intent.putExtra(Intent.EXTRA_SUBJECT, subject + " ");
        email_intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlStr) + " ");
        context.startActivity(Intent.createChooser(email_intent,
                EstateApplication.getContext().getString(R.string.more_setting_choose_email_title)));
    }

    public static void clearCookies(Context context) {
        // Uses the legacy CookieSyncManager: createInstance has to run before getInstance, and
        // then every cookie in the WebView cookie store is removed.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeAllCookie();
    }

    public static void sendEmail(Context context, String[] emails, String subject, Spanned content) {
        /* Create the Intent */
        Intent emailIntent;
        // One recipient goes into the mailto URI. Several go into EXTRA_EMAIL with an empty mailto
        // address, and null or none leaves the recipient blank. Subject and content each get a
        // trailing space, and that concatenation turns content into a plain String.
        if (emails != null && emails.length != 0) {
            if (emails.length == 1) {
                emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emails[0], null));
            } else {
                emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
            }
        } else {
            emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
        }

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject + " ");
        emailIntent.putExtra(Intent.EXTRA_TEXT, content + " ");
        /* Send it off to the Activity-Chooser */
        context.startActivity(Intent.createChooser(emailIntent,
                EstateApplication.getContext().getString(R.string.more_setting_choose_email_title)));
    }

    public static void closeQuietly(InputStream intpuStream) {
        // Null is allowed, and any exception thrown by close is swallowed.
        if (intpuStream != null) {
            try {
                intpuStream.close();
            } catch (Exception ignore) {
            }
        }
    }

    public static void sendSupportEmail(Context context, String emailAddress) {
        // The body comes from the more_setting_support_content resource, filled with the current
        // user's support info; no subject is set.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
        String content = EstateApplication.getContext().getString(R.string.more_setting_support_content,
                ModuleProvider.getInstance().getUserRepo().getCurrentUser().getSupportInfo());
        emailIntent.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(Intent.createChooser(emailIntent,
                EstateApplication.getContext().getString(R.string.more_setting_choose_email_title)));
    }

    public static int spToPx(int sp) {
        // Uses the scaledDensity cached in Variables and reads display metrics only when that
        // value is 0. Adding 0.5 before truncating rounds positive values to the nearest int.
        // Example: 3 sp at 1.5 gives 4.5 + 0.5 = 5.
        float scaledDensity = Variables.scaledDensity;
        if (scaledDensity == 0) {
            scaledDensity = EstateApplication.getContext().getResources().getDisplayMetrics().scaledDensity;
        }
        return (int) (sp * scaledDensity + 0.5);
    }

    /**
     * 加载设置用户默认头像
     */
    public static void loadUserHeadImage(AutoAttachRecyclingImageView img, String url) {
        // The same default head drawable serves as placeholder and failure image, and the load is
        // sized to 72 dp square converted to pixels.
        LoadOptions mUserOptions = new LoadOptions();
        mUserOptions.stubImage = R.drawable.ic_more_user_default_head_img;
        mUserOptions.imageOnFail = R.drawable.ic_more_user_default_head_img;
        mUserOptions.setSize(dpToPx(72), dpToPx(72));
        img.loadImage(url, mUserOptions, null);
    }

    public static int dpToPx(int dp) {
        // Uses the density cached in Variables when it is non-zero, else the current display
        // density, and rounds positive results to the nearest int. Example: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        float density = Variables.density;
        if (Variables.density == 0) {
            density = EstateApplication.getContext().getResources().getDisplayMetrics().density;
        }

        int result = (int) (dp * density + 0.5);
        return result;
    }

    public static void openMap(Context context, double latitude, double longitude) {
        try {
            // The coordinates appear in the geo path and again as the q query. Example: 1.5 and
            // 2.25 give geo:1.5,2.25?q=1.5,2.25. If starting the activity throws, a long English
            // toast is shown instead.
            String uriBegin = "geo:" + latitude + "," + longitude;
            String query = latitude + "," + longitude;
            String uriString = uriBegin + "?q=" + query;
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            showToast("you have no map app installed", true);
        }
    }

    public static boolean copyFile(String fromFilePath, String toFilePath, boolean deleteOldFile) {
        // An existing target with deleteOldFile false returns true without copying, so true means
        // the target exists, not that it matches the source.
        File toFile = new File(toFilePath);
        if (toFile.exists()) {
            if (!deleteOldFile) {
                return true;
            } else {
                toFile.delete();
            }
        }
        try {
            File fromFile = new File(fromFilePath);
            if (!fromFile.exists()) {
                Log.e("IMAGE_LOADER", "saveImageCacheTo failed, fromFile don't exist, fromFilePath:" + fromFilePath);
                return false;
            }
            if (!fromFile.canRead()) {
                Log.e("IMAGE_LOADER", "saveImageCacheTo failed, fromFile don't read, fromFilePath:" + fromFilePath);
                return false;
            }

            // Copies in 1 KB chunks. try-with-resources closes both streams even when a read or
            // write throws, and that exception then makes the method return false.
            try (FileInputStream fis = new FileInputStream(fromFilePath);
                    FileOutputStream fos = new FileOutputStream(toFilePath)) {
                byte[] b = new byte[1024];
                int len = 0;
                while ((len = fis.read(b)) > 0) {
                    fos.write(b, 0, len);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void showSoftInput(View targetView) {
        if (EstateApplication.getContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) EstateApplication.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(targetView, 0);
    }

    public static boolean noError(JsonObject relust) {
        // Shorthand for noError(result, true), which allows error toasts.
        return noError(relust, true);
    }

    /**
     * 删除文件夹下的文件（递归），文件夹本身保留
     */
    public static boolean deleteFile(File path) {
        // Files are deleted. Directories are walked recursively and emptied, but neither the
        // starting directory nor any subdirectory is removed, so the directory tree itself
        // survives. A null path returns false.
        if (path == null) {
            return false;
        }

        try {
            if (path.exists()) {
                // 文件
                if (path.isFile()) {
                    path.delete();
                }
                // 是文件夹的话，则得到文件夹下的所有文件，递归遍历删除
                else if (path.isDirectory()) {
                    File[] files = path.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            deleteFile(files[i]);
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        } catch (OutOfMemoryError err) {
            // A very deep or wide tree can exhaust memory through listFiles; that error is caught
            // and printed here rather than passed up.
            err.printStackTrace();
            return false;
        }
    }

    public static void openWebUrl(String url, Context context) {
        // Alias for openUrl, so the url opens in the in-app web view.
        Methods.openUrl(url, context);
    }

    public static int dpToPx(Context context, int dp) {
        // Reads density from the given context on each call and ignores the value cached in
        // Variables that dpToPx(int) uses.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }

    public static long parseDateToMillis(String dateStr) {
        // Parses year/month/day separated by slashes in the default time zone, giving local
        // midnight in millis. A string that can't be parsed returns 0, the same value as the epoch
        // instant.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        try {
            return df.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean fileExists(String filePath) {
        boolean exist = false;
        try {
            // Any exception while building the File, such as a null path, returns false.
            File cacheFile = new File(filePath);
            exist = cacheFile.exists();
        } catch (Exception e) {
            return false;
        }
        if (!exist) {
            return false;
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    public static void syncTicketCookies(Context provider) {
        Log.v("webTest", "syncTicketCookies()");
        // The legacy CookieSyncManager must exist before getInstance is called further down.
        // Cookies come from SettingManager as a JSON array whose first element is itself an array
        // of objects with name, value, domain and path fields. A missing or empty outer array
        // stops the method here.
        CookieSyncManager.createInstance(provider);
        CookieManager m = CookieManager.getInstance();
        m.setAcceptCookie(true);

        JsonArray array = JsonArray.parseArray(SettingManager.getInstance().getWebCookies());
        if (array == null || array.size() == 0) {
            return;
        }

        // The first element is cast to JsonArray, so any other shape at that position throws
        // ClassCastException.
        JsonArray test = (JsonArray) array.get(0);

        for (int i = 0; i < test.size(); i++) {
            JsonObject jobj = (JsonObject) test.get(i);
            String name = jobj.getString("name");
            String value = jobj.getString("value");
            String domain = jobj.getString("domain");

            // For each cookie's domain, the _UI cookie is written first, then name=value with its
            // Path attribute, each as its own setCookie call.
            m.setCookie(domain, "_UI=" + ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUiCookieValue());
            m.setCookie(domain, name + "=" + value + "; Path=" + jobj.getString("path"));

            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd-MMM-yy hh:mm:ss z");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date d = new Date(System.currentTimeMillis() + 1000 * 60 * 30);
        }
        // Flushes the cookies written in the loop from memory to persistent storage.
        CookieSyncManager.getInstance().sync();
        Logger.i("test.crm.example: " + CookieManager.getInstance().getCookie("test.crm.example"));

        Logger.i("crm.example: " + CookieManager.getInstance().getCookie("crm.example"));
    }

    /**
     * 检查error_code的response
     */
    public static boolean checkResponse(JsonValue response, boolean showError, int errorCode) {
        // Null shows the null-response toast only when showError is set. A reply with error_code
        // shows its error_msg. A status code of 0 returns true, and the caller's errorCode returns
        // false without a toast. Any other code goes to noError for its own toast handling. Every
        // path except code 0 returns false.
        if (response == null) {
            showToast(EstateApplication.getContext().getResources().getString(R.string.methods_noerror_null_response),
                    false, showError);
            return false;
        }

        // A JsonValue that is not an object makes this cast throw ClassCastException.
        JsonObject result = (JsonObject) response;
        if (result.containsKey("error_code")) {
            String errorMsg = result.getString("error_msg");
            if (showError) {
                showToast(errorMsg, true);
            }
            return false;
        } else if (result.containsKey("status")) {
            JsonObject status = result.getJsonObject("status");
            if (status.containsKey("code")) {
                int code = (int) status.getNum("code");
                if (code == 0) {
                    return true;
                }

                if (code == errorCode) {
                    return false;
                }

                Methods.noError(result, showError);
            }

        } else {
            Log.e("Methods", "no status field");

        }
        return false;
    }

    /**
     * Date.getMonth counts from zero, hence the + 1, and reads the month in the default time zone.
     * September maps to the four-letter "Sept"; the other months use three letters.
     */
    public static String getMonthAbbr(long timeMills) {
        Date date = new Date(timeMills);
        int month = date.getMonth() + 1;
        String monthAbbr = "";

        switch (month) {
            case 1: {
                monthAbbr = "Jan";
                break;
            }
            case 2: {
                monthAbbr = "Feb";
                break;
            }
            case 3: {
                monthAbbr = "Mar";
                break;
            }
            case 4: {
                monthAbbr = "Apr";
                break;
            }
            case 5: {
                monthAbbr = "May";
                break;
            }
            case 6: {
                monthAbbr = "Jun";
                break;
            }
            case 7: {
                monthAbbr = "Jul";
                break;
            }
            case 8: {
                monthAbbr = "Aug";
                break;
            }
            case 9: {
                monthAbbr = "Sept";
                break;
            }
            case 10: {
                monthAbbr = "Oct";
                break;
            }
            case 11: {
                monthAbbr = "Nov";
                break;
            }
            case 12: {
                monthAbbr = "Dec";
                break;
            }
            default: {
                monthAbbr = "Date";
            }
        }

        return monthAbbr;
    }

    /**
     * 检查error_code的response
     */
    public static boolean checkResponseCodes(JsonValue response, boolean showError, int[] errorCodes) {
        if (response == null) {
            showToast(EstateApplication.getContext().getResources().getString(R.string.methods_noerror_null_response),
                    false, showError);
            return false;
        }

        JsonObject result = (JsonObject) response;
        if (result.containsKey("error_code")) {
            String errorMsg = result.getString("error_msg");
            if (showError) {
                showToast(errorMsg, true);
            }
            return false;
        } else if (result.containsKey("status")) {
            JsonObject status = result.getJsonObject("status");
            if (status.containsKey("code")) {
                int code = (int) status.getNum("code");
                if (code == 0) {
                    return true;
                }

                // binarySearch needs sorted input, so the caller's array is sorted in place and
                // stays reordered after the call. Example: codes {5, 2} become {2, 5}, and a code
                // of 5 is then found.
                Arrays.sort(errorCodes);
                if (Arrays.binarySearch(errorCodes, code) >= 0) {
                    return false;
                }

                // A code that is neither 0 nor in the list goes to noError for toasts; its result
                // is ignored and this method returns false.
                Methods.noError(result, showError);
            }

        } else {
            Log.e("Methods", "no status field");

        }
        return false;
    }

    public static String formatDayOfMonth(long time) {
        Date date = new Date(time);
        // getDate gives the day of month, 1 to 31, in the default time zone. Days below 10 get a
        // leading zero, so the 7th gives "07".
        int calendar = date.getDate();
        String dateStr = "";

        if (calendar >= 10) {
            dateStr = String.valueOf(calendar);
        } else {
            dateStr = "0" + calendar;
        }

        return dateStr;
    }

    /**
     * 显示长/短Toast
     * 
     * @param duration
     *            true 为 Toast.LENGTH_LONG，false 为 Toast.LENGTH_SHORT
     */
    public static void showToast(final CharSequence text, final boolean duration, final boolean isShowError) {
        // The caller's flag is checked first, then foreground state; both must pass before the
        // shared Toast is touched.
        if (!isShowError) {
            return;
        }

        // com.meltavex.esate 的进程不是在前台时，不弹 Toast
        if (!isAppForeground(EstateApplication.getContext())) {
            return;
        }

        // Reusing one Toast means a new message replaces the text of the toast on screen instead
        // of queueing behind it. The Toast is created on first use.
        Runnable runnable = () -> {
            if (Variables.toast == null) {
                initToast();
            }
            Variables.toast.setText(text);
            Variables.toast.setDuration(duration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            Variables.toast.show();
        };

        // Toasts are shown on the main thread, so calls from other threads are posted to the
        // application handler and run later.
        if (Methods.isMainThread()) {
            runnable.run();
        } else {
            EstateApplication.getApplicationHandler().post(runnable);
        }

    }

    public static void showToastWithResStr(int resId, boolean duration) {
        // Does nothing while the application context is null.
        if (EstateApplication.getContext() != null) {
            showToast(EstateApplication.getContext().getResources().getString(resId), duration);
        }
    }

    public static boolean isSdkVersionAtLeast(int apiLevel) {
        int sdkVerInt = 3;
        // Build.VERSION.SDK is a string, so it is parsed here. A parse failure is printed and the
        // method returns false.
        try {
            sdkVerInt = Integer.parseInt(Build.VERSION.SDK);
            if (sdkVerInt >= apiLevel) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String formatDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat hms = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        return hms.format(date);
    }

    public static String formatTime(long time) {
        // Calendar.getInstance uses the default time zone, so the hour shown is local time.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        return formatTime12h(calendar);
    }

    public static String formatDateTime(long time) {
        Date date = new Date(time);
        // HH is the 24-hour clock, unlike the 12-hour text from formatTime.
        SimpleDateFormat hms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return hms.format(date);
    }

    public static String formatTime12h(final Calendar calendar) {
        // Midnight becomes 12 in the AM branch. In the PM branch 12 stays 12 and 13 to 23 drop by
        // 12. Minutes get a leading zero. Examples: 0:05 gives 12:05 through R.string.am, and
        // 13:07 gives 1:07 through R.string.pm.
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minutes = calendar.get(Calendar.MINUTE);
        int hours = hour;
        if (hour == 0) {
            hours = 12;
        }

        if (calendar.get(calendar.AM_PM) == Calendar.AM) {
            return EstateApplication.getContext().getResources()
                    .getString(R.string.am, hours + ":" + (minutes < 10 ? "0" : "") + minutes);
        } else {
            return EstateApplication.getContext().getResources().getString(R.string.pm,
                    (hours == 12 ? hours : hours - 12) + ":" + (minutes < 10 ? "0" : "") + minutes);
        }
    }

    public static String formatDateUs(long time) {
        Date date = new Date(time);
        // Month first, then day, then four-digit year, separated by hyphens, in the default time
        // zone.
        SimpleDateFormat hms = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        return hms.format(date);
    }

    // 返回12小时制日期格式 eg：03:45:55 pm
    public static String formatTimeWithSeconds(final Calendar calendar) {
        // Hours are padded to two digits in both branches, so midnight shows as 00. In the PM
        // branch 13 to 23 drop by 12 while 12 stays 12. Example: 15:04:09 gives 03:04:09 through
        // R.string.pm.
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minutes = calendar.get(Calendar.MINUTE);
        final int second = calendar.get(Calendar.SECOND);

        if (calendar.get(calendar.AM_PM) == Calendar.AM) {
            return EstateApplication.getContext().getResources().getString(R.string.am,
                    ((hour < 10 ? "0" + hour : hour) + ":" + (minutes < 10 ? "0" : "") + minutes + ":"
                            + (second < 10 ? "0" + second : second)));
        } else {
            final int pmHour = hour > 12 ? hour - 12 : hour;
            return EstateApplication.getContext().getResources().getString(
                    R.string.pm,
                    ((pmHour < 10 ? "0" + pmHour : pmHour) + ":" + (minutes < 10 ? "0" : "")
                            + minutes + ":" + (second < 10 ? "0" + second : second)));
        }
    }

    public static String formatMonthDay(long time) {
        Date date = new Date(time);
        SimpleDateFormat hms = new SimpleDateFormat("MM-dd", Locale.getDefault());
        return hms.format(date);
    }

    /**
     * 用逗号拼接有名字的 agent 的 agentId
     * 
     * @param agents
     * @return null if agents is null or empty
     */
    public static String joinAgentIds(List<AtAgentBean> agents) {
        // Skips null entries and agents whose agentName is null, so ids of unnamed agents are left
        // out, and joins ids with bare commas. Example: named agents with ids 5 and 9 around an
        // unnamed one give "5,9". A non-empty list whose entries are all skipped returns an empty
        // string, not null.
        StringBuilder sb = new StringBuilder();
        int count;
        AtAgentBean currentAgent;
        boolean first = true;
        if (agents != null && (count = agents.size()) > 0) {
            for (int i = 0; i < count; i++) {
                currentAgent = agents.get(i);
                if (currentAgent == null || currentAgent.agentName == null) {
                    continue;
                } else if (!first) {
                    sb.append(",");
                }
                first = false;
                sb.append(currentAgent.agentId);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    public static String capitalize(String arg) {
        // Null becomes an empty string. Only the first character changes and the rest is kept as
        // is. Example: "john" gives "John"; a leading digit is unchanged because toUpperCase
        // leaves it alone.
        if (arg == null) {
            return "";
        } else if (arg.isEmpty()) {
            return arg;
        } else if (Character.isUpperCase(arg.charAt(0))) {
            return arg;
        } else {
            return Character.toUpperCase(arg.charAt(0)) + arg.substring(1);
        }
    }

    /**
     * 用逗号拼接 agent 的名字
     * 
     * @param agents
     * @return null if agents is null or empty
     */
    public static String joinAgentNames(List<AtAgentBean> agents) {
        // Uses the same skipping rules as joinAgentIds, so for the same list the two outputs line
        // up entry for entry.
        StringBuilder sb = new StringBuilder();
        int count;
        AtAgentBean currentAgent;
        String name;
        boolean first = true;
        if (agents != null && (count = agents.size()) > 0) {
            for (int i = 0; i < count; i++) {
                currentAgent = agents.get(i);
                if (currentAgent == null) {
                    continue;
                }
                name = currentAgent.agentName;
                if (name == null) {
                    continue;
                } else if (!first) {
                    sb.append(",");
                }
                first = false;
                sb.append(name);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    public static String[] toStringArray(ArrayList<String> data) {
        // Null becomes an empty array, so callers always receive a non-null String[].
        if (data != null) {
            String[] array = new String[data.size()];
            data.toArray(array);
            return array;
        } else {
            return new String[0];
        }
    }

    /**
     * 获取当前日志打包时间
     */
    public static String getBuildTime() {
        // 打包时间戳
        long timeStamp = 1640583691193l;
        // 格式定义打包日期
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // 初始化Date类，表示打包时间
        Date date = new Date(timeStamp);
        // 获取准确的日期
        String time = df.format(date);
        // Formatting uses the device's default time zone, so the same fixed timestamp shows
        // different wall-clock text on devices in different zones.
        return time;
    }

    public static boolean noError(JsonValue relust, boolean showError) {
        // A null value shows the null-response toast. Otherwise the value is cast to JsonObject,
        // which throws ClassCastException for a non-object, and passed to noError(JsonObject,
        // boolean).
        if (relust == null) {
            showToast(EstateApplication.getContext().getResources().getString(R.string.methods_noerror_null_response),
                    false);
            return false;
        }

        return noError((JsonObject) relust, showError);
    }

    /**
     * 显示长/短Toast
     * 
     * @param duration
     *            true 为 Toast.LENGTH_LONG，false 为 Toast.LENGTH_SHORT
     */
    public static void showToast(final CharSequence text, final boolean duration) {
        // Null text is dropped. Otherwise the toast is requested with the error flag forced on, so
        // only the foreground check can still suppress it.
        if (text == null) {
            return;
        }
        showToast(text, duration, true);
    }

    /**
     * Short toast from a string resource, resolved through the application context.
     */
    public static void showToastWithResStr(int resId) {
        Methods.showToastWithResStr(resId, false);
    }

    /**
     * Same as noError(value, true), including the null-response toast.
     */
    public static boolean noError(JsonValue value) {
        if (value == null) {
            showToast(EstateApplication.getContext().getResources().getString(R.string.methods_noerror_null_response),
                    false);
            return false;
        }

        return noError((JsonObject) value, true);
    }

    /**
     * 显示长/短Toast
     * 
     * @param duration
     *            true 为 Toast.LENGTH_LONG，false 为 Toast.LENGTH_SHORT
     */
    public static void showToast(final int text, final boolean duration) {
        // Resolves the string resource through the application context; an unknown id throws
        // Resources.NotFoundException before any toast logic runs.
        showToast(EstateApplication.getContext().getString(text), duration, true);
    }

    /**
     * 显示短Toast
     */
    public static void showToastWithResStr(Context context, final int resId) {
        showToastWithResStr(context, resId, false);
    }

    public static void showToastWithResStr(Context context, final int resId, boolean duration) {
        // A null context skips the toast without any message.
        if (context != null) {
            showToast(context.getString(resId), duration);
        }
    }

    /**
     * 显示长/短Toast
     * 
     * @param duration
     *            true 为 Toast.LENGTH_LONG，false 为 Toast.LENGTH_SHORT
     */
    public static void showToast(final Context context, final int text, final boolean duration) {
        // Resolves the text through the given context, which must not be null.
        showToast(context.getString(text), duration, true);
    }

    /**
     * Reads a server reply's status object: code 0 means success and returns true, and every other
     * code returns false. A reply without status, or with a null status, returns false with at
     * most a log line.
     */
    public static boolean noError(JsonObject result, boolean showError) {
        if (result == null) {
            showToast(EstateApplication.getContext().getResources().getString(R.string.methods_noerror_null_response),
                    false, showError);
            return false;
        }

        // 这里屏蔽后台的所有toast提示
        if (EstateApplication.getInstance().isInBackground()) {
            // While the app is in the background, this method suppresses every toast whatever the
            // caller asked for.
            showError = false;
        }

        final boolean s = showError;
        if (result.containsKey("status")) {
            JsonObject status = result.getJsonObject("status");
            if (status == null) {
                return false;
            }
            int code = (int) status.getNum("code");
            String msg = status.getString("msg");
            if (code == 0) {
                return true;
            }
            // Only -99, 900001, 100000 and unlisted codes can produce a toast. The other listed
            // codes stop at a bare break, and 330003 only logs. -99 and unlisted codes show the
            // server msg long, 900001 shows it short, and 100000 shows
            // NetworkConfig.defaultErrorMessage in place of the server text.
            switch (code) {
                case -99:
                    if (s) {
                        Methods.showToast(msg, true);
                    }
                    break;

                case 100002:
                    break;

                case 310003:
                    break;

                case 330005:
                    break;

                case 900001:
                    if (s) {
                        Methods.showToast(msg, false);
                    }
                    break;

                case 700007:
                    break;

                case 330003:
                    Log.d("UserStatus", "User doesnot exist -------");
                    break;

                case 100000:
                    if (s) {
                        Methods.showToast(NetworkConfig.defaultErrorMessage, true);
                    }
                    break;

                case -12:
                    break;

                case 1400001:
                    break;

                case 2300007:
                    break;
                case 2300003:
                    break;

                case 6800500:
                    break;

                case 7000081:
                    break;

                default:
                    if (s) {
                        // s is true inside this branch, so the duration argument always selects a
                        // long toast.
                        Methods.showToast(msg, s);
                    }
                    break;
            }
            return false;
        } else {
            Log.e("Methods", "no status field");
            return false;
        }
    }
}
