package com.motorola.camera.mcf;

import android.util.Log;

/**
 * Specifies the valid callback types.
 */
public enum McfCallback$CallbackType {
    /**
     * UNDEFINED must keep value 0 and stay first, because the toString mapping below treats 0 as
     * UNDEFINED.
     */
    UNDEFINED(0), // WARNING: this must always be the first value (zero)
    BEST_SHOT_VIDEO_TRIGGER(1),
    REAL_TIME_DEPTH_STATUS(2),
    MODEL_RESULTS(3),
    MODEL_LOAD_COMPLETE(4),
    AUTO_CAPTURE(5),
    AI_SCENE(6),
    ARCSOFT_DRSD(7),
    MOT_DRSDV2(8),
    BST_DRSD(9),
    JG_DRSD(10),
    MOT_NV_DETECT(11),
    AS_BANDING_DETECT(12),

    /**
     * The gap after 12 is intentional in the numbering. toString must gain a case for each new
     * value, or that value prints as UNDEFINED.
     */
    FF_PROCESS_TIME_ESTIMATE(101);

    public final int value;
    McfCallback$CallbackType(int newValue) {
        value = newValue;
    }

    public static McfCallback$CallbackType toEnum (String key) {
        McfCallback$CallbackType type;

        // Matching is exact and case-sensitive. A null key throws NullPointerException from the
        // string switch instead of mapping to UNDEFINED.
        switch (key) {
            case "BEST_SHOT_VIDEO_TRIGGER":
                type = BEST_SHOT_VIDEO_TRIGGER;
                break;

            case "REAL_TIME_DEPTH_STATUS":
                type = REAL_TIME_DEPTH_STATUS;
                break;

            case "MODEL_RESULTS":
                type = MODEL_RESULTS;
                break;

            case "MODEL_LOAD_COMPLETE":
                type = MODEL_LOAD_COMPLETE;
                break;

            case "AUTO_CAPTURE":
                type = AUTO_CAPTURE;
                break;

            case "AI_SCENE":
                type = AI_SCENE;
                break;

            case "ARCSOFT_DRSD":
                type = ARCSOFT_DRSD;
                break;

            case "MOT_DRSDV2":
                type = MOT_DRSDV2;
                break;

            case "BST_DRSD":
                type = BST_DRSD;
                break;

            case "JG_DRSD":
                type = JG_DRSD;
                break;

            case "MOT_NV_DETECT":
                type = MOT_NV_DETECT;
                break;

            case "AS_BANDING_DETECT":
                type = AS_BANDING_DETECT;
                break;

            case "FF_PROCESS_TIME_ESTIMATE":
                type = FF_PROCESS_TIME_ESTIMATE;
                break;

            case "UNDEFINED":
                type = UNDEFINED;
                break;

            default:
                Log.e(McfCallback.TAG, "Unknown CallbackType string: " + key);
                type = UNDEFINED;
                break;
        }
        return type;
    }

    @Override
    public String toString() {
        McfCallback$CallbackType type;

        // This maps the numeric value back to a constant, so the printed name follows the number
        // given to the constructor, not name().
        switch (value) {
            case 0:
                type = UNDEFINED;
                break;

            case 1:
                type = BEST_SHOT_VIDEO_TRIGGER;
                break;

            case 2:
                type = REAL_TIME_DEPTH_STATUS;
                break;

            case 3:
                type = MODEL_RESULTS;
                break;

            case 4:
                type = MODEL_LOAD_COMPLETE;
                break;

            case 5:
                type = AUTO_CAPTURE;
                break;

            case 6:
                type = AI_SCENE;
                break;

            case 7:
                type = ARCSOFT_DRSD;
                break;

            case 8:
                type = MOT_DRSDV2;
                break;

            case 9:
                type = BST_DRSD;
                break;

            case 10:
                type = JG_DRSD;
                break;

            case 11:
                type = MOT_NV_DETECT;
                break;

            case 12:
                type = AS_BANDING_DETECT;
                break;

            case 101:
                type = FF_PROCESS_TIME_ESTIMATE;
                break;

            default:
                Log.e(McfCallback.TAG, "Unknown CallbackType value: " + value);
                type = UNDEFINED;
                break;
        }

        switch (type) {
            case BEST_SHOT_VIDEO_TRIGGER:
                return "BEST_SHOT_VIDEO_TRIGGER";

            case REAL_TIME_DEPTH_STATUS:
                return "REAL_TIME_DEPTH_STATUS";

            case MODEL_RESULTS:
                return "MODEL_RESULTS";

            case MODEL_LOAD_COMPLETE:
                return "MODEL_LOAD_COMPLETE";

            case AUTO_CAPTURE:
                return "AUTO_CAPTURE";

            case AI_SCENE:
                return "AI_SCENE";

            case ARCSOFT_DRSD:
                return "ARCSOFT_DRSD";

            case MOT_DRSDV2:
                return "MOT_DRSDV2";

            case BST_DRSD:
                return "BST_DRSD";

            case JG_DRSD:
                return "JG_DRSD";

            case MOT_NV_DETECT:
                return "MOT_NV_DETECT";

            case AS_BANDING_DETECT:
                return "AS_BANDING_DETECT";

            case FF_PROCESS_TIME_ESTIMATE:
                return "FF_PROCESS_TIME_ESTIMATE";

            case UNDEFINED:
                return "UNDEFINED";

            // This is not reachable while every constant has a case above, and it returns an empty
            // string.
            default:
                Log.e(McfCallback.TAG, "Unknown CallbackType enum: " + super.toString());
                return "";
        }
    }
}
