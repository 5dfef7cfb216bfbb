/*
 * Static helpers that read facts about the device and its locale. They give the country from the
 * telephony service, falling back from SIM to network; country and language from the default
 * locale; and the WebView user agent. They keep no state.
 */
package com.brilabex.nativebridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.util.Locale;

/**
 * 系统信息
 */
public class SystemInfo {
    /**
     * 获取手机的国家码，SIM卡国家码为空时取网络国家码
     *
     * @param context 上下文
     */
    public static String getSimCountryCode(Context context) {
        String result = null;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null when no telephony service exists; an empty SIM country falls back to the
        // network country, which may itself be empty.
        if (manager != null) {
            result = manager.getSimCountryIso();
            if (!TextUtils.isEmpty(result)) {
                result = result.trim();
            } else {
                result = manager.getNetworkCountryIso();
                if (!TextUtils.isEmpty(result)) {
                    result = result.trim();
                }
            }
        }
        return result;
    }

    /**
     * 获取手机region码，例如CN
     */
    public static String getSettingCountryCode() {
        return Locale.getDefault().getCountry().trim();
    }

    /**
     * 获取语言，繁体中文返回zh-hk，其它中文返回zh-cn
     */
    public static String getLanguage() {
        Locale local = Locale.getDefault();
        if (local == null) {
            return "";
        }
        String str = local.toString();
        // Locale strings look like zh_TW or en_US; zh_TW and zh_HK give zh-hk, every other Chinese
        // locale gives zh-cn, and any other locale gives only its language, so en_US gives en.
        if (str.contains("zh_")) {
            if (str.contains("zh_TW") || str.contains("zh_HK")) {
                return "zh-hk";
            }
            return "zh-cn";
        }
        return Locale.getDefault().getLanguage();
    }
    /**
     * get UserAgent
     *
     * @param context 上下文
     * @return UserAgent，获取失败时为unknown
     */
    @SuppressLint("NewApi")
    public static String getUserAgent(Context context) {
        try {
            // Any exception thrown while building the default agent makes the method return the
            // literal unknown.
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return "unknown";
        }
    }
}
