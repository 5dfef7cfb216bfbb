/*
 * Tracks activity visibility for the whole process and passes it to one static listener. Each
 * activity start and stop bumps one of two static counters and is sorted as the main activity (by
 * class-name substring), one of a fixed set of ad activities (by exact name), or another activity.
 * The difference between the two counters decides the foreground and background transitions. Every
 * listener event runs on a newly started thread, except the foreground one, which is posted 150 ms
 * later on the main thread. onCreate also starts a background lookup of the Google advertising ID,
 * which is read later through a static getter.
 */
package com.beldevel.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Application类
 */
public class BaseApplication extends Application {
    private static final String TAG = "-->>"; // 日志标签
    /**
     * Set in attachBaseContext to the base context, not to this Application, so it is null until
     * that has run.
     */
    private static Context sBaseContext;    // 全局的上下文
    /**
     * Both counts only ever grow; started minus stopped is the number of activities currently
     * between start and stop, which drives isOnForeground and the transition checks.
     */
    private static int sOnStartActivityCount;   // 当前记录Start过的Activity个数
    private static int sOnStopActivityCount;    // 当前记录Stop过的Activity个数
    /**
     * Local class name of the last activity to start; it is not cleared on stop, so after going to
     * the background it still names the last activity started.
     */
    private static String sCurrentTopActivity;  // 当前最上层的Activity
    private static boolean sIsMainActivityShowing;  // 主Activity是否显示(在前台且是可视状态)
    /**
     * A single static listener shared by every event; it is read only when each event actually
     * runs, so events that run while it is null are dropped.
     */
    private static ILifecycleListener mLifecycleListener;   // 生命周期回调接口
    /**
     * Holds unknown until the background lookup in getGoogleAdInfo succeeds, and keeps it on
     * devices where the lookup fails.
     */
    private static String sGoogleAdvertisingId = "unknown"; // 谷歌广告Id

    /**
     * Matched as a substring of each activity's local class name, so any name containing it counts
     * as the main activity.
     */
    private String mMainActivityName; // 主界面Activity名称
    /**
     * Only the keys are read, through exact containsKey lookups; keys are full class names, which
     * getLocalClassName keeps for activities outside the app's own package.
     */
    private final Map<String, String> mAdActivityList;  // 广告界面Activity列表

    /**
     * 获取Context
     *
     * @return 上下文
     */
    public static Context getContext() {
        // Returns null if called before attachBaseContext.
        return sBaseContext;
    }


    public BaseApplication() {
        mMainActivityName = ".UnityPlayerActivity";
        mAdActivityList = new HashMap<>();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate runs or any class from a secondary dex
        // file is loaded.
        MultiDex.install(this);
        sBaseContext=base;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 广告相关的Activity
        // MoPub
        mAdActivityList.put("com.mopub.mobileads.MoPubActivity", "mopub");
        mAdActivityList.put("com.mopub.mobileads.MraidActivity", "mopub");
        mAdActivityList.put("com.mopub.common.MoPubBrowser", "mopub");
        mAdActivityList.put("com.mopub.mobileads.MraidVideoPlayerActivity", "mopub");
        mAdActivityList.put("com.mopub.mobileads.RewardedMraidActivity", "mopub");
        mAdActivityList.put("com.mopub.common.privacy.ConsentDialogActivity", "mopub");
        // GOOGLE
        mAdActivityList.put("com.google.android.gms.ads.AdActivity", "google");
        // AppLovin
        mAdActivityList.put("com.applovin.adview.AppLovinInterstitialActivity", "applovin");
        mAdActivityList.put("com.applovin.adview.AppLovinConfirmationActivity", "applovin");
        // Facebook
        mAdActivityList.put("com.facebook.ads.AudienceNetworkActivity", "facebook");
        // IronSource
        mAdActivityList.put("com.ironsource.sdk.controller.ControllerActivity", "ironsource");
        mAdActivityList.put("com.ironsource.sdk.controller.InterstitialActivity", "ironsource");
        mAdActivityList.put("com.ironsource.sdk.controller.OpenUrlActivity", "ironsource");
        // TapJoy
        mAdActivityList.put("com.tapjoy.TJAdUnitActivity", "tapjoy");
        mAdActivityList.put("com.tapjoy.mraid.view.ActionHandler", "tapjoy");
        mAdActivityList.put("com.tapjoy.mraid.view.Browser", "tapjoy");
        mAdActivityList.put("com.tapjoy.TJContentActivity", "tapjoy");
        // UnityAds
        mAdActivityList.put("com.unity3d.ads.android.view.UnityAdsFullscreenActivity", "unity");
        mAdActivityList.put("com.unity3d.services.ads.adunit.AdUnitActivity", "unity");
 
        // 监听Activity生命周期
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The next activity's start is reported before the previous one's stop, so while
                // moving between two activities started minus stopped reaches 2 and neither
                // transition check fires.
                sOnStartActivityCount++;
                String topActivityName = activity.getLocalClassName();
                sCurrentTopActivity = topActivityName;
                // The main-activity match takes priority; the ad lookup is made only for names
                // that are not the main activity.
                if (topActivityName.contains(mMainActivityName)) {
                    // 主Activity显示
                    sIsMainActivityShowing = true;
                    // 回调
                    onMainActivityStart();
                } else {
                    if (mAdActivityList.containsKey(topActivityName)) {
                        // 广告相关Activity
                        onAdActivityStart(topActivityName);
                    } else {
                        // 其它Activity
                    }
                }
                // The first start in the process fires the first-start event whatever activity it
                // is, and skips the foreground check. Example: launch gives started 1; going home
                // gives stopped 1, equal counts, so the background event fires; coming back gives
                // started 2 and stopped 1, difference 1, so the foreground event fires.
                if (sOnStartActivityCount == 1) {
                    // 第一次启动Activity
                    onMainActivityFirstStart();
                } else {
                    if (sOnStartActivityCount - sOnStopActivityCount == 1) {
                        // 应用从后台切换到前台
                        onApplicationFromBackgroundToForeground(sCurrentTopActivity);
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Incremented before the equality check, so the stop of the last started activity
                // makes the counts equal.
                sOnStopActivityCount++;
                String topActivityName = activity.getLocalClassName();
                if (topActivityName.contains(mMainActivityName)) {
                    // 主Activity不可视
                    sIsMainActivityShowing = false;
                    // 回调
                    onMainActivityStop();
                } else {
                    if (mAdActivityList.containsKey(topActivityName)) {
                        //广告相关Activity
                        onAdActivityStop(topActivityName);
                    } else {
                        //其它Activity
                    }
                }
                // The name passed is the last activity started, not necessarily the one being
                // stopped here.
                if (sOnStartActivityCount == sOnStopActivityCount) {
                    //应用从前台切换到后台
                    onApplicationFromForegroundToBackground(sCurrentTopActivity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        // 获取谷歌广告Id
        getGoogleAdInfo();
    }

    /**
     * 主Activity第一次启动
     */
    private void onMainActivityFirstStart() {
        // Each event starts its own thread, so listener methods run off the main thread, and two
        // events close together may reach the listener in either order.
        runInThread(() -> {
            if (null != mLifecycleListener) {
                mLifecycleListener.onMainActivityFirstStart();
            }
        });
    }

    /**
     * 主Activity可视
     */
    private void onMainActivityStart() {
        runInThread(() -> {
            if (null != mLifecycleListener) {
                mLifecycleListener.onMainActivityStart();
            }
        });
    }

    /**
     * 主Activity不可视
     */
    private void onMainActivityStop() {
        runInThread(() -> {
            if (null != mLifecycleListener) {
                mLifecycleListener.onMainActivityStop();
            }
        });
    }


    /**
     * 广告Activity显示
     */
    private void onAdActivityStart(String className) {
        runInThread(() -> {
            if (null != mLifecycleListener) {
                mLifecycleListener.onAdActivityStart(className);
            }
        });
    }

    /**
     * 广告Activity不可视
     */
    private void onAdActivityStop(String className) {
        runInThread(() -> {
            if (null != mLifecycleListener) {
                mLifecycleListener.onAdActivityStop(className);
            }
        });
    }

    /**
     * 应用切换到了前台
     */
    private void onApplicationFromBackgroundToForeground(String className) {
        // 延迟150毫秒后回调
        new Handler().postDelayed(
            () -> {
                // Runs on the main thread after the delay and reads sCurrentTopActivity at that
                // moment, so an activity started during the 150 ms is the one reported.
                if (null != mLifecycleListener) {
                    mLifecycleListener.onApplicationFromBackgroundToForeground(sCurrentTopActivity);
                }
            }, 150);
    }


    /**
     * 应用退到了后台
     */
    private void onApplicationFromForegroundToBackground(String className) {
        runInThread(() -> {
            if (null != mLifecycleListener) {
                mLifecycleListener.onApplicationFromForegroundToBackground(className);
            }
        });
    }

    /**
     * 判断当前应用是否在前台
     *
     * @return true:应用处于前台
     */
    public static boolean isOnForeground() {
        // True while at least one activity is between start and stop; false before any activity
        // has started.
        return sOnStartActivityCount > sOnStopActivityCount;
    }

    /**
     * Activity是否显示
     *
     * @return true:显示
     */
    public static boolean isMainActivityShowing() {
        return sIsMainActivityShowing;
    }

    /**
     * 设置生命周期回调接口
     *
     * @param listener 回调者
     */
    public static void setApplicationLifecycleListener(ILifecycleListener listener) {
        // Replaces any earlier listener; passing null silences all events.
        mLifecycleListener = listener;
    }

    /**
     * 放到子线程执行
     *
     * @param run 待执行事件
     */
    private void runInThread(Runnable run) {
        // Starts a fresh thread on every call with no pooling, and nothing waits for it to finish.
        new Thread(run).start();
    }



    /**
     * 获取谷歌广告Id
     */
    public void getGoogleAdInfo() {
        // 放子线程中执行
        runInThread(
            () -> {
                AdvertisingIdClient.Info info = null;
                try {
                    // This call blocks on Play services and may not be made on the main thread, so
                    // it runs inside the worker thread.
                    info = AdvertisingIdClient.getAdvertisingIdInfo(this);
                } catch (GooglePlayServicesNotAvailableException | IOException | GooglePlayServicesRepairableException e) {
                    // 没有谷歌服务的手机无法获取
                }
                // After any of the caught failures, info stays null and the stored ID keeps its
                // earlier value.
                if (info != null) {
                    sGoogleAdvertisingId = info.getId();
                }
            }
        );
    }

    public static String getGoogleAdvertisingId() {
        // Returns unknown if read before the background lookup finishes, or if that lookup failed.
        return sGoogleAdvertisingId;
    }
}
