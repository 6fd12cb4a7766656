/*
 * Converts a captured image media object to and from pretty-printed JSON. Each call builds its own
 * Gson with ImageCaptureRecordTypeAdapterFactory registered, so that factory's short field names
 * and nested adapters decide the JSON layout. The two methods share no state and may be called in
 * any order.
 */
package com.motorola.camera.utility;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;

public abstract class GsonUtility
{
    public static CapturedImageMediaData convertFromJson(String capturedMediaDataJson)
    {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();

        // Type adaptors registration.
        ImageCaptureRecordTypeAdapterFactory factory = new ImageCaptureRecordTypeAdapterFactory();
        gsonBuilder.registerTypeAdapterFactory(factory);

        Gson gson = gsonBuilder.create();

        CapturedImageMediaData mediaData = null;
        try
        {
            long start = System.nanoTime();
            // Gson wraps the IOExceptions thrown by the factory's adapters, such as an unknown
            // field name or a missing capture record, in JsonSyntaxException, so those cases end
            // in the catch below and the method returns null.
            mediaData = gson.fromJson(capturedMediaDataJson, CapturedImageMediaData.class);
            long end = System.nanoTime();
            long mediaRecord = (end - start) / 1000000;
        }
        catch (JsonSyntaxException e)
        {
            Log.e("GsonUtility", "failed while converting json to media record. Error : ", e);
        }
        return mediaData;
    }

    public static String convertToJson(CapturedImageMediaData data)
    {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();

        // Type adaptors registration.
        ImageCaptureRecordTypeAdapterFactory factory = new ImageCaptureRecordTypeAdapterFactory();
        gsonBuilder.registerTypeAdapterFactory(factory);

        Gson gson = gsonBuilder.create();
        return gson.toJson(data, CapturedImageMediaData.class);
    }
}
