/*
 * Turns a camera2 CaptureResult into a flat byte array. It reaches the metadata object held inside
 * the result by reflection, either by invoking a copy method or, failing that, by reading a field.
 * It serializes that object through its Parcelable writeToParcel and reads the metadata bytes from
 * the file descriptor carried in the parcel. The returned bytes start with two little-endian
 * 32-bit integers built by getByte. The static initializer loads the native library.
 */
package com.arcsoft.imageengine.metadata;

import android.hardware.camera2.CaptureResult;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ArcSoft Metadata Engine
 *
 */

public abstract class ArcSoftMetadataEngine
{
    /**
     * Get metadata buffer
     * 
     * @param frameResult  Capture result from camera interface
     * @return Metadata byte[]
     */
    
	public static byte[] GetArcSoftMetadataBuffer(Object frameResult) throws IOException, IllegalAccessException, InvocationTargetException
	{
        // The cast throws ClassCastException when the argument is not a CaptureResult.
        CaptureResult capture_result = (CaptureResult)frameResult;
        Class _CaptureResult = CaptureResult.class;
        Log.d("ARC_OFFLINE_PP_ArcsoftMetadataEngine", "CaptureResult class name" + _CaptureResult.getName());

        //get camera metadata by reflection       
        Object _cameraMetadata = null;
        boolean _methodFound = false;
        // Only methods declared directly on CaptureResult are scanned, not inherited ones.
        Method[] methodArray = _CaptureResult.getDeclaredMethods();
        Log.d("ARC_OFFLINE_PP_ArcsoftMetadataEngine","method count = " + methodArray.length);
        for(Method method:methodArray)
        {
             Log.d("ARC_OFFLINE_PP_ArcsoftMetadataEngine","method = " + method.getName());
             if(method.getName() == "getNativeCopy")
             {
                  Log.d("ARC_OFFLINE_PP_ArcsoftMetadataEngine","getNativeCopy function name" + method.getName());
                  method.setAccessible(true);
                  // The invoked method takes no arguments, so the call passes only the receiver.
                  _cameraMetadata = (Object)method.invoke(capture_result); 
                  _methodFound = true;
                  break;
             }
        }
        // fall back to the field when no copy method exists
        if(!_methodFound)
        {
             Field[] FeildArray = _CaptureResult.getDeclaredFields();
             Log.d("ARC_OFFLINE_PP_ArcsoftMetadataEngine","field count = " + FeildArray.length);
             for(Field field:FeildArray)
             {
                  Log.d("ARC_OFFLINE_PP_ArcsoftMetadataEngine","field = " + field.getName());
                  if(field.getName() == "mResults")
                  {
                       Log.d("ARC_OFFLINE_PP_ArcsoftMetadataEngine","mResults name" + field.getName());
                       field.setAccessible(true);
                       _cameraMetadata = (Object)field.get(capture_result);
                       break;
                  }
             }
        }
        
        // If neither the method lookup nor the field lookup assigned _cameraMetadata, getClass
        // throws NullPointerException here.
        Class _cameraMetadataNative = _cameraMetadata.getClass();       	    
        Log.d("ARC_OFFLINE_PP_ArcsoftMetadataEngine",  "CameraMetadataNative type name " + _cameraMetadataNative.getName());        
        Log.d("ARC_OFFLINE_PP_ArcsoftMetadataEngine",  "super type name " + _cameraMetadataNative.getSuperclass().getName());
        Class<?>[]  parcelable_interfaces = _cameraMetadataNative.getInterfaces();
        Log.e("ARC_OFFLINE_PP_ArcsoftMetadataEngine",  "interface type name " + parcelable_interfaces.length);
        Class _foundCls = null;
        for(Class _cls :parcelable_interfaces)
        {
            Log.d("ARC_OFFLINE_PP_ArcsoftMetadataEngine",  "CameraMetadataNative interface name " + _cls.getName());
            if (_cls.getName().matches("android.os.Parcelable"))
            {
                Log.e("ARC_OFFLINE_PP_ArcsoftMetadataEngine", "found android.os.Parcelable!!! " + _cls);            
                Log.e("ARC_OFFLINE_PP_ArcsoftMetadataEngine", "found android.os.Parcelable!!! " + _cls);
                _foundCls = _cls;
                break;
            }
        }
        Log.e("ARC_OFFLINE_PP_ArcsoftMetadataEngine", "found android.os.Parcelable!!! " + _foundCls);            

        // This cast decides whether serialization can proceed; a non-Parcelable object throws
        // ClassCastException.
        Parcelable parcelable = (Parcelable)_cameraMetadata;

        //writeToParcel
        Parcel parcel = Parcel.obtain();
        // The flags that describeContents returns are passed straight to writeToParcel.
        int flags = parcelable.describeContents();
        Log.d("ARC_OFFLINE_PP_ArcsoftMetadataEngine", "####Parcel flags = " + flags);
        parcelable.writeToParcel(parcel, flags);
        Log.d("ARC_OFFLINE_PP_ArcsoftMetadataEngine", "####Parcel size = " + parcel.dataSize());
        // Rewinds so the first two ints can be logged, then rewinds again at the next reset so the
        // real reads below start from offset zero.
        parcel.setDataPosition(0);
        int first = parcel.readInt();
        Log.d("ARC_OFFLINE_PP_ArcsoftMetadataEngine", "metadata size[0] = " + first);
        int second = parcel.readInt();
        Log.d("ARC_OFFLINE_PP_ArcsoftMetadataEngine", "metadata size[1] = " + second);
        parcel.setDataPosition(0);

        // The parcel is read in this order: an int holding the metadata byte size, a second int, a
        // file descriptor whose stream holds the metadata bytes, then an int kept as extLength.
        int metadataNativeSize = parcel.readInt();
        int step = parcel.readInt();
        // A negative size read from the parcel makes this allocation throw
        // NegativeArraySizeException.
        byte[] bufferTmp = new byte[metadataNativeSize];
        ParcelFileDescriptor parcelFileDescriptor = parcel.readFileDescriptor();
        FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
        FileInputStream fileInputStream = new FileInputStream(fd);
        fileInputStream.read(bufferTmp, 0, metadataNativeSize);
        fileInputStream.close();

        int extLength = parcel.readInt();
        // The 8 extra bytes hold the two 4-byte header integers that come before the copied data.
        byte[] buffer = new byte[metadataNativeSize + 8];

        // Layout is bytes 0 to 3 for the size, bytes 4 to 7 for extLength, then the data; a size
        // of 300 gives the header bytes 0x2C 0x01 0x00 0x00.
        System.arraycopy(getByte(metadataNativeSize), 0, buffer, 0, 4);
        System.arraycopy(getByte(extLength), 0, buffer, 4, 4);
        System.arraycopy(bufferTmp, 0, buffer , 8, metadataNativeSize);
        return buffer;
	}

    /**
     * Splits an int into 4 bytes, least significant first; 0x12345678 gives {0x78, 0x56, 0x34,
     * 0x12}, and -1 gives four 0xFF bytes.
     */
    public static byte[] getByte(final int _integer)  
    {  
        int number = _integer;  

        byte[] abyte = new byte[4];
        abyte[3] = (byte) (0xff & (number >> 24));
        abyte[2] = (byte) (0xff & (number >> 16));
        abyte[1] = (byte) (0xff & (number >> 8));
        abyte[0] = (byte) (0xff & number);
        return abyte;
    }  
	
	static 
	{
		// Runs once, when the class is first initialized, so the native library is loaded before
		// any method here is used.
		System.loadLibrary("jni_arcsoft_metadata_engine");
	}
}
