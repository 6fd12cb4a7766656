/*
 * Decides, for each AI feature, whether to prompt the user to update its on-device model, and
 * posts an update popup when it does. The public entry point routes a feature to one private
 * check. Each check reads the model state and requires that the store intent built by
 * ContentAiProviderHelper resolves to an activity. It then switches on the state's ordinal. A
 * per-feature boolean setting persists between calls: some ordinals set it true, and posting a
 * popup clears it, so on a cold restart the popup shows only while the setting is still true.
 */
package com.motorola.camera.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;


import com.motorola.camera.AppFeatures;
import com.motorola.camera.Notifier;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.ai.model.ContentAiProviderHelper;
import com.motorola.camera3.R;
import com.motorola.camera.ui.widgets.AlertPopup.AlertPopupData;

public abstract class ModelUpdateDialogHelper {

  /**
   * Routes feature to its matching check and returns that check's result; coldRestart is passed
   * through unchanged. A null or unlisted feature matches none of the == comparisons, so it is
   * logged and false is returned.
   */
  public static boolean checkModelStateUpdate(ContentAiProviderHelper.Feature feature, boolean coldRestart, Context context) {
    boolean showDialog = false;
    if (feature == ContentAiProviderHelper.Feature.GESTURE_AUTO_CAPTURE) {
      showDialog = checkModelStateUpdateForGestureAutoCapture(context, coldRestart);
    } else if (feature == ContentAiProviderHelper.Feature.SCENE_DETECTION) {
      showDialog = checkModelStateUpdateForMOTSceneDetect(context, coldRestart);
    } else if (feature == ContentAiProviderHelper.Feature.LOW_LIGHT_SELFIE) {
      showDialog = checkModelStateUpdateForAiLowLightSelfie(context, coldRestart);
    } else if (feature == ContentAiProviderHelper.Feature.IMAGE_STABILIZATION) {
      showDialog = checkModelStateUpdateForImageStabilization(context, coldRestart);
    } else if (feature == ContentAiProviderHelper.Feature.DOC_SCAN) {
      showDialog = checkModelStateUpdateForDocScan(context, coldRestart);
    } else if (feature == ContentAiProviderHelper.Feature.SLIDE_SCAN) {
      showDialog = checkModelStateUpdateForSlideScan(context, coldRestart);
    } else if (feature == ContentAiProviderHelper.Feature.DOC_SHADOW_REMOVAL) {
      showDialog = checkModelStateUpdateForDocShadowRemoval(context, coldRestart);
    } else {
      Log.e("ModelUpdateDialogHelper", "Invalid: checkModelStateUpdate: " + feature);
    }

    return showDialog;
  }

  /**
   * Runs only outside PRC builds and only when the store intent resolves. Ordinals 0 and 3 arm
   * GESTURE_MODEL_DISPLAY_DIALOG. Ordinal 4 posts the mandatory-update popup if the setting is
   * armed or this is not a cold restart, then disarms the setting. Example: after an ordinal-0
   * call arms it, the first cold-restart call at ordinal 4 shows the popup, and a second
   * cold-restart call does not until the setting is armed again.
   */
  private static boolean checkModelStateUpdateForGestureAutoCapture(Context context, boolean coldRestart) {
    boolean showDialog = false;
    final ContentAiProviderHelper.Feature feature = ContentAiProviderHelper.Feature.GESTURE_AUTO_CAPTURE;
    ContentAiProviderHelper.State modelState = ContentAiProviderHelper.getModelState(feature);
    // Built up front so the positive-button lambda can capture it, and the same instance is tested
    // for a resolving activity.
    Intent intent = ContentAiProviderHelper.createGooglePlayStoreIntent();

    if (!com.motorola.camera.shared.Util.isPrcBuild() && (!isNotSupportedIntent(context, intent))) {
      ModelUpdateDialogHelper.UpdateModelAlertPopupData data = new ModelUpdateDialogHelper.UpdateModelAlertPopupData();
      data.feature = feature;
      data.title = R.string.dialog_app_update_title;

      // modelState is an unboxed enum value, switch on its ordinal
      switch (modelState.ordinal()) {
        case 0:
        case 3:
          SettingsManager.set(SettingsManager.GESTURE_MODEL_DISPLAY_DIALOG, true);
          break;
        case 4:
          data.message = R.string.dialog_mandatory_model_update_gesture;
          // When coldRestart is false, the popup is posted whatever the setting holds.
          if (SettingsManager.get(SettingsManager.GESTURE_MODEL_DISPLAY_DIALOG).mValue || !coldRestart) {
            // Cleared before posting, so later cold-restart calls stay silent until an ordinal 0
            // or 3 call arms the setting again.
            SettingsManager.set(SettingsManager.GESTURE_MODEL_DISPLAY_DIALOG, false);
            data.positiveCallback = popup -> {
              // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a Context
              // that is not an Activity, which the caller's context may be.
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(intent);
            };
            data.positiveButtonText = R.string.dialog_update;
            // Empty handler: the negative button does no extra work here, and the setting stays
            // cleared.
            data.negativeCallback = popup -> {
            };
            data.negativeButtonText = R.string.dialog_not_now;
            // Hands the filled data to the shared notifier as a system popup; showDialog then
            // reports that a popup was posted.
            Notifier.sNotifier.notify(Notifier.TYPE.SYSTEM_POPUP, data);
            showDialog = true;
          }
          break;
        // Any other ordinal only logs; showDialog stays false and no setting changes.
        default:
          Log.e("ModelUpdateDialogHelper", "Error - modelState: " + modelState +
              " in checkModelStateUpdateForGesture was not associated to any of the available switch cases.");

      }
    }
    return showDialog;
  }

  /**
   * Same flow as the gesture check, with the same build and intent gates, but using
   * MOT_SCENE_DETECT_MODEL_DISPLAY_DIALOG and the shot-optimization message.
   */
  private static boolean checkModelStateUpdateForMOTSceneDetect(Context context, boolean coldRestart) {
    boolean showDialog = false;
    final ContentAiProviderHelper.Feature feature = ContentAiProviderHelper.Feature.SCENE_DETECTION;
    ContentAiProviderHelper.State modelState = ContentAiProviderHelper.getModelState(feature);
    Intent intent = ContentAiProviderHelper.createGooglePlayStoreIntent();

    if (!com.motorola.camera.shared.Util.isPrcBuild() && (!isNotSupportedIntent(context, intent))) {
      ModelUpdateDialogHelper.UpdateModelAlertPopupData data = new ModelUpdateDialogHelper.UpdateModelAlertPopupData();
      data.feature = feature;
      data.title = R.string.dialog_app_update_title;

      // modelState is an unboxed enum value, switch on its ordinal
      switch (modelState.ordinal()) {
        case 0:
        case 3:
          SettingsManager.set(SettingsManager.MOT_SCENE_DETECT_MODEL_DISPLAY_DIALOG, true);
          break;
        case 4:
          data.message = R.string.dialog_mandatory_model_update_shot_optimization;
          SettingsManager.set(SettingsManager.MOT_SCENE_DETECT_MODEL_DISPLAY_DIALOG, true);
          if ((SettingsManager.get(SettingsManager.MOT_SCENE_DETECT_MODEL_DISPLAY_DIALOG).mValue) || !coldRestart) {
            SettingsManager.set(SettingsManager.MOT_SCENE_DETECT_MODEL_DISPLAY_DIALOG, false);
            data.positiveCallback = popup -> {
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(intent);
            };
            data.positiveButtonText = R.string.dialog_update;
            data.negativeCallback = popup -> {
            };
            data.negativeButtonText = R.string.dialog_not_now;
            Notifier.sNotifier.notify(Notifier.TYPE.SYSTEM_POPUP, data);
            showDialog = true;
          }
          break;
        default:
          Log.e("ModelUpdateDialogHelper", "Error - modelState: " + modelState +
              " in checkModelStateUpdateForMotSceneDetect was not associated to any of the available switch cases.");
      }
    }
    return showDialog;
  }

  /**
   * Public, so it can also be called directly rather than through checkModelStateUpdate. It also
   * requires the current camera type to support the low-light selfie setting. Only ordinal 0 arms
   * MOT_AI_LOW_LIGHT_SELFIE_MODEL_DISPLAY_DIALOG, and ordinal 3 changes nothing. At ordinal 4, an
   * unarmed setting on a cold restart returns true at once without posting, so a true result alone
   * does not mean a popup was shown.
   */
  public static boolean checkModelStateUpdateForAiLowLightSelfie(Context context, boolean coldRestart) {
    boolean showDialog = false;
    final ContentAiProviderHelper.Feature feature = ContentAiProviderHelper.Feature.LOW_LIGHT_SELFIE;
    ContentAiProviderHelper.State modelState = ContentAiProviderHelper.getModelState(feature);

    // Read at call time, so the outcome depends on which camera is current when this runs.
    final CameraType cameraType = SettingsManager.getCurrentCameraType();
    boolean isAiNightSettingVisible = SettingsHelper.isMotAiLowLightSelfieSupported(cameraType);
    Intent intent = ContentAiProviderHelper.createGooglePlayStoreIntent();

    if (!com.motorola.camera.shared.Util.isPrcBuild() && isAiNightSettingVisible && (!isNotSupportedIntent(context, intent))) {
      ModelUpdateDialogHelper.UpdateModelAlertPopupData data = new ModelUpdateDialogHelper.UpdateModelAlertPopupData();
      data.feature = feature;
      data.title = R.string.dialog_app_update_title_smile_capture;
      // Title and message are filled before the switch, although only ordinal 4 posts them.
      data.message = R.string.dialog_optional_model_ai_low_light_capture;

      // modelState is an unboxed enum value, switch on its ordinal
      switch (modelState.ordinal()) {
        case 0:
          SettingsManager.set(SettingsManager.MOT_AI_LOW_LIGHT_SELFIE_MODEL_DISPLAY_DIALOG, true);
          break;

        case 3:
          break;

        case 4:
          // This early exit skips both the clearing of the setting and the posting below.
          if (!SettingsManager.get(SettingsManager.MOT_AI_LOW_LIGHT_SELFIE_MODEL_DISPLAY_DIALOG).mValue && coldRestart) {
            return true;
          }
          SettingsManager.set(SettingsManager.MOT_AI_LOW_LIGHT_SELFIE_MODEL_DISPLAY_DIALOG, false);
          data.positiveCallback = popup -> {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          };
          data.positiveButtonText = R.string.dialog_update;
          data.negativeCallback = popup -> {
          };
          data.negativeButtonText = R.string.dialog_not_now;
          Notifier.sNotifier.notify(Notifier.TYPE.SYSTEM_POPUP, data);
          showDialog = true;
          break;

        default:
          Log.e("ModelUpdateDialogHelper", "Error - modelState: " + modelState +
              " in checkModelStateUpdateForAiLowLightSelfie was not associated to any of the available switch cases.");
      }
    }
    return showDialog;
  }

  /**
   * Unlike the gesture and scene checks, this one is not gated on build type. Ordinal 0 arms
   * MOT_AI_IMAGE_STABILIZATION_MODEL_DISPLAY_DIALOG, and ordinal 3 changes nothing. At ordinal 4
   * the message switches to the mandatory text and the capture setting is turned off. An unarmed
   * setting on a cold restart then returns true without posting.
   */
  private static boolean checkModelStateUpdateForImageStabilization(Context context, boolean coldRestart) {
    boolean showDialog = false;
    final ContentAiProviderHelper.Feature feature = ContentAiProviderHelper.Feature.IMAGE_STABILIZATION;
    ContentAiProviderHelper.State modelState = ContentAiProviderHelper.getModelState(feature);
    Intent intent = ContentAiProviderHelper.createGooglePlayStoreIntent();

    if (!isNotSupportedIntent(context, intent)) {
      ModelUpdateDialogHelper.UpdateModelAlertPopupData data = new ModelUpdateDialogHelper.UpdateModelAlertPopupData();
      data.feature = feature;
      data.title = R.string.dialog_app_update_title_smile_capture;
      data.message = R.string.dialog_optional_model_update_image_stabilization;

      // modelState is an unboxed enum value, switch on its ordinal
      switch (modelState.ordinal()) {
        case 0:
          SettingsManager.set(SettingsManager.MOT_AI_IMAGE_STABILIZATION_MODEL_DISPLAY_DIALOG, true);
          break;

        case 3:
          break;

        case 4:
          // Replaces the optional-update message set above; since only ordinal 4 posts, this is
          // the text users see.
          data.message = R.string.dialog_mandatory_model_update_image_stabilization;
          // Runs before the suppression test, so MCF_AI_IMAGE_STABILIZATION_CAPTURE is turned off
          // at ordinal 4 even when no popup is posted.
          SettingsManager.set(SettingsManager.MCF_AI_IMAGE_STABILIZATION_CAPTURE, false);
          if (!SettingsManager.get(SettingsManager.MOT_AI_IMAGE_STABILIZATION_MODEL_DISPLAY_DIALOG).mValue && coldRestart) {
            return true;
          }
          SettingsManager.set(SettingsManager.MOT_AI_IMAGE_STABILIZATION_MODEL_DISPLAY_DIALOG, false);
          data.positiveCallback = popup -> {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          };
          data.positiveButtonText = R.string.dialog_update;
          data.negativeCallback = popup -> {
          };
          data.negativeButtonText = R.string.dialog_not_now;
          Notifier.sNotifier.notify(Notifier.TYPE.SYSTEM_POPUP, data);
          showDialog = true;
          break;

        default:
          Log.e("ModelUpdateDialogHelper", "Error - modelState: " + modelState +
              " in checkModelStateUpdateForImageStabilization was not associated to any of the available switch cases.");
      }
    }
    return showDialog;
  }

  /**
   * Runs only when doc scan is supported and the store intent resolves; the model state is read
   * only after both pass. Ordinal 0 arms MOT_DOC_SCAN_CAPTURE_DIALOG, and ordinal 3 changes
   * nothing. At ordinal 4 the popup is posted when the setting is armed or this is not a cold
   * restart, and true is returned in both outcomes.
   */
  private static boolean checkModelStateUpdateForDocScan(Context context, boolean coldRestart) {
    boolean showDialog = false;
    if (SettingsHelper.isDocScanSupported()) {
      final ContentAiProviderHelper.Feature feature = ContentAiProviderHelper.Feature.DOC_SCAN;
      Intent intent = ContentAiProviderHelper.createGooglePlayStoreIntent();
      if (!isNotSupportedIntent(context, intent)) {
        ContentAiProviderHelper.State modelState = ContentAiProviderHelper.getModelState(feature);
        ModelUpdateDialogHelper.UpdateModelAlertPopupData data = new ModelUpdateDialogHelper.UpdateModelAlertPopupData();
        data.feature = feature;
        data.title = R.string.dialog_app_update_title;
        data.message = R.string.dialog_mandatory_model_doc_scan;

        // modelState is an unboxed enum value, switch on its ordinal
        switch (modelState.ordinal()) {

          case 0:
            SettingsManager.set(SettingsManager.MOT_DOC_SCAN_CAPTURE_DIALOG, true);
            break;
          case 3:
            break;
          case 4:
            if (SettingsManager.get(SettingsManager.MOT_DOC_SCAN_CAPTURE_DIALOG).mValue || !coldRestart) {
              SettingsManager.set(SettingsManager.MOT_DOC_SCAN_CAPTURE_DIALOG, false);
              data.positiveCallback = popup -> {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
              };
              data.positiveButtonText = R.string.dialog_update;
              data.negativeCallback = popup -> {
              };
              data.negativeButtonText = R.string.dialog_not_now;

              Notifier.sNotifier.notify(Notifier.TYPE.SYSTEM_POPUP, data);
            }
            showDialog = true;
            break;
          default:
            Log.e("ModelUpdateDialogHelper", "Error - modelState: " + modelState +
                " in checkModelStateUpdateForDocScan was not associated to any of the available switch cases.");
        }
      }
    }
    return showDialog;
  }

  /**
   * Mirrors the doc scan check, gated on slide scan support and using
   * MOT_SLIDE_SCAN_CAPTURE_DIALOG and the slide scan message. Ordinal 4 likewise returns true
   * whether or not the popup is posted.
   */
  private static boolean checkModelStateUpdateForSlideScan(Context context, boolean coldRestart) {
    boolean showDialog = false;
    if (SettingsHelper.isSlideScanSupported()) {
      final ContentAiProviderHelper.Feature feature = ContentAiProviderHelper.Feature.SLIDE_SCAN;
      Intent intent = ContentAiProviderHelper.createGooglePlayStoreIntent();
      if (!isNotSupportedIntent(context, intent)) {
        ContentAiProviderHelper.State modelState = ContentAiProviderHelper.getModelState(feature);

        ModelUpdateDialogHelper.UpdateModelAlertPopupData data = new ModelUpdateDialogHelper.UpdateModelAlertPopupData();
        data.feature = feature;
        data.title = R.string.dialog_app_update_title;
        data.message = R.string.dialog_mandatory_model_slide_scan;

        // modelState is an unboxed enum value, switch on its ordinal
        switch (modelState.ordinal()) {
          case 0:
            SettingsManager.set(SettingsManager.MOT_SLIDE_SCAN_CAPTURE_DIALOG, true);
            break;
          case 3:
            break;
          case 4:
            if (SettingsManager.get(SettingsManager.MOT_SLIDE_SCAN_CAPTURE_DIALOG).mValue || !coldRestart) {
              SettingsManager.set(SettingsManager.MOT_SLIDE_SCAN_CAPTURE_DIALOG, false);
              data.positiveCallback = popup -> {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
              };
              data.positiveButtonText = R.string.dialog_update;
              data.negativeCallback = popup -> {
              };
              data.negativeButtonText = R.string.dialog_not_now;

              Notifier.sNotifier.notify(Notifier.TYPE.SYSTEM_POPUP, data);
            }
            showDialog = true;
            break;

          default:
            Log.e("ModelUpdateDialogHelper", "Error - modelState: " + modelState +
                " in checkModelStateUpdateForSlideScan was not associated to any of the available switch cases.");
        }
      }
    }
    return showDialog;
  }

  /**
   * Gated on the SCAN_DOCUMENT_SHADOW_REMOVAL app feature and on isPrcBuild() returning true. It
   * then follows the doc scan flow with MOT_DOC_SHADOW_REMOVAL_CAPTURE_DIALOG, and its popup
   * reuses the doc scan message.
   */
  private static boolean checkModelStateUpdateForDocShadowRemoval(Context context, boolean coldRestart) {
    boolean showDialog = false;
    final ContentAiProviderHelper.Feature feature = ContentAiProviderHelper.Feature.DOC_SHADOW_REMOVAL;
    if (AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SCAN_DOCUMENT_SHADOW_REMOVAL)
        && com.motorola.camera.shared.Util.isPrcBuild()) {
      Intent intent = ContentAiProviderHelper.createGooglePlayStoreIntent();
      if (!isNotSupportedIntent(context, intent)) {
        ContentAiProviderHelper.State modelState = ContentAiProviderHelper.getModelState(feature);

        ModelUpdateDialogHelper.UpdateModelAlertPopupData data = new ModelUpdateDialogHelper.UpdateModelAlertPopupData();
        data.feature = feature;
        data.title = R.string.dialog_app_update_title;
        data.message = R.string.dialog_mandatory_model_doc_scan;

        // modelState is an unboxed enum value, switch on its ordinal
        switch (modelState.ordinal()) {
          case 0:
            SettingsManager.set(SettingsManager.MOT_DOC_SHADOW_REMOVAL_CAPTURE_DIALOG, true);
            break;
          case 3:
            break;
          case 4:
            if (SettingsManager.get(SettingsManager.MOT_DOC_SHADOW_REMOVAL_CAPTURE_DIALOG).mValue || !coldRestart) {
              SettingsManager.set(SettingsManager.MOT_DOC_SHADOW_REMOVAL_CAPTURE_DIALOG, false);
              data.positiveCallback = popup -> {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
              };
              data.positiveButtonText = R.string.dialog_update;
              data.negativeCallback = popup -> {
              };
              data.negativeButtonText = R.string.dialog_not_now;

              Notifier.sNotifier.notify(Notifier.TYPE.SYSTEM_POPUP, data);
            }
            showDialog = true;
            break;

          default:
            Log.e("ModelUpdateDialogHelper", "Error - modelState: " + modelState +
                " in checkModelStateUpdateForDocShadowRemoval was not associated to any of the available switch cases.");
        }
      }
    }
    return showDialog;
  }

  /**
   * Returns true when no activity resolves the intent, so callers negate it to mean the store can
   * be opened. MATCH_ALL asks the package manager not to filter the candidate activities.
   */
  public static boolean isNotSupportedIntent(Context context, Intent intent) {
    PackageManager packageManager = context.getPackageManager();
    ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_ALL);
    return resolveInfo == null;
  }

/**
 * Alert data extended with the feature the popup concerns; the title, message, button text and
 * callback fields set by the checks are inherited from AlertPopupData.
 */
public static final class UpdateModelAlertPopupData extends AlertPopupData
{
  public ContentAiProviderHelper.Feature feature;
  
  /**
   * Starts with no feature; each check assigns one right after construction.
   */
  public UpdateModelAlertPopupData()
  {
    this.feature = null;
  }
}
}
