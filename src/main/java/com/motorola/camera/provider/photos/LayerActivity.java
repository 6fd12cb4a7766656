/*
 * A pass-through activity that forwards its launching intent to an external photo editor activity
 * and relays the editor's result back to its own caller. If the editor does not resolve, it opens
 * the editor's store listing when one resolves, or else posts a toast through the shared notifier,
 * and then finishes. Both lifecycle overrides delegate to the long-named final methods that hold
 * the logic.
 */
package com.motorola.camera.provider.photos;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.motorola.camera.Notifier;
import com.motorola.camera.shared.Util;
import com.motorola.camera.ui.uicomponents.ToastUIComponent;
import com.motorola.camera3.R;

public class LayerActivity extends Activity {
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult$com$motorola$camera$provider$photos$PhotosActivity(requestCode, resultCode, data);
    }

    public final void onActivityResult$com$motorola$camera$provider$photos$PhotosActivity(int requestCode, int resultCode, Intent data) {
        // Only results for request code 1, which is the editor launch, are relayed. Any other code
        // leaves the activity open.
        if (requestCode == 1) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        onCreate$com$motorola$camera$provider$photos$PhotosActivity(bundle);
    }

    public final void onCreate$com$motorola$camera$provider$photos$PhotosActivity(Bundle bundle) {
        super.onCreate(bundle);
        // A non-null bundle means the activity is being recreated, so the editor is not launched a
        // second time.
        if (bundle == null) {
            boolean resolved;
            ToastUIComponent.ToastFeatureBuilder toastFeatureBuilder;
            Intent intent = getIntent();
            if (intent != null) {
                ComponentName componentName = new ComponentName("com.motorola.photoeditor", "com.android.gallery3d.filtershow.FilterShowLayerActivity");
                // Copying the incoming intent keeps its action, data, extras and flags, and
                // changes only the target component to the editor.
                Intent editorIntent = new Intent(intent);
                editorIntent.setComponent(componentName);
                ResolveInfo resolveActivity = getPackageManager().resolveActivity(editorIntent, 131072);
                if (resolveActivity != null) {
                    resolved = true;
                } else {
                    resolved = false;
                }
                if (resolved) {
                    startActivityForResult(editorIntent, 1);
                    // Returns without finishing, because the activity must stay alive to receive
                    // the editor's result and pass it on.
                    return;
                }
                // Editor is missing: offer it from the store, else show a toast
                Uri googlePlayMarketUri = Util.getGooglePlayMarketUri("com.motorola.photoeditor");
                if (googlePlayMarketUri != null) {
                    Intent marketIntent = new Intent("android.intent.action.VIEW");
                    marketIntent.setData(googlePlayMarketUri);
                    if (getPackageManager().resolveActivity(marketIntent, 131072) != null) {
                        resolved = true;
                    } else {
                        resolved = false;
                    }
                    if (resolved) {
                        startActivity(marketIntent);
                        // This branch finishes at once, since nothing waits for a result from the
                        // store.
                        finish();
                        return;
                    }
                }
                Notifier sNotifier = Notifier.sNotifier;
                Notifier.TYPE type = Notifier.TYPE.SHOW_TOAST;
                toastFeatureBuilder = new ToastUIComponent.ToastFeatureBuilder(R.string.dialog_activity_not_found);
                toastFeatureBuilder.mToastStyle = 4;
                sNotifier.notify(type, toastFeatureBuilder.build());
            }
            // Reached after the toast is posted or when there is no launching intent. With a null
            // intent the activity ends without any message.
            finish();
        }
    }
}
