/*
 * Clickable text span that opens the CTA privacy activity when tapped. The launch goes through the
 * camera's ActivityLaunchRequestInfo overload with request code 22.
 */
package com.motorola.camera;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

public final class CtaPrivacySpan extends ClickableSpan {
    public final Camera camera;

    public CtaPrivacySpan(Camera camera) {
        this.camera = camera;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(View view) {
        Intent intent = new Intent();
        Camera camera = this.camera;
        // Uses the application context as the package context for the explicit component.
        intent.setClass(camera.getApplicationContext(), CtaPrivacyActivity.class);
        camera.startActivity(new Util.ActivityLaunchRequestInfo(intent, 22, 0, null));
    }
}
