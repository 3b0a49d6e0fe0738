/*
 * Sends Adjust analytics events for a game client: revenue, payments, logins, registration, role
 * level-ups, stage progress, shares and currency changes. Every public method builds a fresh
 * AdjustEvent with a fixed event token, attaches callback parameters, and hands it to
 * Adjust.trackEvent; the methods are independent and share no state beyond the log tag. Callers
 * reach them through getInstance(). Callback parameter keys are lower-case strings ("uid",
 * "serverid", "playerid", "level"), and most events send uid, serverid and playerid. Adjust itself
 * must already be initialised elsewhere for trackEvent to deliver anything.
 */
package com.obriBex.sdk.utils;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class AdjustTracker {

    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    private static AdjustTracker instance;
    /**
     * Only trackRegister uses this tag, for its log line.
     */
    private String tag=AppConstants.TAG;

    public static AdjustTracker getInstance() {
        if (null == instance) {
            instance = new AdjustTracker();
        }
        return instance;
    }

    /**
     * 收益统计（USD）
     * 事件token：6yaaif
     */
    public void onEventPay(String money) {
        // The amount must be a decimal string such as "4.99"; null or non-numeric text makes
        // Float.valueOf throw before any event is built, so nothing is sent.
        float payMoney = Float.valueOf(money);
        AdjustEvent adjustEvent = new AdjustEvent("6yaaif");
        adjustEvent.setRevenue(payMoney, "USD");
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 充值统计，带订单信息
     * 事件token：px4p5g
     */
    public void trackPayment(String uid, String serverId, String orderId, String roleLevel,
                             String payAmount, String transactionId, String playerId) {
        // Same parsing rule as onEventPay: payAmount must parse as a float, or the method throws
        // and tracks nothing.
        float payMoney = Float.valueOf(payAmount);
        AdjustEvent adjustEvent = new AdjustEvent("px4p5g");
        adjustEvent.setRevenue(payMoney, "USD");
        // The Adjust order id comes from transactionId, while the game's own orderId goes only
        // into the "orderid" callback parameter below, so the two values can differ.
        adjustEvent.setOrderId(transactionId);
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverId);
        adjustEvent.addCallbackParameter("playerid", playerId);
        adjustEvent.addCallbackParameter("orderid", orderId);
        adjustEvent.addCallbackParameter("level", roleLevel);
        // The channel is the fixed string "GP" for every payment, whatever the caller passes.
        adjustEvent.addCallbackParameter("channelid", "GP");
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Adjust event 1
     * 事件token：1w1a7l
     */
    public void trackEventOne() {
        AdjustEvent adjustEvent = new AdjustEvent("1w1a7l");
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Adjust event 2
     * 事件token：do446r
     */
    public void trackEventTwo() {
        AdjustEvent adjustEvent = new AdjustEvent("do446r");
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Adjust event 3
     * 事件token：r265gb
     */
    public void trackEventThree() {
        AdjustEvent adjustEvent = new AdjustEvent("r265gb");
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Adjust event 4
     * 事件token：o8ouyo
     */
    public void trackEventFour() {
        AdjustEvent adjustEvent = new AdjustEvent("o8ouyo");
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Adjust event 5
     * 事件token：3duzzx
     */
    public void trackEventFive() {
        AdjustEvent adjustEvent = new AdjustEvent("3duzzx");
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 等级提升
     * 事件token：p1jyjc
     */
    public void trackLevelUp(String uid, String serverId, String roleLevel, String playerId) {
        // Carries the same fields as the payment event but no revenue and no order id.
        AdjustEvent adjustEvent = new AdjustEvent("p1jyjc");
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverId);
        adjustEvent.addCallbackParameter("playerid", playerId);
        adjustEvent.addCallbackParameter("level", roleLevel);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 登陆
     * 事件token：z7ctpc
     */
    public void trackLogin(String uid, String currAccType) {
        // Unlike most events here, login sends no server or player id; currAccType goes out as
        // "login_type".
        AdjustEvent adjustEvent = new AdjustEvent("z7ctpc");
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("login_type", currAccType);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 注册
     * 事件token：q23xjw
     */
    public void trackRegister(String uid, String serverId, String playerId) {
        // The log line is written before the event is sent, even when tracking later does nothing.
        Logger.log(tag, "onRegister:sign_up");
        AdjustEvent adjustEvent = new AdjustEvent("q23xjw");
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverId);
        adjustEvent.addCallbackParameter("playerid", playerId);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 关卡
     * 事件token：bb11a2
     */
    public void trackLevelReached(String uid, String serverId, String levelName, String playerId) {
        // The stage name goes under the "level" key, the same key that other events use for role
        // level.
        AdjustEvent adjustEvent = new AdjustEvent("bb11a2");
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverId);
        adjustEvent.addCallbackParameter("playerid", playerId);
        adjustEvent.addCallbackParameter("level", levelName);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 角色等级达到10、40、80时上报
     * 事件token：按等级不同
     */
    public void trackRoleLevelMilestone(String uid, String serverId, String roleLevel,
                                        String playerId) {
        // The level is matched as text, not as a number: "10" gives "Adjust_RoleLevel10" and the
        // first token, but "010" or "10.0" match nothing. A null roleLevel gives
        // "Adjust_RoleLevelnull", which also matches nothing.
        String adjustName = "Adjust_RoleLevel" + roleLevel;
        // The empty string marks "not a milestone level"; it stays empty unless one of the three
        // branches below matches.
        String token = "";
        if (adjustName.equals("Adjust_RoleLevel10")) {
            token = "skb5vr";
        } else if (adjustName.equals("Adjust_RoleLevel40")) {
            token = "b9iani";
        } else if (adjustName.equals("Adjust_RoleLevel80")) {
            token = "5bqqge";
        }
        // For any level other than 10, 40 or 80 the method returns without sending. For example,
        // roleLevel "41" leaves token empty and no event is tracked.
        if (!TextUtils.isEmpty(token)) {
            AdjustEvent adjustEvent = new AdjustEvent(token);
            // Milestone events do not send the level itself; which milestone was reached is told
            // only by the token.
            adjustEvent.addCallbackParameter("uid", uid);
            adjustEvent.addCallbackParameter("serverid", serverId);
            adjustEvent.addCallbackParameter("playerid", playerId);
            Adjust.trackEvent(adjustEvent);
        }
    }

    /**
     * 角色信息
     * 事件token：p5uffw
     */
    public void trackPlayerInfo(String uid, String serverId, String playerId) {
        AdjustEvent adjustEvent = new AdjustEvent("p5uffw");
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverId);
        adjustEvent.addCallbackParameter("playerid", playerId);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 分享
     * 事件token：o19lp4
     */
    public void trackShareView(String uid, String serverId, String playerId, String share_id) {
        // View and click share events send the same four parameters and differ only in token.
        AdjustEvent adjustEvent = new AdjustEvent("o19lp4");
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverId);
        adjustEvent.addCallbackParameter("playerid", playerId);
        adjustEvent.addCallbackParameter("share_id", share_id);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 分享
     * 事件token：6c4eqd
     */
    public void trackShareClick(String uid, String serverId, String playerId, String share_id) {
        // The click counterpart of trackShareView, with the same parameters.
        AdjustEvent adjustEvent = new AdjustEvent("6c4eqd");
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverId);
        adjustEvent.addCallbackParameter("playerid", playerId);
        adjustEvent.addCallbackParameter("share_id", share_id);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 货币变化
     * 事件token：82d5xe
     */
    public void trackCurrencyChange(String uid, String serverId, String roleLevel, String playerId,
                                    String change_num,
                                    String action_type) {
        AdjustEvent adjustEvent = new AdjustEvent("82d5xe");
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverId);
        adjustEvent.addCallbackParameter("playerid", playerId);
        adjustEvent.addCallbackParameter("level", roleLevel);
        // change_num and action_type are passed through as strings with no sign or range check, so
        // the caller decides how gains and losses are written.
        adjustEvent.addCallbackParameter("change_num", change_num);
        adjustEvent.addCallbackParameter("action_type", action_type);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 关卡开始
     * 事件token：yicscw
     */
    public void trackLevelStart(String uid, String serverId, String level_id, String playerId) {
        // Start, end and fail events for a stage share one parameter layout; only the token tells
        // them apart.
        AdjustEvent adjustEvent = new AdjustEvent("yicscw");
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverId);
        adjustEvent.addCallbackParameter("playerid", playerId);
        adjustEvent.addCallbackParameter("level", level_id);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 关卡结束
     * 事件token：86aqvy
     */
    public void trackLevelEnd(String uid, String serverId, String level_id, String playerId) {
        // Sent with the same level_id as the start event, so the two can be paired on the
        // receiving side.
        AdjustEvent adjustEvent = new AdjustEvent("86aqvy");
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverId);
        adjustEvent.addCallbackParameter("playerid", playerId);
        adjustEvent.addCallbackParameter("level", level_id);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 关卡失败
     * 事件token：m3phj8
     */
    public void trackLevelFail(String uid, String serverId, String level_id, String playerId) {
        AdjustEvent adjustEvent = new AdjustEvent("m3phj8");
        adjustEvent.addCallbackParameter("uid", uid);
        adjustEvent.addCallbackParameter("serverid", serverId);
        adjustEvent.addCallbackParameter("playerid", playerId);
        adjustEvent.addCallbackParameter("level", level_id);
        Adjust.trackEvent(adjustEvent);
    }

}
