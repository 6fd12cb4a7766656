/*
 * Forwards a document-scan launch to Camera and passes its outcome back: onCreate finishes early
 * when the scan feature is off, or for the slide-scan action off PRC builds; otherwise
 * onActivityResult reports the result and always finishes.
 */
package com.motorola.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CameraScan extends Activity {
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        int result = RESULT_CANCELED;
        // Only request code 1, the one used in onCreate, can report success; any result code other
        // than -1 becomes canceled.
        if (requestCode == 1) {
            result = resultCode == -1 ? RESULT_OK : RESULT_CANCELED;
        }
        setResult(result);
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!AppFeatures.LazyLoader.INSTANCE.supports(AppFeatures.Feature.SCAN_DOCUMENT)) {
            finish();
            return;
        }
        if ("motorola.camera.intent.action.SLIDE_SCAN".equals(getIntent().getAction())
                && !com.motorola.camera.shared.Util.isPrcBuild()) {
            finish();
            return;
        }
        // The copy keeps the caller's action and extras; only the target class changes.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, Camera.class);
        intent.addFlags(65536);
        startActivityForResult(intent, 1);
    }
}
