/*
 * Builds and reads the JSON payload of an image processing job. createMsg and parseMsg are
 * counterparts that share Json.Default and the generated Params serializer.
 */
package com.motorola.camera.background.common.msg;

import com.motorola.camera.background.common.Priority;

import kotlinx.serialization.json.Json;

/**
 * Message of type PROCESS_JOB_IMAGE. Its payload is the JSON form of
 * MsgProcessJobImage$Companion$Params: the app context, the algorithm context and a priority.
 */
public final class MsgProcessJobImage extends MsgBase {

    public MsgProcessJobImage() {
        super(MsgType.PROCESS_JOB_IMAGE);
    }

    /**
     * Payload for an image job: both contexts as given, at the default priority.
     */
    public static String createMsg(String appContext, String algContext) {
        // The priority is always DEFAULT; callers of createMsg cannot choose another.
        MsgProcessJobImage$Companion$Params params =
                new MsgProcessJobImage$Companion$Params(appContext, algContext, Priority.DEFAULT);
        return Json.Default.encodeToString(MsgProcessJobImage$Companion$Params.Companion.serializer(), params);
    }

    /**
     * Reads a payload made by createMsg. Malformed JSON or a missing field throws.
     */
    public static MsgProcessJobImage$Companion$Params parseMsg(String msg) {
        // Json.Default does not ignore unknown keys, so a payload with extra fields also throws.
        return (MsgProcessJobImage$Companion$Params) Json.Default.decodeFromString(
                MsgProcessJobImage$Companion$Params.Companion.serializer(), msg);
    }
}
