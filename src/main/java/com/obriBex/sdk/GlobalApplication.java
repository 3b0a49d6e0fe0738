/*
 * Sets up process-wide services once, when the application starts: the xUtils runtime, Adjust
 * attribution tracking, OneSignal push, a disk cache for WebView resources on API 21 and later, a
 * crash handler, and Firebase instance-ID retrieval. onCreate runs these steps in a fixed order.
 * It stores the application context in a static field that other classes read through
 * getAppContext. The Firebase token reaches Adjust asynchronously. Adjust's session resume and
 * pause are driven by lifecycle callbacks that initAdjust registers.
 */
package com.obriBex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.obriBex.sdk.utils.AppConstants;
import com.obriBex.sdk.utils.CrashHandler;
import com.obriBex.sdk.utils.Logger;
import com.onesignal.OneSignal;

import java.io.File;

import org.xutils.x;

import ren.yale.android.cachewebviewlib.ResourceInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class GlobalApplication extends Application {
    /**
     * Null until onCreate reaches its assignment, so getAppContext returns null if it is called
     * before that point, including from inside initAdjust or initOneSignal.
     */
    private static Context appContext;
    private final String logTag = AppConstants.TAG;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        initAdjust();
        initOneSignal();
        // Assigned after the Adjust and OneSignal setup and before initPushToken, whose completion
        // listener reads appContext when it hands the token to Adjust.
        appContext = getApplicationContext();
        // Below API 21 the WebView cache setup is skipped entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initWebViewCache();
        }
        CrashHandler.getInstance().init(appContext);
        initPushToken();
    }

    public static Context getAppContext() {
        return appContext;
    }

    private void initOneSignal() {
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
    }

    /**
     * Asks Firebase for the instance ID and passes its token to Adjust.setPushToken once the task
     * completes. The try only catches exceptions thrown while starting the request. A failure
     * reported through the task is logged in the listener and then dropped.
     */
    private void initPushToken() {
        try {
            // Get token
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                Logger.log(logTag, "getInstanceId failed==" + task.getException());
                                return;
                            }
                            // getResult is read only after isSuccessful has returned true, so a
                            // failed task never reaches this line.
                            String token = task.getResult().getToken();
                            Logger.log(logTag, "token===" + token);
                            Adjust.setPushToken(token, appContext);
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Configures the WebViewCacheInterceptorInst singleton that MainActivity later uses to load
     * URLs and intercept resource requests. Any exception during setup is printed and swallowed,
     * which leaves the singleton without this configuration.
     */
    private void initWebViewCache() {
        try {
            //缓存
            WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);

            builder.setDebug(false);
            // 默认 音视频 | js| css 缓存
            CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
            // Adds json, mp3, zzp and bin to the cached extensions, on top of the audio, video, js
            // and css defaults.
            cacheExtensionConfig.addExtension("json");
            cacheExtensionConfig.addExtension("mp3");
            cacheExtensionConfig.addExtension("zzp");
            cacheExtensionConfig.addExtension("bin");
            builder.setCacheExtensionConfig(cacheExtensionConfig);// 扩展名设置
            //这里在/cacheDir/CacheWebViewCache目录下放缓存信息
            builder.setCachePath(new File(getCacheDir(), "CacheWebViewCache")).setCacheSize(300 * 1024 * 1024)// 存储大小
                    .setConnectTimeoutSecond(30).setReadTimeoutSecond(30);
            // Answers true for every URL without inspecting it.
            builder.setResourceInterceptor(new ResourceInterceptor() {// 资源拦截器
                @Override
                public boolean interceptor(String url) {
                    return true;
                }
            });
            // 初始化自定义的URL请求转换器
            WebViewCacheInterceptorInst.getInstance().init(builder);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards every activity's resume and pause to Adjust so its sessions follow whichever
     * activity is in front. Stopped activities are only logged, and the remaining callbacks do
     * nothing.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }
        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Logger.log(AppConstants.TAG, "currentactivity===" + activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Reads the Adjust app token and environment through Logger.getConfigValue. Only the exact
     * string production selects the production environment; the match is case-sensitive, so
     * "Production" goes to the sandbox. If the environment value is null, the equals call throws
     * and onCreate stops here.
     */
    private void initAdjust() {
        String appToken = Logger.getConfigValue(getApplicationContext(), "Adjust_AppToken");
        String environment = Logger.getConfigValue(getApplicationContext(), "Adjust_Enviroment").equals("production") ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);

        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                // Logs each attribution Adjust reports.
                Logger.log(logTag, "归因回传===" + attribution.toString());
            }
        });
        config.setAppSecret(1L, 0L, 0L, 0L, 0L);
        config.setLogLevel(LogLevel.VERBOSE);
        // Adjust.onCreate runs before the lifecycle callbacks are registered, so Adjust.onResume
        // and onPause only reach an SDK that has already been given its config.
        Adjust.onCreate(config);
        Adjust.setEnabled(true);
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }
}
