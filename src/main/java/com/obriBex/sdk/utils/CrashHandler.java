/*
 * Replaces the process-wide default uncaught-exception handler so a crash shows a toast, collects
 * app version and Build fields, and posts them with the stack trace to a crash log URL. init must
 * be called first; it stores the Context that later steps use and keeps the previous handler. On a
 * crash, uncaughtException calls handleException, which starts a toast thread, fills the shared
 * deviceInfo map, then formats and uploads the report asynchronously. After a handled crash the
 * process waits one second and exits.
 */
package com.obriBex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import com.obriBex.sdk.config.ServerConfig;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * A single eager instance; only the static getInstance hands it out.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = AppConstants.TAG;
    // CrashHandler实例
    private static CrashHandler instance = new CrashHandler();
    // 程序的Context对象
    private Context context;
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    // 用来存储设备信息
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    // 保证只有一个CrashHandler实例
    private CrashHandler() {
    }
    // 崩溃时Toast提示的文字

    private String toastMessage = "应用开小差了，稍后重启下，亲！";
    /**
     * Rebuilt on each report; it holds the most recent crash text.
     */
    StringBuffer crashInfo;

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        // The previous handler is kept so crashes this class does not handle can still reach it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        Logger.log(TAG,"收集错误初始化");
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so delegation happens only
        // then, and only if a previous handler exists. Every other case takes the exit branch.
        if (!handleException(ex) && defaultHandler != null) {
            // 如果自定义的没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // Gives the toast thread and the HTTP post started in handleException about a
                // second to run before the process ends.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Logger.log("error : ", e.toString());
                e.printStackTrace();
            }
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        // 使用Toast提示用户
        new Thread() {
            @Override
            public void run() {
                // The background thread gets its own Looper so UI messages posted by ToastHelper
                // can be processed here; loop() then blocks this thread until the process dies.
                Looper.prepare();
                ex.printStackTrace();
                ToastHelper.show(context, toastMessage);
                Looper.loop();
            }
        }.start();
        // 收集设备信息
        collectDeviceInfo(context);
        // 上传错误报告
        reportCrashInfo(ex);
        return true;
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the literal text "null" so the map never
                // holds a null value.
                String versionName = pi.versionName == null ? "null"
                        : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("an error occured when collect package info",
                    e.toString());
        }
        // Reads every declared field of Build through reflection; these are static, so get(null)
        // is used.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // A field whose value is null throws on toString; the catch skips just that field
                // and the loop goes on. Keys stay in the map across calls and are overwritten,
                // never cleared.
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                Logger.log("an error occured when collect crash info", e.toString());
            }
        }
    }

    /**
     * 拼接设备信息和异常堆栈并上传到服务器
     */
    private void reportCrashInfo(Throwable ex) {
        crashInfo = new StringBuffer();
        // HashMap gives no fixed order, so the key=value lines can appear in any order.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            crashInfo.append(key).append("=").append(value).append("\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        crashInfo.append(result);
        Logger.log(TAG,crashInfo.toString());
        // Only exceptions thrown while the request is built or queued are caught here; network
        // failures come back later through onError.
        try {
            uploadCrashInfo(crashInfo.toString());
            Logger.log(TAG,"crashInfo=="+crashInfo.toString());
        } catch (Exception e) {
            Logger.log(TAG, "an error occured while writing file..." + e);
        }
    }

    /**
     * Sends the report as one form field named "content" in a url-encoded POST; callbacks only
     * log, and a failed upload is not retried.
     */
    private void uploadCrashInfo(String content) {
        String baseUrl = ServerConfig.CRASH_LOG_URL;
        RequestParams rp = new RequestParams(baseUrl);
        rp.addHeader("Content-Type", "application/x-www-form-urlencoded");
        rp.addBodyParameter("content", content);
        x.http().post(rp, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    Logger.log(TAG,"上传成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The failure is only logged; the report text is not kept anywhere else for a
                // later attempt.
                Logger.log(TAG,"sendBaseUrlFailInfo_throwable:===" + throwable.toString());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


}
