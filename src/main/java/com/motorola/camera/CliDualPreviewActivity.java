/*
 * Activity whose own work is a screen-off listener. onCreate registers mScreenOffReceiver for
 * ACTION_SCREEN_OFF and onDestroy unregisters that same instance, so the two calls must stay in
 * matching lifecycle methods. The resume, pause and stop overrides only call through to the
 * superclass.
 */
package com.motorola.camera;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.motorola.camera.shared.ReceiverUtil;

public class CliDualPreviewActivity extends AppCompatActivity {
    public final SharedBroadcastReceiver mScreenOffReceiver = new SharedBroadcastReceiver(this, 6);

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // 1000 ranks it before lower-priority receivers for ordered delivery.
        screenOffFilter.setPriority(1000);
        ReceiverUtil.registerReceiver(this, mScreenOffReceiver, screenOffFilter, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        ReceiverUtil.unregisterReceiver(this, mScreenOffReceiver);
        super.onDestroy();
    }
}
