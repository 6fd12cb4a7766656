/*
 * Loads a JPEG off the UI thread and fills a DocJpegHolder for the editor. In legacy mode
 * doInBackground reads the file bytes and prefers an image embedded in their XMP data. It then
 * decodes the chosen bytes once to learn their size, and reads EXIF orientation, maker-note corner
 * points and a filter mode. onPostExecute passes the holder to the editor activity, which the
 * listener must be, and delivers nothing when loading fails or the task is cancelled.
 */
package com.motorola.camera.editor.load;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.background.provider.filedatacontract.FileUtils;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.editor.DocEditorActivity;
import com.motorola.camera.editor.DocJpegHolder;
import com.motorola.camera.editor.parser.DocDataParser;
import com.motorola.camera.editor.parser.XMPParser;
import com.motorola.camera.editor.parser.XMPStream;
import com.motorola.camera.editor.ui.FilterButtonView;
import com.motorola.camera.photometadata.MotMakerNotesParser;
import com.motorola.camera.photometadata.PhotoMetadata;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

public final class LoadDocJpegTask extends AsyncTask<Void, Void, DocJpegHolder>
{
    private static final String TAG = "LoadDocJpegTask";
    public final Uri mJpegUri;
    public final Uri mOrigUri;
    public final Uri mCropUri;
    /**
     * Must be a DocEditorActivity, because onPostExecute casts it to that type.
     */
    public final LoadDocJpegListener mListener;

    public LoadDocJpegTask(final Uri jpegUri, final Uri origUri, final LoadDocJpegListener listener)
    {
        mJpegUri = jpegUri;
        mOrigUri = origUri;
        // Set to null, which makes doInBackground read and parse the file bytes in legacy mode.
        mCropUri = null;
        mListener = listener;
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancellation; the holder is dropped and
     * the activity is not updated.
     */
    @Override
    protected void onCancelled(final DocJpegHolder jpegHolder)
    {
    }

    @Override
    protected DocJpegHolder doInBackground(final Void... params)
    {
        SystemClock.uptimeMillis();
        DocJpegHolder jpegHolder = new DocJpegHolder(mJpegUri, mCropUri);
        // With no JPEG URI the holder comes back with only its URIs set and every other field at
        // its default.
        if (mJpegUri != null)
        {
            boolean legacyMode = (jpegHolder.mCropUri == null);
            if (legacyMode)
            {
                jpegHolder.mCropBuffer = FileUtils.Companion.extractBufferFromContentUri(
                        CameraApp.sInstance.getContentResolver(), mJpegUri);
                // If the JPEG URI yields no bytes, the original URI is tried as a fallback.
                if (jpegHolder.mCropBuffer == null)
                {
                    jpegHolder.mCropBuffer = FileUtils.Companion.extractBufferFromContentUri(
                            CameraApp.sInstance.getContentResolver(), mOrigUri);
                }

                if (jpegHolder.mCropBuffer == null)
                {
                    Log.e(TAG, "load jpeg error:" + mJpegUri);
                    return null;
                }
                final DocDataParser docParser = new DocDataParser();
                final XMPParser xmpParser = new XMPParser();
                // docParser is registered to receive XMP attributes during parse and may fill
                // mImageData with an embedded image.
                xmpParser.attributeParsers.add(docParser);
                ByteArrayInputStream inputStream = null;
                try
                {
                    inputStream = new ByteArrayInputStream(jpegHolder.mCropBuffer);
                    final XMPStream xmpStream = new XMPStream(inputStream);
                    xmpParser.parse(xmpStream);
                    // When the stream found extended XMP data, its status is set to 2 and a second
                    // parse pass runs over the same stream.
                    if(xmpStream.extended != null)
                    {
                        xmpStream.status = 2;
                    }
                    if(xmpStream.extended != null)
                    {
                        xmpParser.parse(xmpStream);
                    }
                }
                catch (IOException ignored)
                {
                }
                finally
                {
                    Util.closeSilently(inputStream);
                }
                // we could have crop byte but not be able to parse
                if (docParser.mImageData != null)
                {
                    jpegHolder.mJpegBuffer = docParser.mImageData;
                }
                else
                {
                    // Without embedded image data the JPEG buffer is a separate copy of the file
                    // bytes, so the two fields never share one array.
                    byte[] jpeg = new byte[jpegHolder.mCropBuffer.length];
                    System.arraycopy(jpegHolder.mCropBuffer, 0, jpeg, 0, jpegHolder.mCropBuffer.length);
                    jpegHolder.mJpegBuffer = jpeg;
                }
            }
            else
            {
                // Outside legacy mode mCropBuffer stays null, and the bytes come straight from the
                // JPEG URI without XMP parsing.
                jpegHolder.mJpegBuffer = FileUtils.Companion.extractBufferFromContentUri(
                        CameraApp.sInstance.getContentResolver(), mJpegUri);
            }
            // decodeByteArray returns null on undecodable data, which is treated as a load error;
            // the bitmap is only needed for its size.
            final Bitmap tempBitmap = BitmapFactory.decodeByteArray(jpegHolder.mJpegBuffer, 0,
                    jpegHolder.mJpegBuffer.length);
            if (tempBitmap == null)
            {
                Log.e(TAG, "decode jpeg error:" + mJpegUri);
                return null;
            }
            // mJpegWidth and mJpegHeight describe mJpegBuffer, which in legacy mode may be the
            // embedded image rather than the file's own picture.
            jpegHolder.mJpegWidth = tempBitmap.getWidth();
            jpegHolder.mJpegHeight = tempBitmap.getHeight();
            Util.recycleBitmap(tempBitmap);
            try
            {
                byte[] buffer = null;
                // In legacy mode metadata comes from the file's own bytes, not from an embedded
                // image taken from XMP.
                if (jpegHolder.mCropUri == null)
                {
                    buffer = jpegHolder.mCropBuffer;
                }
                else
                {
                    buffer = jpegHolder.mJpegBuffer;
                }
                PhotoMetadata metadata = new PhotoMetadata(new ByteArrayInputStream(buffer));
                int ro = metadata.getAttributeInt(1, "Orientation");
                // EXIF orientation values
                switch (ro)
                {
                    case 6:
                        jpegHolder.mOrientation = 90.0f;
                        break;

                    case 8:
                        jpegHolder.mOrientation = 270.0f;
                        break;

                    case 3:
                        jpegHolder.mOrientation = 180.0f;
                        break;

                    // Any other value, including the mirrored ones 2, 4, 5 and 7, gives 0 degrees.
                    default:
                        jpegHolder.mOrientation = 0.0f;
                }
                float[] points = new float[8];
                String pointsString = metadata.getMnStringValue(MotMakerNotesParser.Tags.TAG_DOC_POINTS);
                // The tag is a semicolon-separated list. With at least 8 entries, the first 8
                // become x,y pairs: for example "10;20;300;20;300;400;10;400" gives corners
                // (10,20),(300,20),(300,400),(10,400). A non-empty tag with fewer entries leaves
                // all points at 0.
                if (pointsString != null && !pointsString.isEmpty())
                {
                    String[] pointsArray = pointsString.split(";");
                    if (pointsArray.length >= 8)
                    {
                        for (int i = 0; i < points.length; i++)
                        {
                            points[i] = Integer.parseInt(pointsArray[i]);
                        }
                    }
                }
                else
                {
                    // With no stored points, the corners form a rectangle inset by a third of each
                    // side, ordered top-left, top-right, bottom-right, bottom-left. For a
                    // 3000x1500 image, ow=1000 and oh=500, giving
                    // (1000,500),(2000,500),(2000,1000),(1000,1000).
                    int ow = jpegHolder.mJpegWidth / 3;
                    int oh = jpegHolder.mJpegHeight / 3;
                    points[0] = ow;
                    points[1] = oh;
                    points[2] = jpegHolder.mJpegWidth - ow;
                    points[3] = oh;
                    points[4] = jpegHolder.mJpegWidth - ow;
                    points[5] = jpegHolder.mJpegHeight - oh;
                    points[6] = ow;
                    points[7] = jpegHolder.mJpegHeight - oh;
                }
                jpegHolder.mOriginalPoints = points;
                HashMap lookUp = FilterButtonView.Mode.mLookUp;
                int filterMode;
                try
                {
                    // For example, a tag value of "3" gives filter mode 3, while "x" or no tag
                    // gives 1.
                    filterMode = Integer.parseInt(metadata.getMnStringValue(MotMakerNotesParser.Tags.TAG_DOC_FILTER));
                }
                catch (NumberFormatException e)
                {
                    // missing or malformed filter tag
                    filterMode = 1;
                }
                jpegHolder.mFilterMode = filterMode;
            }
            catch (IOException e)
            {
                // The holder is still returned after this error, and any field not yet set keeps
                // its default, for example mOriginalPoints null and mFilterMode 0.
                Log.e(TAG, e.getMessage(), e);
            }
        }
        SystemClock.uptimeMillis();
        return jpegHolder;
    }

    @Override
    protected void onPostExecute(final DocJpegHolder jpegHolder)
    {
        // A null holder means a load or decode error in doInBackground, so the activity is left
        // unchanged.
        if (isCancelled() || jpegHolder == null)
        {
            return;
        }
        if (mListener != null)
        {
            // The listener is cast to the editor activity, whose fields are then written directly.
            DocEditorActivity activity = (DocEditorActivity) mListener;
            activity.mLoadBitmapTaskStarted = false;
            activity.mJpegHolder = jpegHolder;
            activity.mInitRotate = activity.mJpegHolder.mOrientation;
            activity.mInitFilter = activity.mJpegHolder.mFilterMode;
            activity.updateAdjustBitmap(activity.mJpegHolder.mOriginalPoints);
            activity.mFilterButtons.setCenter(activity.mInitFilter);
            int mode = activity.mInitFilter;
            CameraApp.sInstance.getAnalytics().handleDocEditorEdit(mode, "ANALYTICS_DOC_EDITOR_FILTER");
            activity.updateViewForState(2);
            // Set last, after the view update, so it marks the whole hand-off as finished.
            activity.mJpegLoadFinish = true;
        }
    }
}
