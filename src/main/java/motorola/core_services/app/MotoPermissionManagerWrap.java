/*
 * Declares integer codes for permission operations and integer modes, along with an interactor
 * type that receives a confirmation request together with a callback object. Codes are passed as
 * per_code, with a uid and a package name, to setAppMode, getAppMode and
 * noteMotoPermissionOperation. Every constructor and method here throws a RuntimeException when
 * called.
 */
package motorola.core_services.app;

import android.content.Context;

/**
 * PRC Permission Manager APIs.
 *
 * @hide
 */
public class MotoPermissionManagerWrap {

    /**
     * Codes are not listed in numeric order. Each constant holds a distinct value from 500 to 537,
     * and no constant takes 526 to 529, so a new code must not reuse any listed value.
     */
    public static final int PER_CODE_SEND_SMS            = 505;
    public static final int PER_CODE_READ_CONTACTS       = 501;
    public static final int PER_CODE_WRITE_CONTACTS      = 502;
    public static final int PER_CODE_READ_CALL_LOG       = 503;
    public static final int PER_CODE_WRITE_CALL_LOG      = 504;
    public static final int PER_CODE_READ_SMS            = 506;
    public static final int PER_CODE_WRITE_SMS           = 507;
    public static final int PER_CODE_RECORD_AUDIO        = 511;
    public static final int PER_CODE_CAMERA              = 510;
    public static final int PER_CODE_READ_MMS            = 521;
    public static final int PER_CODE_SEND_MMS            = 520;
    public static final int PER_CODE_WRITE_MMS           = 522;
    public static final int PER_CODE_CALENDAR            = 513;
    public static final int PER_CODE_LOCATION            = 508;
    public static final int PER_CODE_CALL_PHONE          = 500;
    public static final int PER_CODE_ACTIVITY_RECOGNITION = 517;
    public static final int PER_CODE_BODY_SENSORS        = 515;
    public static final int PER_CODE_RECEIVE_SMS         = 512;
    public static final int PER_CODE_READ_PHONE_STATE    = 516;
    public static final int PER_CODE_EXTERNAL_STORAGE    = 509;
    public static final int PER_CODE_GET_ACCOUNTS        = 514;
    public static final int PER_CODE_SYSTEM_ALERT_WINDOW = 519;
    public static final int PER_CODE_WRITE_SETTINGS      = 518;
    public static final int PER_CODE_TRUN_ON_WIFI        = 523;
    public static final int PER_CODE_TRUN_ON_BT          = 524;
    public static final int PER_CODE_SELF_START          = 525;

    public static final int PER_CODE_ACCESS_CLIPBOARD    = 530;

    public static final int PER_CODE_NEARBY_DEVICES    = 531;
    public static final int PER_CODE_POST_NOTIFICATIONS    = 532;

    public static final int PER_CODE_READ_MEDIA_AURAL      = 533;
    public static final int PER_CODE_READ_MEDIA_VISUAL     = 534;

    /**
     * Mask to match {@code op#PER_CODE_READ_CALL_LOG} and {@code op#PER_CODE_WRITE_CALL_LOG}
     * @hide
     */
    public static final int PER_CODE_READ_CALL_LOG_MASK    = 535;

    /**
     * Mask to match {@code op#PER_CODE_READ_CONTACTS} and {@code op#PER_CODE_WRITE_CONTACTS}
     * @hide
     */
    public static final int PER_CODE_READ_CONTACT_MASK    = 536;

    /**
     * Mask to match {@code op#PER_CODE_READ_SMS} and {@code op#PER_CODE_WRITE_SMS}
     * @hide
     */
    public static final int PER_CODE_READ_SMS_MASK        = 537;

    /**
     * Mode values are not contiguous (0, 1, 4, 100), so compare modes by equality rather than by
     * range.
     */
    public static final int PER_MODE_ALLOWED_ALWAYS    = 0;
    public static final int PER_MODE_DENY_ALWAYS       = 1;
    public static final int PER_MODE_ASK               = 100;
    public static final int PER_MODE_ALLOWED_FOREGROUND         = 4;


    /**
     * An instance is built from a Context, unlike the static isPrcProduct.
     */
    public MotoPermissionManagerWrap(Context context)
    {
        throw new RuntimeException("Stub!");
    }

    public static boolean isPrcProduct()
    {
        throw new RuntimeException("Stub!");
    }

    /**
     * A subclass implements startConfirmation and is handed to registerPermissionInteractor. Each
     * request carries uid, per_code and packageName plus the callback object to answer through.
     */
    public static abstract class MotoPermissionInteractorWrap {
        public MotoPermissionInteractorWrap() {
            throw new RuntimeException("Stub!");
        }
        public abstract void startConfirmation(int uid, int per_code, String packageName, MotoPermissionInteractorCallbackWrap motoPermissionInteractorCallback);
    }

    /**
     * The private constructor stops callers from creating their own callback, so instances can
     * only come from elsewhere, such as the argument to startConfirmation.
     */
    public static final class MotoPermissionInteractorCallbackWrap {
        private MotoPermissionInteractorCallbackWrap() {
            throw new RuntimeException("Stub!");
        }
        /**
         * Takes back the same uid, per_code and packageName as the request, plus a boolean and one
         * of the PER_MODE values.
         */
        public void deliverConfirmationResult(int uid, int per_code, String packageName, boolean b, int mode) {
            throw new RuntimeException("Stub!");
        }
    }

    /**
     * The mode argument is one of the PER_MODE constants, and per_code is one of the PER_CODE
     * constants.
     */
    public void setAppMode(int uid, int per_code, String packageName, int mode) {
        throw new RuntimeException("Stub!");
    }

    public int getAppMode(int uid, int per_code, String packageName) {
        throw new RuntimeException("Stub!");
    }

    public int noteMotoPermissionOperation(int uid, int per_code, String packageName) {
        throw new RuntimeException("Stub!");
    }

    public void registerPermissionInteractor(MotoPermissionInteractorWrap motoPermissionInteractorWrap) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Takes no per_code, unlike noteMotoPermissionOperation.
     */
    public int noteMotoEnableWifiOperation(int uid, String packageName) {
        throw new RuntimeException("Stub!");
    }
}
