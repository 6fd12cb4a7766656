/*
 * Receiving side of SessionCallback. Transaction code 1 reads a byte array and then a
 * ParcelableMessage, in the order they were written, and passes both to onResult. Other codes
 * return false and are left unhandled.
 */
package unnamed;

import android.os.Parcel;

public abstract class SessionCallbackStub extends AnnotDrawable implements SessionCallback {

    public SessionCallbackStub() {
        super("com.google.android.apps.gsa.publicsearch.IPublicSearchServiceSessionCallback");
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel) {
        if (i != 1) {
            return false;
        }
        onResult(parcel.createByteArray(), (ParcelableMessage) AnnotBase.createParcelable(parcel, ParcelableMessage.CREATOR));
        return true;
    }
}
