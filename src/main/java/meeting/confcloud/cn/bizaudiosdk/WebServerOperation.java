/*
 * Gathers device details and talks to configured HTTP endpoints for SDK authorization and
 * operation logging. auth and recordOperationLog each build a name/value map and add the JSON from
 * getEquipmentInfo. Each looks up its endpoint in config.properties through PropertiesTools and
 * sends the map as a POST body via downloadUrlUsePost, which uses readIt to turn the reply into
 * one string. The static context is shared by every instance: getEquipmentInfo and auth overwrite
 * it, GetNetworkType reads it, and recordOperationLog uses whatever an earlier call stored, so it
 * relies on auth or getEquipmentInfo having run first.
 */
package meeting.confcloud.cn.bizaudiosdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.DisplayMetrics;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import meeting.confcloud.cn.bizaudiosdk.bean.GsonBeanAuthResult;
import meeting.confcloud.cn.bizaudiosdk.bean.GsonBeanEquipmentInfo;
import meeting.confcloud.cn.bizaudiosdk.utils.PropertiesTools;

public class WebServerOperation {
    /**
     * Application context shared across all instances; it is null until getEquipmentInfo or auth
     * assigns it, and GetNetworkType dereferences it without a check.
     */
    public static Context context;
    public static final String TAG2 = WebServerOperation.class.getSimpleName();
    public static final String TAG = "auth";

    /**
     * Properties file name handed to PropertiesTools before each endpoint lookup.
     */
    public String configFilePath = "config.properties";

    /**
     * Classifies the active connection from the stored static context as WIFI, 2G, 3G, 4G or the
     * raw mobile subtype name. Returns an empty string when no network is connected or the
     * connection is neither Wi-Fi nor mobile. For example, a mobile connection with subtype LTE
     * yields 4G, and one with an unlisted subtype named WCDMA yields 3G.
     */
    public static String GetNetworkType() {
        String strNetworkType = "";

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                strNetworkType = "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String _strSubTypeName = networkInfo.getSubtypeName();

                Log.e("cocos2d-x", "Network getSubtypeName : " + _strSubTypeName);

                int networkType = networkInfo.getSubtype();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        strNetworkType = "2G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        strNetworkType = "3G";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        strNetworkType = "4G";
                        break;
                    default:
                        // 三种3G制式
                        if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA") || _strSubTypeName.equalsIgnoreCase("WCDMA") || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                            strNetworkType = "3G";
                        } else {
                            // Subtypes not matched above and not one of the three names are
                            // reported by their own subtype name, so callers can receive values
                            // other than the fixed labels.
                            strNetworkType = _strSubTypeName;
                        }

                        break;
                }

                Log.e("cocos2d-x", "Network getSubtype : " + Integer.valueOf(networkType).toString());
            }
        }

        Log.e("cocos2d-x", "Network Type : " + strNetworkType);

        return strNetworkType;
    }

    /**
     * Sends pairs as a key=value&key=value body and returns the whole reply as one string. Each
     * value is URL-encoded as UTF-8 while keys are appended as given, and a null value becomes the
     * text null through String.valueOf. Timeouts are 15 s to connect and 10 s per read.
     */
    private String downloadUrlUsePost(String myurlString, Map<String, String> pairs) throws IOException {
        InputStream is = null;
        StringBuilder requestParams = new StringBuilder();
        String contentAsString=null;
        Set<String> keys = pairs.keySet();
        for (String key : keys) {
            String value = pairs.get(key);
            requestParams.append(key);
            requestParams.append("=");
            requestParams.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            requestParams.append("&");
        }

        Log.i(TAG, "auth请求的URL="+myurlString);
        // Drops the trailing ampersand, so channelId=7&token=ab& becomes channelId=7&token=ab.
        // With an empty map the end index is -1 and substring throws, so callers must pass at
        // least one pair.
        byte[] data = requestParams.toString()
                .substring(0, requestParams.length() - 1)
                .getBytes();

        HttpURLConnection conn = null;
        try {
            URL url = new URL(myurlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The body is written and its stream closed before the response is requested;
            // getResponseCode and getInputStream then complete the exchange.
            OutputStream outputStream = conn.getOutputStream();
            try {
                outputStream.write(data);
            } finally {
                outputStream.close();
            }
            // Starts the query
            conn.connect();
            // A non-success status is only logged; for 4xx and 5xx statuses getInputStream throws
            // an IOException, which reaches the caller after the cleanup below.
            int response = conn.getResponseCode();
            Log.d(TAG, "The response is: " + response);
            is = conn.getInputStream();

            // Convert the InputStream into a string
            contentAsString = readIt(is, 128);
            Log.d(TAG, String.valueOf(contentAsString));
            return contentAsString;

        } finally {
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    /**
     * 获取设备信息
     */
    public static String getEquipmentInfo(Context activity) {
        // Returns an empty string for a null context; otherwise it also replaces the static
        // context, which GetNetworkType reads next.
        if (activity == null)
            return "";

        GsonBeanEquipmentInfo gsonBeanEquipmentInfo = new GsonBeanEquipmentInfo();
        context = activity.getApplicationContext();
        // Network and resolution are each filled inside their own try, so a failure in one leaves
        // that field unset instead of abandoning the whole JSON.
        try {
            gsonBeanEquipmentInfo.setNetWork(GetNetworkType());//手机网络
        } catch (Exception e) {
            e.printStackTrace();
        }
        gsonBeanEquipmentInfo.setSysytemName("android");//系统平台名称（android、iso)
        gsonBeanEquipmentInfo.setSysytemVersion(Build.VERSION.RELEASE);//系统平台版本

        try {
            DisplayMetrics display = activity.getResources().getDisplayMetrics();
            int width = display.widthPixels;
            int height = display.heightPixels;
            // Height comes first: a portrait display 1080 wide and 2340 high gives 2340*1080.
            gsonBeanEquipmentInfo.setScreenResolution(height + "*" + width);//手机屏幕分辨率
        } catch (Exception e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();
        return gson.toJson(gsonBeanEquipmentInfo);

    }

    /**
     * Performs the authorization POST and maps the JSON reply to GsonBeanAuthResult. Any exception
     * from the property lookup, the network or parsing is printed and turns into a null return,
     * and an empty reply body also gives null, so callers must treat null as failure.
     */
    public GsonBeanAuthResult auth(String id, String token, String sdkVersion, Context activity) {
        context = activity != null ? activity.getApplicationContext() : null;
        Map<String, String> pairs = new HashMap<>();
        pairs.put("channelId", id);
        pairs.put("token", token);
        pairs.put("sdkVersion", sdkVersion);
        // Equipment info is built here and built again for the log line below, so the network
        // state is sampled twice.
        pairs.put("equipmentInfo", getEquipmentInfo(activity));
        try{
            PropertiesTools.getPropertiesIns(activity, configFilePath);
            String baseUrl= PropertiesTools.getStringValue("auth_workservice");
            Log.d(TAG, "auth校验接口" + baseUrl);
            Log.i(TAG2, "auth加入会议上传的参数 equipmentInfo=" + getEquipmentInfo(activity));
            String str = downloadUrlUsePost(baseUrl, pairs);
            Gson gson = new Gson();
            GsonBeanAuthResult gsonBeanAuthResult = gson.fromJson(str, GsonBeanAuthResult.class);
            return gsonBeanAuthResult;
        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;
    }


    // Reads an InputStream and converts it to a String.
    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        // Joins every line in order with the line breaks removed, so a body of a, newline, b comes
        // back as ab. An empty stream returns null, and the reader uses the platform default
        // charset.
        InputStreamReader isr = new InputStreamReader(stream);
        BufferedReader reader = new BufferedReader(isr);
        String readline = reader.readLine();
        String str = null;
        while (readline != null) {
            if (str != null) {
                readline = str + readline;
            }
            str = readline;
            readline = reader.readLine();
        }
        return str;
    }

    /**
     * Posts one operation event with the current equipment info to the operation_log endpoint,
     * using the static context left by an earlier call. If the lookup fails the URL stays empty,
     * and the resulting MalformedURLException is an IOException, so it is printed here rather than
     * thrown; exceptions of other kinds are not caught.
     */
    public void recordOperationLog(String actionType, String id, String meetingNo, String userName, String userId, String authId, String uid, String cuid) {
        PropertiesTools.getPropertiesIns(context, configFilePath);
        String baseUrl="";
        try{
            baseUrl=PropertiesTools.getStringValue("operation_log");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> pairs = new HashMap<>();
        pairs.put("actionType", actionType);
        pairs.put("channelId", id);
        pairs.put("meetingNo", meetingNo);
        pairs.put("userName", userName);
        pairs.put("userId", userId);
        pairs.put("authId", authId);
        pairs.put("uid", uid);
        pairs.put("equipmentInfo", getEquipmentInfo(context));
        pairs.put("cuid", cuid);
        try {
            String str = downloadUrlUsePost(baseUrl, pairs);
            Log.d(TAG, String.valueOf(str));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
