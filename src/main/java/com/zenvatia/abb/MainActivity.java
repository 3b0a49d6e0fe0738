/*
 * Runs the game's main screen. It combines a WebView that hosts the web content through a
 * JavaScript bridge, an intro video with a skip button, and a loading bar driven by a background
 * thread. On creation it starts the SDK, and a successful init triggers login. Page URLs then
 * arrive as DataSyncEvent messages on the main thread, and onDataSyncEvent decides whether to play
 * the intro first or load the URL straight away. A videoState preference records that the intro
 * has been watched or skipped, so later events bypass it. Lifecycle calls and activity results are
 * forwarded to SdkManager.
 */
package com.zenvatia.abb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.obriBex.sdk.api.SdkManager;
import com.obriBex.sdk.event.DataSyncEvent;
import com.obriBex.sdk.callback.ActivityResultCallback;
import com.obriBex.sdk.callback.InitCallback;
import com.obriBex.sdk.utils.AppConstants;
import com.obriBex.sdk.utils.JsBridge;
import com.obriBex.sdk.utils.Logger;
import com.obriBex.sdk.utils.PrefsUtil;
import com.obriBex.sdk.utils.SdkUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class MainActivity extends Activity implements View.OnClickListener {
    private WebView webView;
    private final String logTag = AppConstants.TAG;
    private JsBridge jsBridge;
    private String loginParam = "";
    private VideoView videoView;
    private SeekBar loadingSeekBar;
    private String message;
    private static String lastMessage = "";
    private ImageButton skipButton;
    /**
     * Receives the random values advanceProgress records. At most 100 of the 105 slots are ever
     * written.
     */
    private int[] progressValues = new int[105];
    /**
     * progressIndex counts loading steps and progress copies it for the SeekBar. Both are written
     * by the loading thread and reset to 0 in onResume.
     */
    int progressIndex = 0;
    int progress = 0;
    private static int counter = 0;

    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);
        //解决锁屏问题
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        loadingSeekBar = findViewById(R.id.loading_seekBar);
        videoView = findViewById(R.id.videoView);
        skipButton = findViewById(R.id.img_skip);
        skipButton.setOnClickListener(this);
        SdkUtils.init(this);
        initLoadingBar();
        initSdk();
        initWebView();
        SdkManager.getInstance().setCheckEnabled(false);
    }

    /**
     * Records one random value, sleeps 100 ms and returns the step count. Called from the loading
     * thread, it reaches 100 after 100 calls, about ten seconds. Once progressIndex is 100 it
     * stops incrementing and keeps returning 100. An interruption during the sleep is printed and
     * ignored.
     */
    private int advanceProgress() {
        try {
            if (progressIndex < 100) {
                progressValues[progressIndex++] = (int) (Math.random() * 100);
            }
            Thread.sleep(100);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return progressIndex;
    }

    @SuppressLint("HandlerLeak")
    public void initLoadingBar() {

        // The SeekBar may only be changed on the main thread, so the worker posts messages here
        // instead of setting the progress itself. Only messages whose what is 273, the value the
        // worker sends, update the bar.
        @SuppressLint("HandlerLeak") Handler progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //把数据赋值给进程条
                if (msg.what == 273) {
                    loadingSeekBar.setProgress(progress);
                }
            }
        };

        // Loops until progress reaches 100, sending one message per roughly 100 ms step, so the
        // bar moves from 1 up to 100.
        new Thread() {
            public void run() {
                while (progress < 100) {
                    progress = advanceProgress();
                    Message m = new Message();
                    m.what = 273;
                    progressHandler.sendMessage(m);
                }
            }
        }.start();
        // Consuming every touch stops the user from dragging the bar.
        loadingSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * An empty message is ignored, and playVideo always starts the intro. Any other message is
     * treated as a URL. If videoState is already true, the URL loads at once into the visible
     * WebView. Otherwise the intro plays, and the URL still loads below into the hidden WebView,
     * ready for when showWebView reveals it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSyncEvent(DataSyncEvent event) {
        message = event.getMessage();
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (message.equals("playVideo")) {
            playIntroVideo();
            return;
        } else {
            PrefsUtil.init(this);
            // videoState defaults to false, so the first URL ever received goes through the intro.
            if ((Boolean) PrefsUtil.get(this, "videoState", false)) {
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                    WebViewCacheInterceptorInst.getInstance().loadUrl(webView, message);
                    return;
                }
            } else {
                playIntroVideo();
            }
        }
        if (webView != null) {
            Logger.log(logTag, "msg==" + message);
            WebViewCacheInterceptorInst.getInstance().loadUrl(webView, message);
        }
    }

    /**
     * Hides the WebView, then shows the bundled intro and starts it from the beginning. The skip
     * button appears 5000 ms later through the activity's handler. Both natural completion and the
     * skip button end in showWebView.
     */
    private void playIntroVideo() {
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }
        videoView.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                skipButton.bringToFront();
                skipButton.setVisibility(View.VISIBLE);
            }
        }, 5000);
        // Builds an android.resource URI from this package name and the raw resource id of
        // intro_video.
        String path = "android.resource://" + getPackageName() + "/" + R.raw.intro_video;// 完成视频的路径
        videoView.setVideoPath(path);
        videoView.seekTo(0);
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.log(logTag, "播放结束");
                showWebView();
            }
        });
    }

    /**
     * Wraps the base context so that AUDIO_SERVICE is looked up on the application context instead
     * of the activity's. Every other service name goes through the normal lookup.
     */
    @Override
    protected void attachBaseContext(Context context) {
        Context wrapper = new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        };
        super.attachBaseContext(wrapper);
    }

    /**
     * Saves videoState as true before swapping views, so later DataSyncEvents load their URL
     * directly instead of replaying the intro.
     */
    private void showWebView() {
        PrefsUtil.init(this);
        PrefsUtil.put(this, "videoState", true);
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        videoView.setVisibility(View.GONE);
        skipButton.setVisibility(View.GONE);
        videoView.stopPlayback();
    }

    private void initWebView() {
        webView = findViewById(R.id.mWebview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setBackgroundResource(R.drawable.hw_login_bg_icon);
        webView.setInitialScale(25);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        // 关闭
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }

        WebSettings webSettings = webView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 禁止https页面加载http资源，以免被篡改的脚本调用androidObj
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        //设置缓存模式
        webSettings.setAppCacheEnabled(true);
        // App cache files go into the private directory that getDir creates for the name appcache.
        // Long.MAX_VALUE sets no size cap from this side.
        String appCachePath = this.getDir("appcache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The bridge object is exposed to page scripts under the name androidObj.
        // JsBridge.getInstance receives both this activity and the WebView.
        jsBridge = JsBridge.getInstance(this, webView);
        webView.addJavascriptInterface(jsBridge, "androidObj");
        // 设置WebViewClient,用来处理一系列请求事件:

        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                WebViewCacheInterceptorInst.getInstance().loadUrl(webView, request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WebViewCacheInterceptorInst.getInstance().loadUrl(webView, url);
                return true;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Nullable
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading bar is hidden as soon as any page finishes, whatever step the
                // loading thread has reached.
                loadingSeekBar.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Skip hides the button and, when the video view exists, calls showWebView, which also
            // marks the intro as watched.
            case R.id.img_skip:
                if (skipButton != null) {
                    skipButton.setVisibility(View.GONE);
                }
                if (videoView != null) {
                    showWebView();
                }
                break;
        }
    }

    //初始化SDK
    public void initSdk() {
        // Passes this activity and an empty string to SdkManager.init. Login starts only from
        // onSuccess. onFailure does nothing, so a failed init leaves no login attempt.
        SdkManager.getInstance().init(new InitCallback() {
            @Override
            public void onSuccess(String paramStr) {
                Logger.log(logTag, "SDKInitsuccese-result====" + paramStr);
                login();
            }

            @Override
            public void onFailure(String paramStr) {
            }
        }, MainActivity.this, "");
    }

    //SDK登录接口
    public void login() {
        // loginParam is always the empty string in this class, and no extra arguments are passed.
        SdkManager.getInstance().login(this, loginParam, new String[0]);
    }

    //返回键监听，按返回键弹出提示框
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by an exit confirmation. Every other key falls through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String message = getString(R.string.sdk_onKeyDown_message);
            String confirm = getString(R.string.sdk_confirm);
            String cancel = getString(R.string.sdk_cancel);

            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
            dialog.setTitle(R.string.sdk_onKeyDown_title);
            dialog.setMessage(message);
            dialog.setButton(confirm, exitListener);
            dialog.setButton2(cancel, exitListener);
            dialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //退出游戏按钮点击事件

    DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                //确定退出
                case DialogInterface.BUTTON_POSITIVE:
                    // Runs the destroy cleanup, finishes and then ends the process with
                    // System.exit. Negative, neutral and any other value only let the dialog
                    // close.
                    onDestroy();
                    finish();
                    System.exit(0);
                    break;
                //取消 取消后将会继续游戏
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                case DialogInterface.BUTTON_NEUTRAL:

                    break;
                default:
                    break;
            }
        }

    };

    //生命周期方法
    @Override
    protected void onStart() {
        super.onStart();
        SdkManager.getInstance().onStart(MainActivity.this, "");
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkManager.getInstance().onStop(MainActivity.this, "");
    }

    @Override
    protected void onDestroy() {
        // An exception from either SDK call is printed and swallowed, so super.onDestroy always
        // runs. If the first call throws, releaseWebView is skipped.
        try {
            SdkManager.getInstance().onDestroy(MainActivity.this);
            SdkManager.getInstance().releaseWebView(webView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkManager.getInstance().onResume(MainActivity.this, "");
        // Resumes the WebView and its timers, which onPause paused.
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
        // Resetting both counters and calling initLoadingBar restarts the loading animation on
        // every resume, with a new handler and worker thread each time.
        progress = 0;
        progressIndex = 0;
        initLoadingBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result, login ones included, goes to SdkManager, and the outcomes its
        // callback reports are ignored here.
        SdkManager.getInstance().onActivityResult(MainActivity.this, requestCode, resultCode, data, new ActivityResultCallback() {
            @Override
            public void onSuccess(int code, String message) {
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }
}
