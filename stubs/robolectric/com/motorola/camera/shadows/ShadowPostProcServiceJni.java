package com.motorola.camera.shadows;

import com.motorola.camera.background.common.JobId;
import com.motorola.camera.background.coprocessor.postproc.PostProcServiceJni;
import com.motorola.camera.background.common.ReturnCode;
import com.motorola.camera.shared.PostProcTransferData;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the background post-processing engine libbg-postproc-jni (not in the tree; the phone's image holds it):
 * a Robolectric shadow of the natives of com.motorola.camera.background.coprocessor.postproc.PostProcServiceJni
 * (package instrumented in robolectric.properties). Set-up, settings and lifecycle calls succeed; a job is processed at
 * once and hands its input back unchanged: the engine reports it complete (OK) with its job description as the result.
 */
@Implements(className = "com.motorola.camera.background.coprocessor.postproc.PostProcServiceJni", isInAndroidSdk = false)
public class ShadowPostProcServiceJni {
    @RealObject private PostProcServiceJni realJni;

    @Implementation
    protected int initialize(String product, byte[] staticConfig) {
        return ReturnCode.OK.ordinal();
    }

    @Implementation
    protected void setFilesDir(String filesDir) {}

    @Implementation
    protected void setCacheDir(String cacheDir) {}

    @Implementation
    protected void setMlModelsList(String mlModelsJson) {}

    @Implementation
    protected int processJob(JobId jobId, String jobDescription, PostProcTransferData transferData) {
        realJni.processJobComplete(jobId, ReturnCode.OK, jobDescription);
        return ReturnCode.OK.getReturnCode();
    }

    @Implementation
    protected int processJobCancel(JobId jobId) {
        return ReturnCode.OK.getReturnCode();
    }

    @Implementation
    protected int deinitialize() {
        return ReturnCode.OK.ordinal();
    }

    @Implementation
    protected int setDebugDumpFlags(int mask0, int mask1, int mask2, int mask3) {
        return ReturnCode.OK.getReturnCode();
    }

    @Implementation
    protected int setLogADFlag(String logAD) {
        return ReturnCode.OK.getReturnCode();
    }

    @Implementation
    protected int setLogDDFlag(int logDD) {
        return ReturnCode.OK.getReturnCode();
    }
}
