/*
 * Static helpers for the billing SDK. They cover boolean flags read from string resources, asset
 * text, server responses turned into objects, toasts and fixed-title dialogs, and date formatting
 * through the shared Const formats. They also cover bitmap/PNG bytes, SIM, network and
 * airplane-mode checks, placeholder filling, cents-to-yuan text and intent building. Further
 * helpers provide a custom base-62 codec, a contact list, a game hall launcher lookup and asset
 * copy, hex output and an MD5 signature. The only shared data is the public BASE62_CHARS array,
 * which the encoder and decoder must both read the same way. Some methods chain: parseResponse
 * picks one of three parsers, the dialog shortcuts funnel into two builders, and logDebug goes
 * through log, which prints only when forced.
 */
package cn.cmgame.sdk.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.cmgame.billing.api.BillingSdk;
import cn.cmgame.billing.model.UserInfo;
import cn.cmgame.billing.util.Const;
import cn.cmgame.sdk.model.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every member is static, so callers use the class directly without creating an instance.
 */
@SuppressWarnings("deprecation")
public class Util2 {
    private static final boolean DEBUG = false;// 开关
    /**
     * Digit alphabet for encodeBase62 and decodeBase62String: position i stands for digit value
     * i+1, so '1' is 1, 'A' is 10 and 'a' is 36. The array is public and not final, so any write
     * to it changes both directions at once.
     */
    public static char[] BASE62_CHARS = "123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

    private static final String TAG = "Util";

    /**
     * True only when the resource string reads "true" in any letter case; a missing or empty
     * resource gives false.
     */
    public static boolean isLowVersionEnabled() {
        return readBooleanConfig("gc_billing_islow_version");
    }

    public static boolean isNoNetworkTipEnabled() {
        return readBooleanConfig("gc_billing_is_no_network_tip");
    }

    /**
     * Boolean.parseBoolean accepts only "true" ignoring case, so any other text such as "1" or
     * "yes" yields false, as does an empty or null resource value.
     */
    private static boolean readBooleanConfig(String key) {
        String s = ResourceHelper.getString(key);

        boolean result = false;

        if (!TextUtils.isEmpty(s)) {
            result = Boolean.parseBoolean(s);
        }

        return result;
    }

    /**
     * 读取assets文本文件
     */
    public static String readAssetText(Context context, String str) {
        // Reads the whole asset into memory and decodes it with the platform default charset.
        // Returns null when the asset is missing or a read fails.
        String xml = null;

        InputStream input = null;
        ByteArrayOutputStream baos = null;
        try {
            // AssetManager.open throws FileNotFoundException for an unknown name, which lands in
            // the first catch and only prints the name to stderr.
            input = context.getAssets().open(str);
            baos = new ByteArrayOutputStream();

            int count = 0;
            byte[] buffer = new byte[512];
            while (true) {
                // Copies in 512-byte chunks until read returns -1; a read of 0 bytes just writes
                // nothing and loops again.
                if ((count = input.read(buffer)) > -1) {
                    baos.write(buffer, 0, count);
                } else {
                    break;
                }
            }

            xml = new String(baos.toByteArray());

        } catch (FileNotFoundException e) {
            System.err.println("Cannot find file : " + str);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so an error while closing the input still lets
            // the byte buffer be closed.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return xml;
    }

    /**
     * 解析服务器响应XML
     */
    public static Object parseResponse(byte[] data) {
        // Returns null on any exception, including null data or malformed XML.
        Object obj = null;
        try {
            String xml = new String(data);

            // 按字符串处理
            xml = xml.trim();
            // logDebug never reaches the log, so this line prints nothing.
            logDebug(TAG, "Response.xml=" + xml);

            // The order of checks matters: a body containing both "hRet" and "cmcc_emag" takes the
            // hRet path. Only bodies with neither marker are parsed as XML by XmlDataParser.
            if (!TextUtils.isEmpty(xml) && xml.contains("hRet")) {
                obj = parseHRetResponse(xml);
            } else if (!TextUtils.isEmpty(xml) && xml.contains("cmcc_emag")) {
                obj = parseEmagResponse(xml);
            } else {
                XmlPullParser pullParser = XmlPullParserFactory.newInstance()
                        .newPullParser();

                pullParser.setInput(new StringReader(xml));

                XmlDataParser parser = new XmlDataParser(pullParser);
                obj = parser.parseDocument();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * 解析按行给出hRet和status的服务器响应
     */
    public static Object parseHRetResponse(String xml) {
        Object obj = null;
        try {
            // Splits on carriage return only, one key=value pair per line. For example
            // "hRet=0\rstatus=1800" yields value "0" and status "1800", giving a Response with
            // status 0 and message "1800".
            String[] split = xml.split("\r");
            String value = "";
            String status = "";

            for (int i = 0; i < split.length; i++) {
                if (split[i].contains("hRet")) {
                    // Takes the text after the first '='; a line with no '=' gives indexOf -1, so
                    // substring(0) keeps the whole line. If several lines match, the last one
                    // wins.
                    value = split[i].substring(split[i].indexOf("=") + 1);
                }
                if (split[i].contains("status")) {
                    status = split[i].substring(split[i].indexOf("=") + 1);
                }
            }

            Response r = new Response();
            int s = -1;

            // Only the exact text "0" counts as success; anything else, including a missing hRet
            // line, leaves status -1.
            if ("0".equals(value)) {
                s = 0;
            }

            r.setStatus(s);
            r.setMessage(status);

            obj = r;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Does no parsing: always reports status 0 and carries the raw text as the message.
     */
    public static Object parseEmagResponse(String xml) {
        Object obj = null;
        try {
            Response r = new Response();

            int s = 0;
            r.setStatus(s);
            r.setMessage(xml);

            obj = r;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * 解析XML资源文件
     */
    public static Object parseXmlResource(Context context, int id) {
        Object obj = null;
        try {
            // Reads a compiled XML resource by id. Any failure is passed to logDebug, which prints
            // nothing, and null is returned.
            XmlResourceParser pullParser = context.getResources().getXml(id);

            XmlDataParser parser = new XmlDataParser(pullParser);
            obj = parser.parseDocument();

        } catch (Exception e) {
            logDebug(TAG, e.getMessage());
        }

        return obj;
    }

    /**
     * 指定时长显示Toast信息
     */
    public static final void showToast(Context context, int resId, int duration, boolean center) {
        // Builds the toast from a string resource id. When center is true, it asks for centered
        // gravity.
        Toast toast = Toast.makeText(context, resId, duration);
        toast.show();

        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Same as the four-argument form with centering turned off.
     */
    public static final void showToast(Context context, int resId, int duration) {
        showToast(context, resId, duration, false);
    }

    /**
     * @param lenght Toast显示的时间长度:Toast.LENGTH_SHORT,Toast.LENGTH_LONG
     */
    public static final void showToast(Context context, String msg, int lenght) {
        // String variant; it has no centering option.
        Toast.makeText(context, msg, lenght).show();
    }

    /**
     * 短时间提示
     */
    public static final void showShortToastRes(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static final void showShortToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    /***
     * @param msg 对话框信息，如果为NULL将显示"null"
     * @param positive 正面按钮显示值
     * @param negative 反面按钮显示值
     * @param positiveListener 正面按钮事件处理
     * @param negativeListener 反面按钮事件处理
     */
    public static AlertDialog showTwoButtonDialog(Context context, String msg, int positive, int negative, final OnClickListener positiveListener,
                                                  final OnClickListener negativeListener) {
        // String.valueOf on a null String reference produces the four letters "null", so that text
        // is shown instead of an empty body.
        if (msg == null) {
            msg = String.valueOf(msg);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The title is always the information string, and setCancelable(false) means the back key
        // cannot dismiss it, so only a button closes the dialog.
        builder.setTitle(ResourceHelper.getStringId("gc_billing_dialog_information"))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positiveListener != null) {
                            // The wrapped listener receives a null View, so listeners passed here
                            // must not use their argument.
                            positiveListener.onClick(null);
                        }
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeListener != null) {
                            negativeListener.onClick(null);
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

        return alert;
    }

    /**
     * Three-button variant with fixed resource labels for positive, neutral and cancel. Each
     * button forwards to its own listener, if present, with a null View.
     */
    public static AlertDialog showThreeButtonDialog(Context c, String msg, final OnClickListener positive, final OnClickListener neutral, final OnClickListener negative) {
        if (msg == null) {
            msg = String.valueOf(msg);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(ResourceHelper.getStringId("gc_billing_dialog_information"))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(ResourceHelper.getStringId("gc_billing_dialog_positive"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (positive != null) {
                            positive.onClick(null);
                        }
                    }
                })
                .setNeutralButton(ResourceHelper.getStringId("gc_billing_dialog_neutral"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (neutral != null) {
                            neutral.onClick(null);
                        }
                    }
                })
                .setNegativeButton(ResourceHelper.getStringId("gc_billing_dialog_cancel"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negative != null) {
                            negative.onClick(null);
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

        return alert;
    }

    /**
     * Confirm dialog: fixed "sure" and "clear" resource labels mapped to the positive and negative
     * buttons of showTwoButtonDialog.
     */
    public static AlertDialog showConfirmDialog(Context context, String msg, OnClickListener positiveListener, OnClickListener negativeListener) {
        return showTwoButtonDialog(context, msg, ResourceHelper.getStringId("gc_billing_dialog_sure"), ResourceHelper.getStringId("gc_billing_dialog_clear"),
                positiveListener, negativeListener);
    }

    /**
     * @param msg 对话框信息，如果为NULL将显示"null"
     * @param text 未使用，按钮始终显示平台“确定”值
     * @param listener 正面按钮事件处理
     */
    public static AlertDialog showSingleButtonDialog(Context c, String msg, String text, final OnClickListener listener) {
        // The text argument is never read; the single button always uses the "sure" resource
        // label.
        if (msg == null) {
            msg = String.valueOf(msg);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(ResourceHelper.getStringId("gc_billing_dialog_information"))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(ResourceHelper.getStringId("gc_billing_dialog_sure"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(null);
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

        return alert;
    }

    /**
     * Shortcut to showSingleButtonDialog with no text, giving one "sure" button.
     */
    public static AlertDialog showSimpleDialog(Context c, String msg, final OnClickListener listener) {
        return showSingleButtonDialog(c, msg, null, listener);
    }

    public static List<ResolveInfo> queryLauncherActivities(Context context) {
        // The intent carries ACTION_MAIN with no category, so the query matches every activity
        // with a MAIN filter, not only those in the launcher category.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        // 获得系统包管理器
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> launchers = packageManager.queryIntentActivities(mainIntent, 0);

        return launchers;
    }

    public static ResolveInfo findActivityByPackage(String packageName, List<ResolveInfo> activities) {
        // Returns null for an empty package name or a null or empty list. Otherwise it returns the
        // first entry in list order whose activity belongs to the package.
        if (TextUtils.isEmpty(packageName) || activities == null || activities.size() == 0) {
            return null;
        }

        for (ResolveInfo info : activities) {
            if (packageName.equals(info.activityInfo.packageName)) {
                return info;
            }
        }

        return null;
    }

    public static DateFormat createDateFormat(String format) {
        // Creates a new SimpleDateFormat with the default locale on each call, so each caller gets
        // its own instance.
        return new SimpleDateFormat(format);
    }

    public static final String formatDate(Date date) {
        // A null date formats to the empty string rather than throwing.
        if (date == null) {
            return "";
        }

        return Const.SERVER_DATE_FORMAT.format(date);
    }

    public static final Date parseDate(String str) {
        try {
            // Text that the server format cannot parse gives null.
            return Const.SERVER_DATE_FORMAT.parse(str);
        } catch (ParseException e) {
        }

        return null;
    }

    /**
     * 转换为仅日期的显示格式
     */
    public static final String toShortDisplayDate(String str) {
        // Strings of 10 characters or fewer, and strings that fail to parse in the server format,
        // are returned unchanged. Only longer parsable values are reformatted to the date-only
        // display form.
        if (!TextUtils.isEmpty(str) && str.length() > 10) {
            Date d = parseDate(str);
            if (d != null) {
                str = Const.DISPLAY_DATE_FORMAT.format(d);
            }
        }

        return str;
    }

    /**
     * 转换为显示格式
     */
    public static final String toDisplayDateTime(String str) {
        // Same rule as toShortDisplayDate, but output uses the date-and-time display format.
        if (!TextUtils.isEmpty(str) && str.length() > 10) {
            Date d = parseDate(str);
            if (d != null) {
                str = Const.DISPLAY_DATE_TIME_FORMAT.format(d);
            }
        }

        return str;
    }

    public static final String truncateText(String text, int maxLength, boolean hasDots) {
        // The dots are added after the cut, so the result can exceed maxLength: ("abcdef", 4,
        // true) gives "abcd..." of 7 characters, and with false it gives "abcd". Text not longer
        // than maxLength, or empty, is returned as is.
        if (!TextUtils.isEmpty(text) && text.length() > maxLength) {
            if (hasDots) {
                return new StringBuilder(text.substring(0, maxLength)).append("...").toString();
            }

            return text.substring(0, maxLength);
        }

        return text;
    }

    /**
     * 位图转换成PNG字节数组
     */
    public static final byte[] bitmapToPngBytes(Bitmap bitmap) {
        byte[] bytes = null;

        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored by the encoder.
        bitmap.compress(CompressFormat.PNG, 100, baos);

        bytes = baos.toByteArray();

        return bytes;
    }

    public static byte[] drawableToPngBytes(BitmapDrawable d) {
        // The drawable must not be null; if it holds no bitmap the result is null.
        return bitmapToPngBytes(d.getBitmap());
    }

    public static final Bitmap bytesToBitmap(byte[] bytes) {
        Bitmap bitmap = null;

        if (bytes != null) {
            try {
                // BitmapFactory returns null for data it cannot decode, and any exception is
                // swallowed, so callers get either a bitmap or null.
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (Exception e) {
            }
        }

        return bitmap;
    }

    /**
     * 图片缓存使用软引用
     */
    public static final SoftReference<Bitmap> bytesToSoftBitmap(byte[] bytes) {
        // The soft reference lets the collector reclaim the bitmap under memory pressure, so
        // callers must check get() for null each time. The reference itself wraps null when
        // decoding failed.
        Bitmap bitmap = bytesToBitmap(bytes);// 使用软引用缓存

        return new SoftReference<Bitmap>(bitmap);
    }

    /**
     * 转换资源文件图片为PNG格式字节数组
     */
    public static final byte[] resourceToPngBytes(Context context, int id) {
        // Decodes the drawable resource, then re-encodes it as PNG.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();

        return bytes;
    }

    /**
     * 判断SIM卡是否就绪
     *
     * @return SIM卡状态为就绪时返回true
     * @see android.telephony.TelephonyManager#getSimState
     */
    public static boolean isSimReady(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Only SIM_STATE_READY counts; absent, locked or unknown states all give false.
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 返回地区、运营商和用户的唯一号码
     * <p>
     * 返回 IMSI
     * </p>
     *
     * @return IMSI
     */
    public static String getSubscriberId2(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Returns the IMSI from TelephonyManager, which may be null when no SIM is present or the
        // permission is not granted.
        return telephonyManager.getSubscriberId();
    }

    /**
     * 判断是否漫游，通过比较 SIM 卡和运营商信息得到
     *
     * @return 是否漫游（true || false）
     */
    public static boolean isRoaming(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Compares ISO country codes of the SIM and the current network, for example "cn" against
        // "hk" gives true. If either code is empty, the state is treated as not roaming.
        String simOperator = telManager.getSimCountryIso();
        String operator = telManager.getNetworkCountryIso();

        if (!TextUtils.isEmpty(simOperator) && !TextUtils.isEmpty(operator) && !simOperator.equals(operator)) {
            return true;
        }

        return false;
    }

    /**
     * 判定是否移动手机卡
     * <p>SIM卡就绪，并且是移动（国际号码为46000或46002或46007）</p>
     */
    public static boolean isChinaMobileSim(Context context) {
        // 是否中国移动卡,判断 SIM 卡是否就绪
        boolean result = isSimReady(context);
        // The SIM state is computed first but only returned when the prefix matches. The result
        // needs both a ready SIM and a prefix of 46000, 46002 or 46007, so an IMSI beginning
        // "46007" with a ready SIM gives true.
        String subscriberId = getSubscriberId2(context);

        if (TextUtils.isEmpty(subscriberId)) {
            return false;
        }

        if (subscriberId.startsWith("46000") || subscriberId.startsWith("46002") || subscriberId.startsWith("46007")) {
            return result;
        }

        return false;
    }

    /**
     * 获得当前正在使用的网络类型（注意：此方法会返回后缀，例如：cmwap）
     */
    public static String getActiveNetworkExtra(Context context) {
        // Returns the extra text of the first CONNECTED entry in getAllNetworkInfo order, which is
        // not necessarily the default route. Returns null when nothing is connected or the manager
        // is missing.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            log("Network", "couldn't get connectivity manager", true);
        } else {
            NetworkInfo[] tempInfo = cm.getAllNetworkInfo();
            if (tempInfo != null) {
                for (int i = 0; i < tempInfo.length; i++) {
                    State summary = tempInfo[i].getState();

                    if (summary == State.CONNECTED) {
                        log("Network", "network [" + tempInfo[i].getExtraInfo() + "] is available", true);

                        String extra = extractNetworkExtra(tempInfo[i]);
                        return extra;
                    }
                }
            }
        }

        log("Network", "network is not available", true);

        return null;
    }

    public static String extractNetworkExtra(NetworkInfo networkInfo) {
        if (networkInfo == null || "".equals(networkInfo)) {
            return null;
        }

        // Reads the value out of NetworkInfo.toString(): it finds the first "extra" in any case
        // and skips 7 characters, the length of "extra: ". It then takes text up to the next
        // comma, so "... extra: cmwap, roaming: false" gives "cmwap". It depends on that toString
        // layout.
        String str = networkInfo.toString();
        int startIndex = str.toLowerCase().indexOf("extra");
        String extra = null;
        if (startIndex != -1) {
            String temp = str.substring(startIndex);
            extra = temp.substring(7, temp.indexOf(",")).trim();
        }

        return extra;
    }

    /**
     * 判断GPRS网络(2G/3G)和WiFi网络是否都在连接状态
     */
    public static boolean isDualNetworkConnected(Context context) {
        // Any connected TYPE_WIFI entry sets wifi; any other connected type, not just mobile, sets
        // gprs. Both must be true for the result.
        boolean wifi = false;
        boolean gprs = false;

        boolean available = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            log("Network", "couldn't get connectivity manager", true);
        } else {
            NetworkInfo[] tempInfo = cm.getAllNetworkInfo();
            if (tempInfo != null) {
                for (int i = 0; i < tempInfo.length; i++) {
                    State summary = tempInfo[i].getState();
                    if (summary == State.CONNECTED) {
                        if (tempInfo[i].getType() == ConnectivityManager.TYPE_WIFI) {
                            log("Network", "network [" + SdkConstants.NetworkType.WIFI + "] is available", true);
                            wifi = true;
                        } else {
                            log("Network", "network [" + tempInfo[i].getExtraInfo() + "] is available", true);
                            gprs = true;
                        }
                    }
                }
            }
        }

        available = wifi && gprs;

        return available;
    }

    /**
     * 是否开启飞行模式
     */
    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting defaults to 0, which counts as airplane mode off.
        int airplaneMode = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);

        return airplaneMode != 0;
    }

    /**
     * Passes force=false, so these calls never produce output.
     */
    public static void logDebug(String tag, String msg) {
        log(tag, msg, false);
    }

    /**
     * Writes at verbose level only when force is true. A null message is replaced with "(null)" so
     * the call still prints.
     */
    public static void log(String tag, String msg, boolean force) {
        if (!force) {
            return;
        }

        Log.v(tag, msg == null ? "(null)" : msg);
    }

    public static boolean isMockNetworkEnabled(Context context) {
        return false;
    }

    /**
     * Whether the network is connected
     */
    public static boolean isNetworkConnected(Context context) {
        // Uses the active network only; a present but not connected network gives false. The
        // network type is logged only when connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();

        boolean connected = ni != null && ni.isConnected();

        if (connected) {
            log("Network", "network [" + BillingContext.getNetworkType() + "] is connected.", true);
        }

        return connected;
    }

    /**
     * Determine if the network state is connected or connecting
     */
    public static boolean isConnectedOrConnecting(State state) {
        // Every other state, such as DISCONNECTING or SUSPENDED, gives false.
        return state == State.CONNECTED || state == State.CONNECTING;
    }

    /**
     * 格式化占位符<br/>
     * {i}替换为第i+1个参数，无值时替换为空
     */
    public static String formatPlaceholders(String text, String... placeholders) {
        // Empty or null values become the empty string, for example "{0} costs {1}" with ("Coin",
        // "") gives "Coin costs ".
        return formatPlaceholders(text, false, placeholders);
    }

    /**
     * 格式化占位符
     *
     * @param defaultZero 无值时显示的内容（true 显示0, false 显示空）
     */
    public static String formatPlaceholders(String text, boolean defaultZero, String... placeholders) {
        // With no placeholder values the text is returned untouched, so any "{0}" stays literal.
        if (placeholders == null || placeholders.length == 0) {
            return text;
        }

        // 无值时填充默认值
        String defaultValue = defaultZero ? "0" : "";

        // Replaces every occurrence of {i} in order from 0. Tokens beyond the number of values
        // remain literal. Because passes are sequential, a value that itself contains "{1}" is
        // replaced on the next pass: ("{0}", "{1}", "x") ends as "x".
        for (int i = 0; i < placeholders.length; i++) {
            text = text.replace("{" + i + "}", TextUtils.isEmpty(placeholders[i]) ? defaultValue : placeholders[i]);
        }

        return text;
    }

    /**
     * 单位转换，分转换成元
     */
    public static String centsToYuanString(String price) {
        // Parses the cents as a float and divides by 100: "150" gives "1.5" and "100" gives "1.0".
        // Null or non-numeric input is caught and gives "0".
        String result = null;

        try {
            Float p = Float.valueOf(price);
            result = String.valueOf(p / 100);
        } catch (Exception e) {
            e.printStackTrace();

            result = "0";
        }

        return result;
    }

    /**
     * Same conversion from an int: 250 gives "2.5" and 7 gives "0.07".
     */
    public static String centsToYuanString(int price) {
        String result = null;

        try {
            Float p = Float.valueOf(price);
            result = String.valueOf(p / 100);
        } catch (Exception e) {
            e.printStackTrace();

            result = "0";
        }

        return result;
    }

    /**
     * 构造Intent
     *
     * @param action 为NULL时使用Intent.ACTION_MAIN
     * @param category 为NULL时使用Intent.CATEGORY_DEFAULT
     */
    public static Intent buildIntent(String action,
                                     String category,
                                     ComponentName componentName, Uri data) {
        // A null action becomes ACTION_MAIN and a null category becomes CATEGORY_DEFAULT, so the
        // intent always has an action and one category. Component and data are set only when
        // supplied.
        if (action == null) {
            action = Intent.ACTION_MAIN;
        }

        if (category == null) {
            category = Intent.CATEGORY_DEFAULT;
        }

        Intent intent = new Intent(action);

        if (category != null) {
            intent.addCategory(category);
        }

        if (componentName != null) {
            intent.setComponent(componentName);
        }

        if (data != null) {
            intent.setData(data);
        }

        return intent;
    }

    public static void startActivityByAction(Context c, String action) {
        // Builds a MAIN/DEFAULT intent for the action. Failures such as no matching activity are
        // caught and printed, and a null context does nothing.
        if (c != null) {
            try {
                c.startActivity(buildIntent(action, null, null, null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void openUrl(Context context, String url) {
        if (context != null) {
            try {
                // Opens the URL with ACTION_VIEW. A null URL or no handler is caught and printed
                // rather than thrown.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Base62 编码后的字符串最长为9个字符，并且大小写敏感
     * <pre>编码后的有效字符为1到9、大写字母A到Z、小写字母a到z</pre>
     */
    public static String encodeBase62String(String str) {
        // The marker "@@@@@@@@@" is returned whenever the text is not a valid long or encoding
        // throws. For example "100" encodes to "1c".
        String result = "@@@@@@@@@";

        try {
            long l = Long.valueOf(str);
            result = encodeBase62(l);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * @param b 需要转码的10进制数
     */
    private static String encodeBase62(long b) {
        // Remainders come out least significant first; pushing them on a stack and popping
        // reverses them into most-significant-first order. Trace for 63: 63 % 62 = 1 gives '1' and
        // b = 1, then 1 % 62 = 1 gives '1', so the result is "11".
        Stack<Character> stack = new Stack<Character>();
        StringBuilder result = new StringBuilder(0);

        while (b != 0) {
            Long r = b % 62;

            // A remainder r maps to BASE62_CHARS[r - 1], matching the alphabet where position i
            // means value i+1; 38 maps to index 37, which is 'c'.
            Character c = BASE62_CHARS[r.intValue() - 1];

            stack.add(c);
            b /= 62;
        }

        while (!stack.isEmpty()) {
            result.append(stack.pop());
        }

        // 超过9位，直接输出错误
        if (result.length() > 9) {
            return "@@@@@@@@@";
        } else if (TextUtils.isEmpty(result)) {
            return "@@@@@@@@@";
        }

        return result.toString();
    }

    /**
     * 解码
     */
    public static String decodeBase62String(String str) {
        // Reads characters from the right: each digit counts as alphabet index + 1, multiplied by
        // a weight that starts at 1 and grows by 62 per position. For "1c", 'c' gives 38 * 1 and
        // '1' gives 1 * 62, totalling "100".
        long v = 1;
        long r = 0;

        for (int i = 0; i < str.length(); i++) {
            // A character outside the alphabet yields index -1, so it adds 0 but still advances
            // the weight.
            int index = indexOfBase62Char(str.charAt(str.length() - i - 1));

            long temp = v * (index + 1);

            r += temp;
            v *= 62;
        }

        return String.valueOf(r);
    }

    /**
     * Linear scan returning the first matching position, or -1 when the character is absent.
     */
    private static int indexOfBase62Char(Character c) {
        int index = -1;

        for (int i = 0; i < BASE62_CHARS.length; i++) {
            if (c == BASE62_CHARS[i]) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * 读取手机序列号
     *
     * @return 读不到序列号返回NULL
     */
    public static String getSystemSerialNo() {
        // Calls the static SystemProperties.get(String) through reflection with the key
        // "ro.serialno". The receiver passed to invoke is ignored for a static method. Any
        // reflection failure is printed and null is returned.
        String serialno = null;

        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getMethod("get", new Class[]{String.class});
            Object sysProp = getMethod.invoke(classType, new Object[]{"ro.serialno"});
            serialno = (String) sysProp;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return serialno;
    }

    public static List<String> getContactsWithNumbers(Context context) {
        // Builds entries of the form "name-number", ordered by display name with localized
        // collation. A query failure, for example without contacts permission, is caught and
        // yields whatever was collected so far.
        List<String> result = new ArrayList<String>();

        ContentResolver conResolver = context.getContentResolver();

        // 加载手机号数据
        String[] PHONES_PROJECTION = new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID};

        // 获取手机联系人
        Cursor phoneCursor = null;
        try {
            // The getString indexes below depend on this projection order: 0 is DISPLAY_NAME and 1
            // is NUMBER, so reordering the projection changes which column is read.
            phoneCursor = conResolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, "display_name COLLATE LOCALIZED ASC");

            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    // 得到手机号码
                    String phoneNumber = phoneCursor.getString(1);
                    // 当手机号码为空的或者为空字段 跳过当前循环
                    if (TextUtils.isEmpty(phoneNumber) || !isValidPhoneNumber(phoneNumber)) {
                        continue;
                    }

                    // 得到联系人名称
                    String contactName = phoneCursor.getString(0);

                    // extractContactNames later splits at the last '-', so the number must contain
                    // no '-' for the name to come back intact.
                    result.add(contactName + "-" + phoneNumber);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }

        return result;
    }

    public static boolean isValidPhoneNumber(String phoneNumber) {
        // Default pattern: an optional "86" or "+86" prefix followed by exactly 11 digits, so
        // "+86" plus 11 digits matches while 10 digits alone do not.
        String regex = "^(\\+?[8][6])?\\d{11}$";

        // 使用正则校验电话号码有效性，优先使用配置中的正则
        if (BillingSdk.getInstance() != null && BillingSdk.getInstance().getExtendConfig() != null
                && !TextUtils.isEmpty(BillingSdk.getInstance().getExtendConfig().getCmccPhoneFilter())) {
            regex = BillingSdk.getInstance().getExtendConfig().getCmccPhoneFilter();
        }

        return Pattern.compile(regex).matcher(phoneNumber).matches();
    }

    public static String[] extractContactNames(List<String> contacts) {
        // Returns one name per entry in the same order.
        int maxSize = contacts.size();

        String[] names = new String[maxSize];

        String[] items = contacts.toArray(new String[maxSize]);

        for (int i = 0; i < items.length; i++) {
            String t = items[i].toString();
            // Cuts at the last '-', so a name with its own hyphen survives: "Li-Na-" followed by a
            // number gives "Li-Na".
            names[i] = t.substring(0, t.lastIndexOf("-"));
        }

        return names;
    }

    /**
     * 获取游戏栏的首页入口
     * <p>如果没有设备游戏栏为NULL</p>
     */
    public static Intent getGameHallLaunchIntent(Context context) {
        PackageInfo mPackageInfo = null;
        try {
            // If the game hall package is not installed, the lookup throws and null is returned at
            // once.
            mPackageInfo = context.getPackageManager().getPackageInfo("cn.emagsoftware.gamehall", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // Restricting MAIN/LAUNCHER to that package finds its launcher activities. Only the first
        // one returned is used, and null results when there is none.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(mPackageInfo.packageName);
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
        Iterator<ResolveInfo> iterator = apps.iterator();
        ResolveInfo info = iterator.hasNext() ? iterator.next() : null;

        // firstMenuIntent 为游戏栏的第一个页面
        Intent firstMenuIntent = null;
        if (info != null) {
            String packageName = info.activityInfo.packageName;
            String className = info.activityInfo.name;

            // Builds an explicit intent for that activity. NEW_TASK allows it to be started from a
            // non-Activity context.
            Intent selectIntent = new Intent(Intent.ACTION_MAIN);
            selectIntent.setComponent(new ComponentName(packageName, className));
            selectIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            selectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            firstMenuIntent = selectIntent;
        }
        return firstMenuIntent;
    }

    /**
     * 构造安装意图
     *
     * @param file 需要安装的FILE
     */
    public static Intent buildInstallIntent(File file) {
        // A null file gives null.
        if (file == null) {
            return null;
        }

        Uri uri = Uri.fromFile(file);
        String fileName = file.getName().toLowerCase();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The package-archive MIME type and file URI are set only when ".apk" appears after the
        // first character of the lowercased name. Otherwise the intent has ACTION_VIEW and
        // NEW_TASK but no data.
        if (fileName.indexOf(".apk") > 0) {
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 将内置素材的GH.data文件复制到sdcard
     */
    public static boolean copyGameHallApkToSdcard(Context context) {
        // Returns true only after the whole asset is copied and both streams closed without error.
        // Nothing happens unless external storage is mounted.
        boolean result = false;

        String stat = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(stat)) {
            AssetManager mAssetManager = context.getAssets();

            // The copy lands in GameHall/GH.apk under the external storage root, overwriting any
            // earlier file. mkdir creates only that one directory level.
            String destDir = "/GameHall/";
            String destFileName = "GH.apk";
            File dir = new File(Environment.getExternalStorageDirectory() + destDir);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File destFile = new File(dir.getPath() + "/" + destFileName);
            InputStream is = null;
            OutputStream out = null;
            try {
                is = mAssetManager.open("CMGC/GH.data");
                out = new FileOutputStream(destFile);

                // The streams are closed inside the try so that a close or flush error counts as
                // failure before result is set. The finally block then closes them again.
                copyStream(is, out);
                is.close();
                out.flush();
                out.close();

                result = true;
            } catch (Exception e) {
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Only when the output file was opened and the copy did not finish, the
                    // partial file is deleted so no truncated package is left behind.
                    if (!result) {
                        destFile.delete();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Copies in 1 KB chunks until read returns -1. It does not close either stream; the caller
     * owns them.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];

        int bytesRead;

        while (true) {
            bytesRead = input.read(buffer);

            if (bytesRead == -1) {
                break;
            }

            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Returns null for null input, for a parse result that is not a UserInfo, and for parse
     * errors. An IOException is dropped without printing.
     */
    public static UserInfo parseBillingResponse(String xml) {
        UserInfo info = null;
        if (xml == null) {
            return null;
        }
        try {
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();

            pullParser.setInput(new StringReader(new String(xml)));

            Object obj = new XmlDataParser(pullParser).parseDocument();

            if (obj == null || !(obj instanceof UserInfo)) {
                return null;
            }

            info = (UserInfo) obj;
        } catch (IOException e) {
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * byte数组转成Hex
     */
    public static String bytesToHex(byte[] b) {
        // Each byte becomes two uppercase hex digits. The & 0xFF turns negative bytes into 0..255,
        // and a single digit gets a leading '0', so {0x0A, (byte) 0xF3} gives "0AF3".
        StringBuffer buffer = new StringBuffer(b.length);

        for (int i = 0; i < b.length; i++) {
            String temp = Integer.toHexString(b[i] & 0xFF);
            if (temp.length() < 2) {
                buffer.append(0);
            }

            buffer.append(temp.toUpperCase());
        }

        return buffer.toString();
    }

    /**
     * 计算签名（MD5）
     */
    public static String computeEmagSignature() {
        // Takes an MD5 digest of SdkConstants.cachedValueB joined with the fixed suffix
        // "||SIGNATURE_SALT", using the default charset, and passes the digest to ByteEncoder. The
        // result is "" if MD5 is unavailable.
        String signature = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            String t = SdkConstants.cachedValueB + "||SIGNATURE_SALT";

            digest.update(t.getBytes());

            signature = ByteEncoder.encode(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return signature;
    }

    /**
     * 获取SDK所在包的信息
     */
    public static PackageInfo getSelfPackageInfo(Context context) {
        // Looks up this app's own package by its context package name. Returns null if the lookup
        // fails.
        PackageInfo info = null;
        PackageManager manager = context.getPackageManager();
        try {
            info = manager.getPackageInfo(context.getPackageName(), 16384);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return info;
    }

    public static boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts; read-only or removed storage gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String fixLength(String result, int maxLength) {
        // With a positive maxLength and empty input, the result is maxLength zeros, so (null, 3)
        // gives "000". Longer text is cut, so ("abcdef", 4) gives "abcd". Shorter text is not
        // padded, so ("ab", 4) stays "ab". Empty input with maxLength 0 or less is returned
        // unchanged, even null.
        if (maxLength > 0 || !TextUtils.isEmpty(result)) {
            if (maxLength > 0 && TextUtils.isEmpty(result)) {
                result = "";

                for (int i = 0; i < maxLength; i++) {
                    result += "0";
                }
            } else if (result.length() > maxLength) {
                if (result.length() > maxLength) {
                    result = result.substring(0, maxLength);
                }
            }
        }

        return result;
    }
}
