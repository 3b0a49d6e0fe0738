/*
 * Runs login from a dialog the user can't cancel. Each button gets an account id (a guest UUID
 * kept on the device, or a Facebook or Google user id delivered through a MessageListener) and
 * posts it, with its type, to the login endpoint. autoLogin posts a uid and token instead. Both
 * paths go through request, and the server's reply leads either to loggedIn or to refused. refused
 * toasts the error and shows the dialog again so the user can retry. The instance is cached per
 * activity, and its Dialog is built once, on first show, and then reused.
 */
package com.obriBex.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.obriBex.sdk.R;
import com.obriBex.sdk.callback.MessageListener;
import com.obriBex.sdk.config.ServerConfig;
import com.obriBex.sdk.event.DataSyncEvent;
import com.obriBex.sdk.login.GoogleLoginHelper;
import com.obriBex.sdk.login.SocialLoginManager;
import com.obriBex.sdk.utils.AdjustTracker;
import com.obriBex.sdk.utils.AppConstants;
import com.obriBex.sdk.utils.Logger;
import com.obriBex.sdk.utils.PrefsUtil;
import com.obriBex.sdk.utils.ResourceUtil;
import com.obriBex.sdk.utils.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.UUID;

/**
 * The login dialog: guest, Facebook or Google login, or auto-login with the saved uid and token,
 * against the game server. A good login saves uid and token, tracks it, closes the login screen
 * and hands the game's address to MainActivity.
 */
public class LoginDialog {
    private static LoginDialog instance;
    private final String logTag = AppConstants.TAG;
    private final Activity activity;
    private Dialog dialog;

    private LoginDialog(Activity activity) {
        this.activity = activity;
    }

    public static LoginDialog getInstance(Activity activity) {
        // Activities are compared by reference, so handing over a different activity, including a
        // recreated one, replaces the cached instance and its dialog.
        if (instance == null || instance.activity != activity) {
            instance = new LoginDialog(activity);
        }
        return instance;
    }

    public void show() {
        // Because the dialog is built only once, show can be called again and again: refused calls
        // it after every failure and just redisplays the same dialog with the same listeners.
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside touches leave the dialog open, so it closes only through dismiss,
            // which loggedIn calls.
            dialog.setCancelable(false);
            dialog.setContentView(ResourceUtil.getLayoutId(activity, "sdk_login_dialog"));
            dialog.findViewById(R.id.sdk_login_guest).setOnClickListener(v -> login("guest", guestAccount()));
            dialog.findViewById(R.id.sdk_login_facebook).setOnClickListener(
                    v -> SocialLoginManager.getInstance().login(activity, accountListener("facebook")));
            dialog.findViewById(R.id.sdk_login_google).setOnClickListener(
                    v -> GoogleLoginHelper.getInstance().signIn(activity, accountListener("google")));
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void autoLogin(String uid, String token) {
        request(ServerConfig.AUTO_LOGIN_URL, "uid", uid, "token", token);
    }

    private String guestAccount() {
        // The guest id is generated on first use and stored, so later guest logins from this
        // install send the same account.
        String account = (String) PrefsUtil.get(activity, "guestAccount", "");
        if (account.isEmpty()) {
            account = UUID.randomUUID().toString();
            PrefsUtil.put(activity, "guestAccount", account);
        }
        return account;
    }

    /**
     * Adapts the provider callbacks to this dialog. An account id is logged in under the given
     * type, and a failure text goes to refused.
     */
    private MessageListener accountListener(final String type) {
        return new MessageListener() {
            @Override
            public void onSuccess(String account) {
                login(type, account);
            }

            @Override
            public void onFailure(String message) {
                refused(message);
            }
        };
    }

    private void login(String type, String account) {
        request(ServerConfig.LOGIN_URL, "type", type, "account", account);
    }

    /**
     * form holds name and value pairs in order, and an odd count makes form[i + 1] throw
     * ArrayIndexOutOfBoundsException. For example, ("uid", "42", "token", "t") adds uid=42 and
     * token=t as POST body fields.
     */
    private void request(String url, String... form) {
        RequestParams params = new RequestParams(url);
        for (int i = 0; i < form.length; i += 2) {
            params.addBodyParameter(form[i], form[i + 1]);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.log(logTag, "login result==" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // A reply without a code defaults to 1, so only an explicit code of 0 counts
                    // as success. Any other reply is refused with its msg, which is empty when
                    // absent.
                    if (json.optInt("code", 1) != 0) {
                        refused(json.optString("msg"));
                    } else {
                        // getString throws when uid, token or type is missing, and the catch below
                        // turns that into a refusal.
                        loggedIn(json.getString("uid"), json.getString("token"), json.getString("type"));
                    }
                } catch (Exception ex) {
                    refused(ex.toString());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                refused(throwable.toString());
            }

            // A cancelled request does nothing: no toast, and the dialog stays as it is.
            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void loggedIn(String uid, String token, String type) {
        // apply updates the values in memory at once and writes them to disk later.
        PrefsUtil.put(activity, "loginUid", uid);
        PrefsUtil.put(activity, "loginToken", token);
        AdjustTracker.getInstance().trackLogin(uid, type);
        dismiss();
        // The hosting activity finishes first, so the game URL goes out over the EventBus to
        // whichever activity is subscribed, such as the one SdkManager.init registered.
        activity.finish();
        String gameUrl = Logger.getConfigValue(activity, "Game_Url");
        // The values are appended as they are. For example, Game_Url "G", uid 7 and token abc give
        // "G?uid=7&token=abc".
        EventBus.getDefault().post(new DataSyncEvent(gameUrl + "?uid=" + uid + "&token=" + token));
    }

    private void refused(String message) {
        // Every failure, whether from the network, a server code or a provider, ends here: the
        // user sees the error and is returned to the login choices.
        ToastHelper.show(activity, activity.getString(R.string.sdk_login_failed, message));
        show();
    }
}
