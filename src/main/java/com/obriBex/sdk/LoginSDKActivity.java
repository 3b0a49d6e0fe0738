/*
 * Hosts the login flow: an otherwise plain screen that shows the shared LoginDialog. The dialog
 * either lets the user choose how to log in or logs back in automatically with the uid and token
 * saved in preferences. The activity registers itself with SdkActivityManager. It routes activity
 * results either to the social login callback manager or to the Google sign-in helper. On back
 * press it offers to quit the whole app through SdkActivityManager.
 */
package com.obriBex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.appevents.AppEventsLogger;
import com.obriBex.sdk.dialog.LoginDialog;
import com.obriBex.sdk.login.GoogleLoginHelper;
import com.obriBex.sdk.login.SocialLoginManager;
import com.obriBex.sdk.utils.AppConstants;
import com.obriBex.sdk.utils.PrefsUtil;
import com.obriBex.sdk.utils.ResourceUtil;
import com.obriBex.sdk.utils.SdkActivityManager;
import com.obriBex.sdk.utils.SdkUtils;
import com.obriBex.sdk.utils.Logger;

public class LoginSDKActivity extends Activity {

    String loginUid;
    String loginToken;
    AppEventsLogger fbLogger;
    private final String logTag = AppConstants.TAG;
    String pendingValue = "";
    private SocialLoginManager loginManager = SocialLoginManager.getInstance();
    private GoogleLoginHelper googleSignIn = GoogleLoginHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // When the launch intent only brought an existing task to the front, this instance
        // finishes at once, so no second login screen is stacked. super.onCreate still runs first
        // because an Activity must call it before returning.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);
        SdkActivityManager.getInstance().addActivity(this);
        String layoutName = "sdk_login_activity";
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(ResourceUtil.getLayoutId(getApplicationContext(), layoutName), null);
        setContentView(contentView);
        SdkUtils.init(this);
        fbLogger = AppEventsLogger.newLogger(this);

        PrefsUtil.init(this);
        // Both values default to the empty string when nothing is stored, and startLogin treats an
        // empty uid as having no saved session.
        loginUid = (String) PrefsUtil.get(this, "loginUid", "");
        PrefsUtil.init(this);
        loginToken = (String) PrefsUtil.get(this, "loginToken", "");

        // A type extra of changeAccount always opens the dialog, skipping auto-login even when a
        // saved uid exists.
        if ("changeAccount".equals(getIntent().getStringExtra("type"))) {
            LoginDialog.getInstance(this).show();
            Logger.log(logTag, "SDKLoginMain.getInstance");
        } else {
            startLogin();
        }
    }

    private void startLogin() {
        Logger.log(logTag, "loginUid=LoginSDKActivity=" + loginUid);
        // Only the uid decides the path. A stored uid paired with an empty token still goes to
        // autoLogin.
        if (TextUtils.isEmpty(loginUid)) {
            LoginDialog.getInstance(this).show();
        } else {
            Logger.log(logTag, "自动登录");
            LoginDialog.getInstance(this).autoLogin(loginUid, loginToken);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log(logTag, "LoginActivity===== onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log(logTag, "LoginActivity===== onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.log(logTag, "LoginActivity===== onRestart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the shared dialog obtained through getInstance with this activity, so it is
        // not left showing after the activity is gone.
        LoginDialog.getInstance(this).dismiss();
        Logger.log(logTag, "LoginActivity===== onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Google sign-in results are recognised by RC_SIGN_IN. Every other request code goes to
        // the social login callback manager. Such a result is dropped when the manager or its
        // callbackManager is null.
        if (requestCode != GoogleLoginHelper.RC_SIGN_IN && loginManager != null && loginManager.callbackManager != null) {

            loginManager.callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == GoogleLoginHelper.RC_SIGN_IN) {

            googleSignIn.handleSignInResult(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        String message = getString(R.string.sdk_onKeyDown_message);
        String confirm = getString(R.string.sdk_confirm);
        String cancel = getString(R.string.sdk_cancel);

        AlertDialog dialog = new AlertDialog.Builder(LoginSDKActivity.this).create();
        dialog.setTitle(R.string.sdk_onKeyDown_title);
        dialog.setMessage(message);
        // Both buttons share exitListener, which tells them apart by the which argument.
        dialog.setButton(confirm, exitListener);
        dialog.setButton2(cancel, exitListener);
        dialog.show();
    }


    DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                //确定退出
                case DialogInterface.BUTTON_POSITIVE: {
                    // Finishes this screen first, then asks SdkActivityManager to exit the app.
                    // Negative, neutral and any other value just let the dialog close.
                    finish();
                    SdkActivityManager.getInstance().exitApp();
                    break;
                }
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
}
