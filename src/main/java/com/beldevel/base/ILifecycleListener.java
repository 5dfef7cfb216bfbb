package com.beldevel.base;

/**
 * Activity生命周期监听接口
 */
public interface ILifecycleListener {

    /**
     * 主Activity第一次可视时回调
     */
    void onMainActivityFirstStart();

    /**
     * 主Activity可视时回调
     */
    void onMainActivityStart();

    /**
     * 主Activity不可视时回调
     */
    void onMainActivityStop();

    /**
     * 广告Activity可视时回调
     *
     * @param className Activity类名
     */
    void onAdActivityStart(String className);

    /**
     * 广告Activity不可视时回调
     *
     * @param className Activity类名
     */
    void onAdActivityStop(String className);

    /**
     * 应用从后台切换到前台时回调
     *
     * @param className Activity类名
     */
    void onApplicationFromBackgroundToForeground(String className);

    /**
     * 应用从前台切换到后台时的回调
     *
     * @param className Activity类名
     */
    void onApplicationFromForegroundToBackground(String className);
}
