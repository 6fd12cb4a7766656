/*
 * Sends a photo to an external content provider for auto enhancement and reports whether that
 * service is supported. applyEnhance writes the input to a temp file and exposes it, along with an
 * output temp file, through PhotosProvider's access map. It then calls the provider's applyEnhance
 * method on a background future and waits up to 20 seconds. The support query is started once and
 * cached as a future in the singleton held by LazyLoader, and isSupported blocks on that future.
 * Per-instance bookkeeping tracks the sequence ids being processed and closes the provider client
 * when the last one is removed.
 */
package com.motorola.camera.provider.photos

import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import com.motorola.camera.CameraApp
import com.motorola.camera.Util
import com.motorola.camera.saving.FileName
import com.motorola.camera.storage.StorageUtils
import com.motorola.camera3.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.HashSet
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.function.Supplier

/**
 * Utility functions to get information about auto-enhance support
 */
class AutoEnhanceManager {

    companion object {
        private const val TAG = "AutoEnhanceManager"
        /**
         * Read from app resources when the companion is first initialized, so CameraApp.sInstance
         * must already be set by then.
         */
        @JvmField
        val BG_PROCESSING_LIMIT = CameraApp.sInstance.getResources().getInteger(R.integer.auto_enhance_bg_processing_limit)
        /**
         * Holds enhance futures that outlived the 20 second wait; each one removes itself after
         * its cleanup callback runs.
         */
        @JvmField
        val mWaitingCompletionSet = HashSet<Future<*>>()

        @JvmStatic
        fun applyEnhance(photosProviderCaller: PhotosProviderCaller, file: FileName,
                         inputBuffer: ByteBuffer): ByteBuffer? {

            // Declared outside the try so the finally block can clean up whatever was created
            // before a failure; the authority values are the temp file names used as access-map
            // keys.
            var inputTempFile: File? = null
            var outputTempFile: File? = null
            var inputFileTempAuthority: String? = null
            var outputFileTempAuthority: String? = null

            // Stays null if setup fails before the request starts, which lets the finally block
            // clean up at once.
            var enhanceFuture: CompletableFuture<Uri?>? = null

            try {
                //get tmp files
                val inputFile = StorageUtils.createTemporaryFile(file)
                inputTempFile = inputFile
                val inputName = inputFile.name
                inputFileTempAuthority = inputName
                // array() writes the whole backing array, ignoring position and limit, so
                // inputBuffer must be array-backed.
                FileOutputStream(inputFile).use { outputStream ->
                    outputStream.write(inputBuffer.array())
                }
                // Registered under its file name; the same name is later passed to revokeAccess to
                // remove it.
                PhotosProvider.sAccessMap.put(inputName, PhotosProvider.FileHolder(inputFile, false))

                val inputFileUri = PhotosProvider.getFileUri(inputName)

                val outputFile = StorageUtils.createTemporaryFile(FileName(file).suffix("_ENHANCED"))
                outputTempFile = outputFile
                val outputName = outputFile.name
                outputFileTempAuthority = outputName
                PhotosProvider.sAccessMap.put(outputName, PhotosProvider.FileHolder(outputFile, true))

                val outputFileUri = PhotosProvider.getFileUri(outputName)

                val enhanceStartTime = SystemClock.uptimeMillis()
                // The provider call runs on the common pool; a null bundle from the provider
                // completes the future with null, which the caller treats as failure.
                val getImageFuture = CompletableFuture.supplyAsync<Uri?> {
                    val inputPath = inputFileUri.path
                    val bundle = Bundle()
                    bundle.putString("partner_authority", photosProviderCaller.context.getString(R.string.provider_authority))
                    bundle.putString("file_name", inputPath)
                    bundle.putParcelable("output_uri", outputFileUri)
                    if (photosProviderCaller.callProviderMethod("applyEnhance", bundle) == null) {
                        Log.e("PhotosProviderCaller", "Bundle returned from PartnerContentProvider was null, enhance failed")
                        return@supplyAsync null
                    }
                    return@supplyAsync outputFileUri
                }
                enhanceFuture = getImageFuture
                var fileUri: Uri? = null
                try {
                    // On timeout or interrupt the temp files are not deleted here; that is left to
                    // a callback that runs when the request completes, since the request may still
                    // be using them.
                    fileUri = getImageFuture.get(20000, TimeUnit.MILLISECONDS)
                } catch (e: TimeoutException) {
                    Log.i(TAG, "Aborting due to timeout")
                    mWaitingCompletionSet.add(getImageFuture)
                    getImageFuture.thenRun {
                        PhotosProvider.revokeAccess(outputName)
                        StorageUtils.deleteTemporaryFile(outputFile)
                        PhotosProvider.revokeAccess(inputName)
                        StorageUtils.deleteTemporaryFile(inputFile)
                        mWaitingCompletionSet.remove(getImageFuture)
                    }
                } catch (e: InterruptedException) {
                    Log.i(TAG, "Aborting due to timeout")
                    mWaitingCompletionSet.add(getImageFuture)
                    getImageFuture.thenRun {
                        PhotosProvider.revokeAccess(outputName)
                        StorageUtils.deleteTemporaryFile(outputFile)
                        PhotosProvider.revokeAccess(inputName)
                        StorageUtils.deleteTemporaryFile(inputFile)
                        mWaitingCompletionSet.remove(getImageFuture)
                    }
                }

                // The output file is read only when the provider returned a non-null bundle; every
                // other path falls through to the null return.
                if (fileUri != null) {
                    return Util.readFile(outputFile)
                }
            } catch (e: IOException) {
                Log.w(TAG, "Failed to Auto Enhance the image with error: ", e)
            } catch (e: ExecutionException) {
                Log.w(TAG, "Failed to Auto Enhance the image with error: ", e)
            } finally {
                // a still running request cleans up its temp files when it completes
                if (enhanceFuture == null || enhanceFuture.isDone()) {
                    //revoke access and delete the temp files
                    PhotosProvider.revokeAccess(outputFileTempAuthority)
                    StorageUtils.deleteTemporaryFile(outputTempFile)

                    PhotosProvider.revokeAccess(inputFileTempAuthority)
                    StorageUtils.deleteTemporaryFile(inputTempFile)
                }
            }
            // Reached on timeout, interrupt, a null provider result or any caught exception.
            Log.w(TAG, "Failed to Auto Enhance the image")
            return null
        }

        @JvmStatic
        fun checkSupported() {
            // The class monitor stops two callers from both starting a query; the future is
            // created once and reused by every later call.
            synchronized(AutoEnhanceManager::class.java) {
                val manager = LazyLoader.INSTANCE
                if (manager.isSupported == null) {
                    manager.isSupported = CompletableFuture.supplyAsync(Supplier {
                        PhotosProviderCaller.instance.isSupported()
                    })
                }
            }
        }

        @JvmStatic
        fun isSupported(): Boolean {
            // checkSupported takes the same reentrant monitor, so the !! below always finds a
            // future; because the lock is held while get blocks, other callers wait for the first
            // answer.
            synchronized(AutoEnhanceManager::class.java) {
                checkSupported()
                return try {
                    // A failed query counts as unsupported; the failed future stays cached, so
                    // every later call also returns false.
                    LazyLoader.INSTANCE.isSupported!!.get()
                } catch (e: ExecutionException) {
                    Log.w(TAG, "Exception check if isSupported, assuming false", e)
                    return false
                } catch (e: InterruptedException) {
                    Log.w(TAG, "Exception check if isSupported, assuming false", e)
                    return false
                }
            }
        }
    }

    /**
     * Sequence ids still being enhanced; this set's monitor guards both the set and the client
     * close below.
     */
    @JvmField
    val mSeqIdProcessingSet = HashSet<Int>()

    /**
     * Cached support query, set once by checkSupported and guarded by the AutoEnhanceManager class
     * monitor.
     */
    @JvmField
    var isSupported: CompletableFuture<Boolean>? = null

    @JvmField
    var mPhotosProviderCaller: PhotosProviderCaller? = null

    /**
     * Removing an absent id still closes the client if the set is empty; the caller's monitor is
     * taken inside the set's monitor.
     */
    fun removeFromProcessingList(seqId: Int) {
        synchronized(mSeqIdProcessingSet) {
            mSeqIdProcessingSet.remove(seqId)
            if (mSeqIdProcessingSet.isEmpty()) {
                // close the provider connection once nothing is being processed
                val photosProviderCaller = mPhotosProviderCaller
                if (photosProviderCaller != null) {
                    synchronized(photosProviderCaller) {
                        val client = photosProviderCaller.client
                        if (client != null) {
                            client.closeClient()
                        }
                    }
                }
            }
        }
    }

    /**
     * INSTANCE is created when LazyLoader is first accessed, which the JVM does once, under its
     * class-initialization lock.
     */
    abstract class LazyLoader {
        companion object {
            @JvmField
            val INSTANCE = AutoEnhanceManager()
        }
    }
}
