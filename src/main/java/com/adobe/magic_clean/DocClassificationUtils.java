/*
 * Defines the document classes, the error codes and the input and output holders for a document
 * classifier, along with size constants for the network input. An output's prediction array is
 * looked up by the enum ordinal of a class. The no-arg constructor, and the full one when given a
 * null array, create a zeroed array of kNumberOfClasses entries.
 */
package com.adobe.magic_clean;

import android.graphics.Bitmap;

import java.util.Arrays;

public class DocClassificationUtils {
    public enum DocClassification {
        kDocClassificationBook,
        kDocClassificationBusinessCard,
        kDocClassificationForm,
        kDocClassificationID,
        kDocClassificationOther,
        kDocClassificationReceipt,
        kDocClassificationWhiteBoard,
        kDocClassificationEnd
    };

    public enum DocClassificationErrCode {
        kDocClassificationErrCodeSuccess,
        kDocClassificationErrCodeFailure
    };

    public static class DocClassificationOutput {
        public DocClassification mDocClassification;
        public DocClassificationErrCode mError;
        public float[] mPredictionsArray;       // Per-class prediction values, indexed by DocClassification ordinal

        public DocClassificationOutput() {
            mDocClassification = DocClassification.kDocClassificationOther;
            mError = DocClassificationErrCode.kDocClassificationErrCodeSuccess;
            // kNumberOfClasses (7) matches the seven enum entries before kDocClassificationEnd.
            mPredictionsArray = new float[kNumberOfClasses] ;
            Arrays.fill(mPredictionsArray, 0.0f);
        }

        public DocClassificationOutput(DocClassification docClassification, DocClassificationErrCode error, float[] predictionsArray) {
            // Null arguments fall back to Other and Success instead of being stored as null.
            mDocClassification = (docClassification != null)? docClassification : DocClassification.kDocClassificationOther;
            mError =  (error != null)?error : DocClassificationErrCode.kDocClassificationErrCodeSuccess;

            if (predictionsArray == null) {
                mPredictionsArray = new float[kNumberOfClasses] ;
                Arrays.fill(mPredictionsArray, 0.0f);
            } else {
                mPredictionsArray = new float[predictionsArray.length];
                // The clone keeps the caller's array length and is separate from it, so later
                // edits by the caller do not change this output.
                mPredictionsArray = predictionsArray.clone();
            }
        }
        // Retrieve the probability value for a particular class
        public float getClassProbability(DocClassification classValue) {
            // For example, kDocClassificationForm has ordinal 2 and reads mPredictionsArray[2].
            return mPredictionsArray[classValue.ordinal()];
        }

        // Retrieve the Primary class probability value
        public float getPrimaryClassProbability() {
            return getClassProbability(mDocClassification);
        }
    };

    public static class DocClassificationInput {
        public Bitmap mInputBitmap;
        /**
         * Boxed Boolean; the second constructor stores whatever it is given, including null.
         */
        public Boolean  mEnableBetaFeatures;

        public DocClassificationInput(Bitmap inputBitmap) {
            mInputBitmap = inputBitmap;
            mEnableBetaFeatures = false;
        }
        public DocClassificationInput(Bitmap inputBitmap, Boolean enableBetaFeatures) {
            mInputBitmap = inputBitmap;
            mEnableBetaFeatures = enableBetaFeatures;
        }
    };

    // Document Classification parameters
    public static int kImageDimensionsForDocClassificationNN = 224;                                                           // Width and Height of the input to the network.
    /**
     * Evaluated once at class initialization as 224 * 224 = 50176; because the fields are
     * non-final, a later change to the dimension does not update this value.
     */
    public static int kMinInputImageSizeForDocClassificationNN = kImageDimensionsForDocClassificationNN * kImageDimensionsForDocClassificationNN;   // Minimum size of thumbnail image to be used.
    public static int kNumberOfClasses = 7;                                                                // 7 classes at present. If more classes added, need to change this variable
    public static int kHalfDownsampleImageDimensionsForDocClassificationNN = 1344;                         // 6 times kImageDimensionsForDocClassificationNN

}
