/*
 * Forwards its launching intent to a target component chosen by a subclass and relays the target's
 * result back to its own caller. When nothing resolves the target, it opens the subclass's store
 * link if that resolves, otherwise it shows a not-found toast. In either fallback case it finishes
 * at once.
 */
package com.motorola.camera.provider.photos;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.motorola.camera.Notifier;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera3.R;

public abstract class PhotosActivity extends Activity {

  private static final int REQUEST_CODE_PHOTOS_ACTIVITY = 1;

  public abstract Uri getGooglePlayUri();

  public abstract ComponentName getTargetComponent();

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A non-null saved state means the activity is being recreated after the target was already
    // launched, and launching again would start a second copy.
    if (savedInstanceState != null) return;

    Intent intent = getIntent();
    if (intent == null) {
      finish();
      return;
    }

    launchTargetComponent(intent, getTargetComponent());
  }

  private void launchTargetComponent(Intent intent, ComponentName targetComponent) {
    // The copy keeps the original action, data and extras, and only the component is replaced.
    Intent activityIntent = new Intent(intent).setComponent(targetComponent);
    if (getPackageManager().resolveActivity(activityIntent,
        PackageManager.MATCH_ALL) != null) {
      startActivityForResult(activityIntent, REQUEST_CODE_PHOTOS_ACTIVITY);
      return;
    }

    // A null store link skips straight to the toast.
    Uri uri = getGooglePlayUri();
    if (uri != null) {
      Intent playIntent = new Intent(Intent.ACTION_VIEW).setData(uri);
      if (getPackageManager().resolveActivity(playIntent,
          PackageManager.MATCH_ALL) != null) {
        startActivity(playIntent);
      } else {
        toastNotSupported();
      }
    } else {
      toastNotSupported();
    }
    // Every fallback path finishes here. Only a successful launch keeps this activity alive to
    // receive the result.
    finish();
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CODE_PHOTOS_ACTIVITY) {
      // The target's result code and data are passed through unchanged to whoever started this
      // activity.
      setResult(resultCode, data);
      finish();
    }
  }

  public final void toastNotSupported() {
    ToastUIComponent.ToastFeatureBuilder builder =
        new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_activity_not_found);
    builder.mToastStyle = 4;
    Notifier.sNotifier.postNotify(Notifier.TYPE.SHOW_TOAST, builder.build());
  }
}
