/*
 * Manages do-not-disturb for the camera through the system notification manager.
 * isDnDPermissionRequired decides whether the user should be asked for notification-policy access.
 * With that access, muteNotifications either adds an automatic zen rule that blocks all sounds
 * while keeping visual effects, or removes every rule through removeAutomaticZenRules. Both public
 * methods read the notification service from the app instance. When that service is not a
 * NotificationManager, they return false or take no action.
 */
package com.motorola.camera.fsm.camera;

import android.app.AutomaticZenRule;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.net.Uri;
import android.service.notification.Condition;
import android.service.notification.ZenPolicy;
import android.util.Log;

import com.motorola.camera.Camera;
import com.motorola.camera.CameraApp;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera3.R;

import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class DnDHandler {
    public static final boolean isDnDPermissionRequired(FsmContext fsmContext) {
        Intrinsics.checkNotNullParameter(fsmContext, "fsmContext");
        Object firstTimeRequest = SettingsManager.get(SettingsManager.FIRST_TIME_REQUEST_DND_PERMISSION).mValue;
        Intrinsics.checkNotNullExpressionValue(firstTimeRequest, "get(SettingsManager.FIRS\u2026EST_DND_PERMISSION).value");
        // Returns true only when the first-time-request setting is still true, isCliDisplay() is
        // false, and policy access has not been granted; every other case returns false.
        if (((Boolean) firstTimeRequest).booleanValue() && !fsmContext.isCliDisplay()) {
            Object systemService = CameraApp.sInstance.getSystemService("notification");
            NotificationManager notificationManager = null;
            if (systemService instanceof NotificationManager) {
                notificationManager = (NotificationManager) systemService;
            }
            if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                return true;
            }
        }
        return false;
    }

    public static final void muteNotifications(boolean mute) {
        Object systemService = CameraApp.sInstance.getSystemService("notification");
        NotificationManager notificationManager = null;
        if (systemService instanceof NotificationManager) {
            notificationManager = (NotificationManager) systemService;
        }
        // Without policy access, neither muting nor unmuting touches any rule.
        if (notificationManager != null && notificationManager.isNotificationPolicyAccessGranted()) {
            if (mute) {
                Uri conditionUri = new Uri.Builder().scheme("scheme").authority("camera").path("app").appendQueryParameter("application", "camera").build();
                String appName = CameraApp.sInstance.getString(R.string.app_name);
                Intrinsics.checkNotNullExpressionValue(appName, "getInstance().getString(R.string.app_name)");
                ZenPolicy zenPolicy = new ZenPolicy.Builder().disallowAllSounds().showAllVisualEffects().build();
                Intrinsics.checkNotNullExpressionValue(zenPolicy, "Builder()\n              \u2026\n                .build()");
                // The rule is owned by the Camera activity component and uses the URI built above
                // as its condition id.
                AutomaticZenRule automaticZenRule = new AutomaticZenRule(appName, null, new ComponentName(CameraApp.sInstance.getPackageName(), Camera.class.getName()), conditionUri, zenPolicy, 2, true);
                // If adding throws IllegalArgumentException, which the log treats as the
                // rule-count limit, every rule is cleared and the add is retried once; a second
                // failure propagates to the caller.
                try {
                    notificationManager.addAutomaticZenRule(automaticZenRule);
                } catch (IllegalArgumentException unused) {
                    Log.w("DnDHandler", "Rule instance limit exceeded, clear all zen rules");
                    removeAutomaticZenRules(notificationManager);
                    notificationManager.addAutomaticZenRule(automaticZenRule);
                }
                // The last key of the returned rule map is taken as the id of the rule to
                // activate, and its new condition carries the on summary text.
                String ruleId = (String) CollectionsKt.lastOrNull((Iterable) notificationManager.getAutomaticZenRules().keySet());
                if (ruleId == null) {
                    ruleId = "";
                }
                String summary = CameraApp.sInstance.getString(R.string.summary_video_zen_rule_on);
                Intrinsics.checkNotNullExpressionValue(summary, "getInstance().getString(\u2026ummary_video_zen_rule_on)");
                notificationManager.setAutomaticZenRuleState(ruleId, new Condition(automaticZenRule.getConditionId(), summary, 1));
                return;
            }
            // Unmuting removes all rules returned by getAutomaticZenRules, not only the one added
            // by muting.
            removeAutomaticZenRules(notificationManager);
        }
    }

    public static void removeAutomaticZenRules(NotificationManager notificationManager) {
        String summary = CameraApp.sInstance.getString(R.string.summary_video_zen_rule_off);
        Intrinsics.checkNotNullExpressionValue(summary, "getInstance().getString(\u2026mmary_video_zen_rule_off)");
        Map<String, AutomaticZenRule> automaticZenRules = notificationManager.getAutomaticZenRules();
        Intrinsics.checkNotNullExpressionValue(automaticZenRules, "notificationMgr.getAutomaticZenRules()");
        for (Map.Entry<String, AutomaticZenRule> entry : automaticZenRules.entrySet()) {
            String key = entry.getKey();
            AutomaticZenRule value = entry.getValue();
            // Each rule's condition is updated with the off summary before that rule is removed.
            notificationManager.setAutomaticZenRuleState(key, new Condition(value.getConditionId(), summary, 0));
            notificationManager.removeAutomaticZenRule(key);
        }
    }
}
