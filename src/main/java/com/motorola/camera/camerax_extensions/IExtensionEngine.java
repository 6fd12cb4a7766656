/*
 * Serves the extension engine's Binder calls, decoding each transaction code and running it
 * against the ExtensionEngine the stub is. A client process registers first, then requests an
 * extension by name and camera id and gets a long request id. Later calls pass that id to query
 * support, read the config, initialize, configure a stream, build requests, process results or
 * deinitialize. Registered clients sit in the engine's clients array keyed by calling pid, each
 * with a death link and a map from request id to extension, and every access to that array takes
 * its lock. Failures come back as -1, 0 or a null string.
 */
package com.motorola.camera.camerax_extensions;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.Surface;

import com.motorola.camera.mcf.McfCustomKeyHelper;
import com.motorola.camera.shared.McfUtil;
import com.motorola.camera.shared.Util;

import java.security.SecureRandom;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Binder interface of the extension engine service (descriptor
 * "com.motorola.camera.camerax_extensions.IExtensionEngine"). The calls are served by Stub, which
 * ExtensionEngine extends.
 */
public interface IExtensionEngine extends IInterface {

/**
 * Binder entry point for the extension engine. It reads each call's arguments in the same order
 * the client proxy writes them, and casts itself to ExtensionEngine to reach that engine's state.
 */
public abstract class Stub extends Binder implements IExtensionEngine {
    /**
     * attachInterface makes queryLocalInterface with this descriptor return the stub itself, so
     * callers in the same process skip parceling.
     */
    public Stub() {
        attachInterface(this, "com.motorola.camera.camerax_extensions.IExtensionEngine");
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }

    /**
     * Every handled case writes the no-exception header before its result, so the client reads the
     * same reply layout whether or not an extension was found. Any Throwable leaves through
     * sneakyThrow unchanged.
     */
    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        try {
            // The interface token is only checked for user transaction codes. System codes such as
            // the interface-descriptor query skip the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.motorola.camera.camerax_extensions.IExtensionEngine");
            }
            // Codes 1 and 2 go by calling pid, code 3 creates an extension and returns its id, and
            // codes 4 to 10 take that id as their first argument.
            switch (code) {
                case 1: {
                    IBinder clientDeathListener = data.readStrongBinder();
                    String version = data.readString();
                    ExtensionEngine extensionEngine = (ExtensionEngine) this;
                    // These Kotlin null checks throw on a null binder or string before any client
                    // state is touched.
                    Intrinsics.checkNotNullParameter(clientDeathListener, "clientDeathListener");
                    Intrinsics.checkNotNullParameter(version, "version");
                    // The pid is the key into the clients array, so codes 2 and 3 from the same
                    // process find this entry.
                    int callingPid = Binder.getCallingPid();
                    SparseArray sparseArray = extensionEngine.clients;
                    // A second registration from the same process keeps the first death link and
                    // map, and only logs a warning.
                    synchronized (sparseArray) {
                        // The check and the insert happen under one lock, so two registrations
                        // racing from one pid cannot both link.
                        if (sparseArray.get(callingPid) == null) {
                            ExtensionEngineDeathRecipient deathRecipient = new ExtensionEngineDeathRecipient(callingPid, extensionEngine);
                            // Links to the client's binder so that the client's entries are cleaned up
                            // if that process dies.
                            clientDeathListener.linkToDeath(deathRecipient, 0);
                            // Reached only if linkToDeath did not throw, so a client whose binder
                            // is already dead gets no entry. First holds the recipient, and second
                            // holds the request-id map that code 3 fills.
                            sparseArray.put(callingPid, new Pair(deathRecipient, new LongSparseArray()));
                        } else {
                            Log.w(ExtensionEngine.TAG, "App registration already exists " + callingPid);
                        }
                    }
                    reply.writeNoException();
                    // Returning true tells Binder the code was handled and the reply is complete.
                    return true;
                }
                case 2: {
                    // Only the binder is read, and it is not compared with the one linked at
                    // registration; removal goes by pid.
                    IBinder clientDeathListener = data.readStrongBinder();
                    ExtensionEngine extensionEngine = (ExtensionEngine) this;
                    Intrinsics.checkNotNullParameter(clientDeathListener, "clientDeathListener");
                    int callingPid = Binder.getCallingPid();
                    // The check and removeApp run under the same lock, so a registration from this
                    // pid cannot come in between them.
                    synchronized (extensionEngine.clients) {
                        if (extensionEngine.clients.get(callingPid) != null) {
                            extensionEngine.removeApp(callingPid);
                        } else {
                            Log.w(ExtensionEngine.TAG, "App already removed");
                        }
                    }
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    String name = data.readString();
                    String cameraId = data.readString();
                    ExtensionEngine extensionEngine = (ExtensionEngine) this;
                    Intrinsics.checkNotNullParameter(name, "name");
                    Intrinsics.checkNotNullParameter(cameraId, "cameraId");
                    // The context serves the camera service lookup here and the region read for
                    // the beauty extension.
                    Context context = extensionEngine.context;
                    // Every failure path replies with -1 instead of throwing, and callers must
                    // treat -1 as no extension.
                    long invalidId = -1L;
                    try {
                        // Rejects camera ids that are not numeric, because the id is folded into
                        // the request id as a number.
                        Long.parseLong(cameraId);
                    } catch (NumberFormatException unused) {
                        Log.e(ExtensionEngine.TAG, "Unable to get an number from the cameraId: ".concat(cameraId));
                        reply.writeNoException();
                        reply.writeLong(invalidId);
                        return true;
                    }
                    // 32 random bits for the upper part of the request id
                    SecureRandom secureRandom = new SecureRandom();
                    // Four bytes give exactly the 32 bits that fill the upper half of the request
                    // id.
                    byte[] randomBytes = new byte[4];
                    secureRandom.nextBytes(randomBytes);
                    // Builds a big-endian int from the four random bytes. Byte 0 is the top byte
                    // and byte 3 the low byte. Masking with 0xff stops sign extension from filling
                    // the upper bits.
                    int randomValue = (randomBytes[1] & 0xff) << 16 | (randomBytes[0] & 0xff) << 24 | (randomBytes[2] & 0xff) << 8 | randomBytes[3] & 0xff;
                    // Bytes 12 34 56 78 in hex give randomValue 0x12345678. A first byte of 0x80
                    // or more makes it negative, and the sign then lands in bit 63 of the id.
                    int callingPid = Binder.getCallingPid();
                    // EXTENSION_MAP turns the name into the number packed into the low bits, and
                    // an unknown name fails before any camera work.
                    Integer num = (Integer) ExtensionEngine.EXTENSION_MAP.get(name);
                    if (num == null) {
                        Log.w(ExtensionEngine.TAG, "Extension " + name + " not supported");
                        reply.writeNoException();
                        reply.writeLong(invalidId);
                        return true;
                    }
                    // Packs the camera id into bits 16 and up, the 32 random bits into bits 32 to
                    // 63, and the extension number into the low bits. For example, camera "2" with
                    // extension 3 gives 0x20003 before the random part. The random high bits keep
                    // ids from different calls apart, and the ORs overlap if the camera id needs
                    // more than 16 bits or the extension number needs more than 16.
                    long requestId = Long.parseLong(cameraId) << 16 | (long) randomValue << 32 | num.intValue();
                    // If an extension already exists under this id, the same id is returned and no
                    // second instance is created.
                    if (extensionEngine.getExtension(requestId) != null) {
                        // Each call draws new random bits, so this branch is taken only when a new
                        // id happens to equal one already stored.
                        reply.writeNoException();
                        reply.writeLong(requestId);
                        return true;
                    }
                    JSONObject jsonConfig = extensionEngine.jsonConfig;
                    // Every extension is built from this config, so without it the request fails
                    // with -1.
                    if (jsonConfig == null) {
                        Log.e(ExtensionEngine.TAG, "Unable to initialize json config");
                        reply.writeNoException();
                        reply.writeLong(invalidId);
                        return true;
                    }
                    CameraCharacteristics cameraCharacteristics;
                    try {
                        // "camera" is the value of Context.CAMERA_SERVICE.
                        CameraManager cameraManager = (CameraManager) context.getSystemService("camera");
                        // A missing camera service and a camera access error both end in the same
                        // "no characteristics" reply.
                        cameraCharacteristics = cameraManager != null ? cameraManager.getCameraCharacteristics(cameraId) : null;
                    } catch (CameraAccessException e) {
                        Log.e(ExtensionEngine.TAG, "No access to camera characteristics");
                        cameraCharacteristics = null;
                    }
                    if (cameraCharacteristics == null) {
                        Log.e(ExtensionEngine.TAG, "Cannot retrieve camera characteristics");
                        reply.writeNoException();
                        reply.writeLong(invalidId);
                        return true;
                    }
                    // Map the sensor name to its index in the json config
                    JSONArray imagers = (JSONArray) JsonUtils.parse("imagers", jsonConfig, -1);
                    // The sensor reports its name through a vendor key. The imagers array holds
                    // names whose position is the sensor index, so ["a","b"] with sensor "b" gives
                    // index 1.
                    String sensorName = (String) cameraCharacteristics.get(McfCustomKeyHelper.SENSOR_INFO_NAME_KEY);
                    // -1 stands for no match; a sensor that reports no name never matches, and the
                    // request fails below.
                    int sensorIndex = -1;
                    if (imagers != null && sensorName != null) {
                        int length = imagers.length();
                        for (int k = 0; k < length; k++) {
                            if (Intrinsics.areEqual(sensorName, imagers.getString(k))) {
                                sensorIndex = k;
                                break;
                            }
                        }
                    }
                    // The alternate list is an array of name arrays, so [[], ["x","y"]] with
                    // sensor "y" gives index 1. Empty inner arrays are skipped.
                    JSONArray alternateImagerNames = (JSONArray) JsonUtils.parse("alternate-imager-name", jsonConfig, -1);
                    // The alternate names are tried only when the primary imager list gave no
                    // match. Entry k of the alternate list maps to the same sensor index k as the
                    // primary list.
                    if (sensorIndex == -1 && alternateImagerNames != null) {
                        int length = alternateImagerNames.length();
                        for (int k = 0; k < length; k++) {
                            JSONArray names = alternateImagerNames.getJSONArray(k);
                            // Once a match is found, the remaining outer entries are skipped, so
                            // the first matching entry wins.
                            if (names.length() > 0 && sensorIndex == -1) {
                                int namesLength = names.length();
                                for (int n = 0; n < namesLength; n++) {
                                    if (Intrinsics.areEqual(sensorName, names.getString(n))) {
                                        sensorIndex = k;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (sensorIndex == -1) {
                        Log.e(ExtensionEngine.TAG, "Cannot map sensor name to json index");
                        reply.writeNoException();
                        reply.writeLong(invalidId);
                        return true;
                    }
                    // A request only succeeds for a process that registered first through code 1.
                    // Otherwise there is no per-client map to hold the extension.
                    Pair pair;
                    // Only the lookup is locked. Construction below runs without the lock, and the
                    // lock is taken again only for the insert.
                    synchronized (extensionEngine.clients) {
                        pair = (Pair) extensionEngine.clients.get(callingPid);
                    }
                    LongSparseArray second = pair != null ? (LongSparseArray) pair.getSecond() : null;
                    // A process that never registered, or has been removed, gets -1 here even
                    // though everything else checked out.
                    if (second == null) {
                        Log.e(ExtensionEngine.TAG, "No client reference found, unable to initialize");
                        reply.writeNoException();
                        reply.writeLong(invalidId);
                        return true;
                    }
                    // Passed only to the beauty extension, along with the region read through the
                    // context.
                    String stripVariant = Util.stripVariant(Util.getDevice());
                    Object extension;
                    // A name found in EXTENSION_MAP but absent from these cases still fails, in
                    // the default branch.
                    switch (name) {
                        // Falls back to the super portrait extension when super night is not
                        // supported on this sensor.
                        case "supernight": {
                            // The fallback reuses the same sensor index, config and
                            // characteristics, and the caller still gets a single id for the name
                            // supernight.
                            ArcsoftSupernightExtension supernightExtension = new ArcsoftSupernightExtension(sensorIndex, jsonConfig, cameraCharacteristics);
                            extension = supernightExtension;
                            if (!supernightExtension.isSupported()) {
                                extension = new ArcsoftSuperPortraitExtension(sensorIndex, jsonConfig, cameraCharacteristics);
                            }
                            break;
                        }
                        case "beauty":
                            // Beauty and bokeh have no fallback, so the caller learns whether they
                            // work only through code 4.
                            extension = new FotonationBeautyExtension(sensorIndex, extensionEngine.jsonConfig, cameraCharacteristics, McfUtil.getRegion(context), stripVariant);
                            break;
                        // Tries the extensions in a fixed order: Morpho HDR, then the Morpho
                        // refiner, then Arcsoft HDR. The last one is kept even if it is not
                        // supported either, and code 4 reports that.
                        case "hdr": {
                            // Each candidate is fully constructed before isSupported is asked, so
                            // an unsupported one is built and then dropped.
                            MorphoHdrExtension morphoHdrExtension = new MorphoHdrExtension(sensorIndex, jsonConfig, cameraCharacteristics);
                            extension = morphoHdrExtension;
                            if (!morphoHdrExtension.isSupported()) {
                                MorphoRefinerExtension morphoRefinerExtension = new MorphoRefinerExtension(sensorIndex, jsonConfig, cameraCharacteristics);
                                extension = morphoRefinerExtension;
                                if (!morphoRefinerExtension.isSupported()) {
                                    extension = new ArcsoftHdrExtension(sensorIndex, jsonConfig, cameraCharacteristics);
                                }
                            }
                            break;
                        }
                        case "bokeh":
                            extension = new ArcsoftSFBokehExtension(sensorIndex, jsonConfig, cameraCharacteristics);
                            break;
                        default:
                            Log.e(ExtensionEngine.TAG, "Extension " + name + " not implemented");
                            reply.writeNoException();
                            reply.writeLong(invalidId);
                            return true;
                    }
                    // The extension is stored in the calling process's map, so code 2 or a client
                    // death drops it together with the client.
                    synchronized (extensionEngine.clients) {
                        // LongSparseArray.put replaces any value already stored under this id.
                        second.put(requestId, extension);
                    }
                    reply.writeNoException();
                    reply.writeLong(requestId);
                    return true;
                }
                case 4: {
                    long readLong = data.readLong();
                    ExtensionEngine extensionEngine = (ExtensionEngine) this;
                    // Short-circuits the invalid id that code 3 returns on failure.
                    if (readLong == -1) {
                        reply.writeNoException();
                        reply.writeInt(0);
                        return true;
                    }
                    // An unknown id also answers 0, so a caller cannot tell a missing extension
                    // from an unsupported one.
                    Extension extension = extensionEngine.getExtension(readLong);
                    if (extension == null) {
                        reply.writeNoException();
                        reply.writeInt(0);
                        return true;
                    }
                    boolean isSupported = extension.isSupported();
                    reply.writeNoException();
                    reply.writeInt(isSupported ? 1 : 0);
                    return true;
                }
                case 5: {
                    // Starts as null, so an unknown id replies with a null string that the client
                    // reads back as null.
                    String extensionConfig = null;
                    Extension extension = ((ExtensionEngine) this).getExtension(data.readLong());
                    if (extension != null) {
                        extensionConfig = extension.getExtensionConfig();
                    }
                    reply.writeNoException();
                    reply.writeString(extensionConfig);
                    return true;
                }
                case 6: {
                    long readLong = data.readLong();
                    // The int is handed to initialize unchanged, and code 7 passes the same kind
                    // of value to deinitialize.
                    int readInt = data.readInt();
                    Extension extension = ((ExtensionEngine) this).getExtension(readLong);
                    // Reports failure both when the id is unknown and when the extension declines
                    // to initialize.
                    boolean z = extension != null && extension.initialize(readInt);
                    // The log shows only the request id, so an unknown id and a refused initialize
                    // look the same.
                    if (!z) {
                        Log.e(ExtensionEngine.TAG, "Extension " + readLong + " failed to initialize");
                    }
                    reply.writeNoException();
                    reply.writeInt(z ? 1 : 0);
                    return true;
                }
                case 7: {
                    long readLong = data.readLong();
                    int readInt = data.readInt();
                    Extension extension = ((ExtensionEngine) this).getExtension(readLong);
                    // An unknown id is skipped without a log, unlike in code 6.
                    if (extension != null) {
                        extension.deinitialize(readInt);
                    }
                    reply.writeNoException();
                    // Always answers success, even when the id matches no extension.
                    reply.writeInt(1);
                    return true;
                }
                case 8: {
                    long readLong = data.readLong();
                    Parcelable.Creator<Surface> creator = Surface.CREATOR;
                    // A leading 0 marks a null surface, which the following null check then
                    // rejects.
                    Surface surface = data.readInt() != 0 ? creator.createFromParcel(data) : null;
                    // The trailing int follows the surface's own parcel data, so it has to be read
                    // after createFromParcel.
                    int readInt = data.readInt();
                    ExtensionEngine extensionEngine = (ExtensionEngine) this;
                    Intrinsics.checkNotNullParameter(surface, "surface");
                    Extension extension = extensionEngine.getExtension(readLong);
                    // An unknown id and an extension that returns null both end in the lone 0
                    // below.
                    Parcelable streamConfig = extension != null ? extension.configureStream(surface, readInt) : null;
                    reply.writeNoException();
                    // A 1 followed by the parcelable, or a lone 0, is the same presence marker the
                    // surface arrived with.
                    if (streamConfig != null) {
                        reply.writeInt(1);
                        // The flag value 1 is PARCELABLE_WRITE_RETURN_VALUE, because the object is
                        // being written as a return value.
                        streamConfig.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case 9: {
                    long readLong = data.readLong();
                    String inputResult = data.readString();
                    // Wire order is id, string, int, matching the order in which the client writes
                    // them.
                    int readInt = data.readInt();
                    ExtensionEngine extensionEngine = (ExtensionEngine) this;
                    Intrinsics.checkNotNullParameter(inputResult, "inputResult");
                    Extension extension = extensionEngine.getExtension(readLong);
                    // buildRequest takes the int first and the string second, the reverse of the
                    // wire order, and an unknown id replies with a null string.
                    String buildRequest = extension != null ? extension.buildRequest(readInt, inputResult) : null;
                    reply.writeNoException();
                    reply.writeString(buildRequest);
                    return true;
                }
                case 10: {
                    long readLong = data.readLong();
                    String results = data.readString();
                    int readInt = data.readInt();
                    ExtensionEngine extensionEngine = (ExtensionEngine) this;
                    Intrinsics.checkNotNullParameter(results, "results");
                    Extension extension = extensionEngine.getExtension(readLong);
                    // processStream takes the int first, as in code 9, and an unknown id answers
                    // 0, the same as a processing failure.
                    boolean processStream = extension != null && extension.processStream(readInt, results);
                    reply.writeNoException();
                    reply.writeInt(processStream ? 1 : 0);
                    return true;
                }
                // This is the interface-descriptor query, so the reply carries no exception
                // header.
                case 1598968902:
                    reply.writeString("com.motorola.camera.camerax_extensions.IExtensionEngine");
                    return true;
                default:
                    // Unhandled codes go to Binder.onTransact, which answers the system's own
                    // transactions and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        } catch (Throwable th) {
            // The throw never runs, because sneakyThrow throws first; it only lets the catch block
            // end without a return value.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original Throwable is thrown as is, with its type
        // and stack trace.
        throw (T) thrown;
    }
}
}
