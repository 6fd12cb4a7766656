/*
 * Builds and controls a camera alert dialog from a RuntimeResources description. The constructor
 * copies callbacks and flags out of AlertPopupData when the argument is one. It then builds an
 * AlertDialog whose buttons and cancel route to those callbacks, and sets the window dim from the
 * background color's alpha. Callers then use show, dismiss and setOrientation.
 * StorageFullPopupData is a ready-made description whose positive button opens the system storage
 * settings.
 */
package com.motorola.camera.ui.widgets;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.storage.StorageManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.motorola.camera3.R;

/**
 * The camera's alert popup: a dialog shown over the camera with the title, message and buttons
 * its data names. Pressing a button runs that button's callback and closes the popup; a cancel
 * (back key, touch outside) counts as the negative button unless the data says otherwise.
 */
public class AlertPopup {
    private static final String TAG = "AlertPopup";

    /**
     * Scrim behind the popup when the data names none: black at the platform's usual dim.
     */
    public static final int DEFAULT_BACKGROUND_COLOR = 0x99000000;

    /**
     * Runs when one of the popup's buttons is pressed. The popup is closed right after.
     */
    public interface OnClickListener {
        void onClick(AlertPopup popup);
    }

    /**
     * What the popup shows, resolved against the popup's context when it is built. A text
     * resource of 0 leaves that part out (no title, no message, no button).
     */
    public static class RuntimeResources {
        public int title;
        public int message;
        /** HTML message text; when set it is shown instead of {@link #message}. */
        public String messageHTML;
        public int positiveButtonText;
        public int negativeButtonText;
        /** Color laid over the camera behind the popup; only its alpha is used as the dim. */
        public int backgroundColor = DEFAULT_BACKGROUND_COLOR;
    }

    /**
     * The data posted with {@code Notifier.TYPE.SYSTEM_POPUP}: the texts plus what the buttons do.
     */
    public static class AlertPopupData extends RuntimeResources {
        public OnClickListener positiveCallback;
        public OnClickListener negativeCallback;
        /** A cancel runs the negative callback, as if the negative button was pressed. */
        public boolean negativeOnCancel = true;
        /** The popup stays upright and ignores device rotation (the lid display). */
        public boolean keepOrientation;
    }

    /**
     * Storage full popup for the given media volume (1 the phone, 2 the SD card, null when there
     * is no current volume). Its positive button opens the system's storage manager; callers add
     * the negative button.
     */
    public static class StorageFullPopupData extends AlertPopupData {
        public final Integer mMediaVolume;

        /**
         * Example: a volume of 2 gives the SD card title, 1 or any other non-null value gives the
         * phone title, and null gives the generic not-enough-storage title. All three share the
         * same message and positive button.
         */
        public StorageFullPopupData(Integer mediaVolume) {
            mMediaVolume = mediaVolume;
            if (mediaVolume == null) {
                title = R.string.not_enough_storage;
            } else if (mediaVolume == 2) {
                title = R.string.dialog_sdcard_storage_full;
            } else {
                title = R.string.dialog_video_phone_storage_full;
            }
            message = R.string.dialog_storage_full_free_up;
            positiveButtonText = android.R.string.yes;
            positiveCallback = popup -> {
                Context context = popup.mContext;
                Intent intent = new Intent(StorageManager.ACTION_MANAGE_STORAGE);
                // The popup's context is whatever its creator passed, and starting an activity
                // from a context that is not an activity requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "no storage manager", e);
                }
            };
        }
    }

    public final Context mContext;
    /**
     * The dialog is created once in the constructor, and show and dismiss both act on this same
     * instance.
     */
    public final AlertDialog mDialog;
    public final OnClickListener mPositiveClickListener;
    public final OnClickListener mNegativeClickListener;
    public final boolean mNegativeOnCancel;
    public final boolean mKeepOrientation;

    public AlertPopup(Context context, RuntimeResources resources) {
        mContext = context;
        // A plain RuntimeResources has no callbacks, so its buttons only close the popup. It still
        // treats a cancel as negative, which does nothing without a callback, and it follows
        // rotation.
        AlertPopupData data = (resources instanceof AlertPopupData)
                ? (AlertPopupData) resources : null;
        mPositiveClickListener = (data != null) ? data.positiveCallback : null;
        mNegativeClickListener = (data != null) ? data.negativeCallback : null;
        mNegativeOnCancel = (data == null) || data.negativeOnCancel;
        mKeepOrientation = (data != null) && data.keepOrientation;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (resources.title != 0) {
            builder.setTitle(resources.title);
        }
        if (resources.messageHTML != null) {
            builder.setMessage(Html.fromHtml(resources.messageHTML, Html.FROM_HTML_MODE_LEGACY));
        } else if (resources.message != 0) {
            builder.setMessage(resources.message);
        }
        if (resources.positiveButtonText != 0) {
            // The final listener fields are read when a button is pressed, so only the callback
            // present at construction runs; changing the data's callback afterwards has no effect.
            builder.setPositiveButton(resources.positiveButtonText, (dialog, which) -> {
                if (mPositiveClickListener != null) {
                    mPositiveClickListener.onClick(this);
                }
            });
        }
        if (resources.negativeButtonText != 0) {
            builder.setNegativeButton(resources.negativeButtonText, (dialog, which) -> {
                if (mNegativeClickListener != null) {
                    mNegativeClickListener.onClick(this);
                }
            });
        }
        // The back key and outside touches cancel, while a button press dismisses without
        // cancelling, so the negative callback runs at most once per close. With negativeOnCancel
        // false, a cancel only closes the popup.
        builder.setOnCancelListener(dialog -> {
            if (mNegativeOnCancel && mNegativeClickListener != null) {
                mNegativeClickListener.onClick(this);
            }
        });
        mDialog = builder.create();

        Window window = mDialog.getWindow();
        if (window != null) {
            // Example: the default 0x99000000 has an alpha of 0x99 = 153, so the dim is 153 / 255
            // = 0.6.
            window.setDimAmount(Color.alpha(resources.backgroundColor) / 255.0f);
        }
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Turns the popup to the device orientation (0, 90, 180 or 270), the way the camera's other
     * controls turn. A popup that keeps its orientation ignores this.
     */
    public void setOrientation(int orientation) {
        Window window = mDialog.getWindow();
        if (mKeepOrientation || window == null) {
            return;
        }
        View decor = window.getDecorView();
        // The decor view turns opposite to the device, so 90 gives -90 degrees. The modulo maps
        // 450 to 90, and a negative input stays negative, so -90 gives +90.
        decor.setRotation(-(orientation % 360));
    }
}
