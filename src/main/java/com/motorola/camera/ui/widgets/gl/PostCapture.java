/*
 * Tracks which kind of capture is running from camera state-machine events, collects MCF JPEG
 * reprocess requests and post-view YUV frames, and renders the latest post-capture image into an
 * off-screen framebuffer whose pixels go to registered listeners. State events set mCaptureType
 * and, for MCF or pro-photo single shots, queue a temporary thumbnail drawn from the live preview
 * on the GL thread. McfAdapter fills mMcfJpegReqQueue, loads post-view YUV into mPostViewTex and
 * schedules notifyPostCaptureListeners on the GL thread. That method uploads pending YUV, drops
 * requests that are not the highest priority, builds a PostCaptureFrame through getPreviewFrame
 * and renderToFbo, and posts a snapshot cleanup. Texture work returns early until loadTextures has
 * run and isTexInitialized reports true.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.ArraySet;
import android.util.Log;
import android.util.Pair;
import android.util.Size;


import com.google.gson.Gson;
import com.motorola.camera.AppFeatures;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.record.ImageCaptureRecord;
import com.motorola.camera.fsm.camera.record.SequenceIdentifier;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.MultiShotStates;
import com.motorola.camera.fsm.camera.states.PanoShotStates;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.WideSelfieShotStates;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.fsm.camera.subfsms.McfStateMachine;
import com.motorola.camera.mcf.DocUtil;
import com.motorola.camera.mcf.Mcf;
import com.motorola.camera.mcf.McfAuxFrameData;
import com.motorola.camera.mcf.McfMetadata;
import com.motorola.camera.provider.photos.PhotosProvider;
import com.motorola.camera.saving.BackupUtils;
import com.motorola.camera.saving.ImageCaptureManager;
import com.motorola.camera.saving.SaveImageService;
import com.motorola.camera.settings.CustomKeyHelper;
import com.motorola.camera.settings.SettingsHelper;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.shared.OrientationEvent;
import com.motorola.camera.ui.widgets.gl.textures.CameraPreviewProcessingTexture;
import com.motorola.camera.ui.widgets.gl.textures.OffScreenTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera.ui.widgets.gl.textures.YuvTexture;
import com.motorola.camera.utility.PostViewJsonData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

public final class PostCapture extends iGlComponent
{
	/**
	 * Pending MCF JPEG requests, added by McfAdapter on reprocess requests and post-views and
	 * cleared when the MCF queue reports empty; loops over it hold synchronized(mMcfJpegReqQueue)
	 * because the synchronized wrapper only guards single calls, not iteration.
	 */
	public final List<McfJpegRequestHolder> mMcfJpegReqQueue = Collections.synchronizedList(new ArrayList<McfJpegRequestHolder>());

	/**
	 * Backed by a WeakHashMap, so being registered here does not keep a listener reachable;
	 * notifyPostCaptureListeners delivers each frame to every entry.
	 */
	public final Set<PostCaptureListener> mPostCaptureListeners = Collections.newSetFromMap(new WeakHashMap<PostCaptureListener, Boolean>());
	public final McfAdapter mMcfAdapter = new McfAdapter(this);
	/**
	 * One of the CAPTURE_ / CAPTURING_ values below; it decides whether getMcfJpegReq can return a
	 * request and whether getPostCaptureTexture uses the live preview or the post-view YUV
	 * texture.
	 */
	public int mCaptureType = CAPTURE_NONE;
	private static final int CAPTURE_SINGLE = 1;
	private static final int CAPTURE_MCF = 2;
	private static final int CAPTURE_SCAN = 3;
	private static final int CAPTURE_MCF_OFAD = 6;
	private static final int CAPTURING_VIDEO = 4;
	private static final int CAPTURING_PANO = 5;
	private static final int CAPTURE_NONE = 7;
	/**
	 * Document crop from the last post-view, set by McfAdapter.onPostView and used once by
	 * getPreviewFrame in scan mode, which then resets both fields to null.
	 */
	public Point mCroppedSize;
	public ByteBuffer mCroppedBuffer;
	/**
	 * MCF instance timestamp of the last post-view, or 0 for video and pano; used as the lookup
	 * key in getMcfJpegReq.
	 */
	public long mTimestamp;
	public YuvTexture mPostViewTex;
	/**
	 * Framebuffer target that renderToFbo draws into and whose pixels readPixels returns for
	 * thumbnails and preview frames.
	 */
	public OffScreenTexture mPreviewDumpTexture;

	public PostCapture(SurfaceTextureRenderer renderer, iTextureManager manager)
	{
		super(renderer, manager);
	}

	@Override
	public final boolean loadTextures()
	{
		// Holding the monitor keeps synchronized methods on other threads from seeing the textures
		// half-created.
		synchronized (this)
		{
			mPostViewTex = new YuvTexture(mRenderer);
			mPostViewTex.setAlpha(1.0f);
			mPostViewTex.setRotation(0, 0.0f, 0.0f, 1.0f);
			mPostViewTex.loadTexture();
			mPreviewDumpTexture = new OffScreenTexture(mRenderer);
			mPreviewDumpTexture.loadTexture();
			setCaptureType(CAPTURE_NONE);
		}
		return true;
	}

	@Override
	public final synchronized void unloadTextures()
	{
		if (!isTexInitialized())
		{
			return;
		}

		// Both textures are released together, matching how loadTextures creates them together.
		mPostViewTex.unloadTexture();
		mPreviewDumpTexture.unloadTexture();
	}

	@Override
	public final synchronized void onRotate(int rotation)
	{
		// The orientation is stored even before textures exist, because renderToFbo and the frame
		// builders read mOrientation later.
		mOrientation = rotation;
		if (!isTexInitialized())
		{
			return;
		}

		Texture camPreviewTex = mPostViewTex;
		camPreviewTex.mDisplayOrientation = rotation;
		// Only desktop mode rescales the post-view texture on rotation, and only once both sizes
		// are known.
		if (CameraApp.sInstance.mDesktopMode && mViewSize != null && mPreviewSize != null)
		{
			CameraPreviewProcessingTexture.setPreviewTexturePostScale(camPreviewTex, mViewSize, mPreviewSize, false);
		}
	}

	@Override
	public final boolean onPreDraw(float[] mvpProjectionMatrix, float[] mvMatrix, float[] stMatrix)
	{
		return false;
	}

	@Override
	public final synchronized void onDraw(float[] mvpProjectionMatrix, float[] mvMatrix, float[] stMatrix)
	{
	}

	@Override
	public final synchronized void onDrawFbo(float[] mvpProjectionMatrix, float[] mvMatrix, float[] stMatrix)
	{
	}

	@Override
	public final synchronized void onSurfaceChanged(PreviewSize previewSize, PreviewSize viewSize)
	{
		// Skips rescaling while no view size has been recorded yet or the new view height is 0,
		// which would make the scale undefined.
		if (mViewSize == null || viewSize.height == 0)
		{
			return;
		}

		CameraPreviewProcessingTexture.setPreviewTexturePostScale(mPostViewTex, previewSize, viewSize, false);
	}

	@Override
	public final synchronized void stateChanged(ChangeEvent event)
	{
		// In software quad-CFA mode, returning to idle ends an OFAD capture and closes the
		// shot-to-shot KPI that its capture left open.
		if (event.isEntering(StateHelper.STATE_KEYS_IDLE) && !SettingsHelper.isHwQcfa() && SettingsHelper.isQcfaMode())
		{
			if (CAPTURE_MCF_OFAD == mCaptureType)
			{
				setCaptureType(CAPTURE_NONE);
				CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_O);
			}
		}

		// Entering a single shot starts both shot-to-shot KPIs and sets SHOT_ONGOING in the
		// session bundle; exiting clears the flag.
		if (event.isEntering(SingleShotStates.SINGLE_SHOT_KEY))
		{
			CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_UI_O);
			CameraApp.sInstance.getCameraKpi().startKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_O);
			Bundle bundle = ((FsmContext) event.mFsmContext).getBundle(FsmContext.BundleType.SESSION);
			if (bundle == null)
				return;

			bundle.putBoolean("SHOT_ONGOING", true);
		}
		else if (event.isExiting(SingleShotStates.SINGLE_SHOT_KEY))
		{
			Bundle bundle = ((FsmContext) event.mFsmContext).getBundle(FsmContext.BundleType.SINGLE_SHOT);
			// When the shot ended through a focus pre-lock exit, the KPI record is discarded
			// instead of ended; otherwise it is ended only for single or MCF captures.
			if (CameraApp.sInstance.getCameraKpi().contains(CameraKpi.KPI.SHOT_TO_SHOT_O)
					&& bundle != null
					&& bundle.getBoolean("PRELOCK_FOCUS_EXIT"))
			{
				CameraApp.sInstance.getCameraKpi().removeKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_O);
			}
			else if (mCaptureType == CAPTURE_SINGLE || mCaptureType == CAPTURE_MCF)
			{
				CameraApp.sInstance.getCameraKpi().endKpiRecord(CameraKpi.KPI.SHOT_TO_SHOT_O);
			}
			Bundle sessionBundle = ((FsmContext) event.mFsmContext).getBundle(FsmContext.BundleType.SESSION);
			if (sessionBundle == null)
			{
				return;
			}
			sessionBundle.putBoolean("SHOT_ONGOING", false);
		}
		else if (event.isEntering(SingleShotStates.SS_CAPTURE_KEY))
		{
			// Hardware QCFA, or no QCFA capture in progress, gives CAPTURE_SINGLE; for example
			// isHwQcfa false with isQcfaCaptureOngoing true gives CAPTURE_MCF_OFAD.
			setCaptureType(SettingsHelper.isHwQcfa() || !SettingsHelper.isQcfaCaptureOngoing() ?
					CAPTURE_SINGLE : CAPTURE_MCF_OFAD);

			if (SettingsHelper.isProPhotoMode())
			{
				Bundle bundle = ((FsmContext) event.mFsmContext).getBundle(FsmContext.BundleType.SINGLE_SHOT);
				// The sequence id is read before posting so the GL-thread lambda keys the
				// thumbnail to this shot.
				SequenceIdentifier identifier = bundle.getParcelable("SEQ_ID");
				((SurfaceTextureRenderer) mRenderer).runOnGlThread(() -> createTempThumbnail(identifier));
			}
		}
		else if (event.isEntering(SingleShotStates.SS_CAPTURE_CODEC_KEY))
		{
			setCaptureType(CAPTURE_SINGLE);
		}
		else if (event.isEntering(SingleShotStates.SS_MCF_CAPTURE_KEY))
		{
			// MCF captures always get a temporary thumbnail, unlike single captures, which get one
			// only in pro photo mode.
			setCaptureType(CAPTURE_MCF);

			Bundle bundle = ((FsmContext) event.mFsmContext).getBundle(FsmContext.BundleType.SINGLE_SHOT);
			SequenceIdentifier identifier = bundle.getParcelable("SEQ_ID");
			((SurfaceTextureRenderer) mRenderer).runOnGlThread(() -> createTempThumbnail(identifier));
		}
		else if (event.isEntering(MultiShotStates.MULTI_SHOT_KEY))
		{
			setCaptureType(CAPTURE_SCAN);
			Bundle bundle = ((FsmContext) event.mFsmContext).getBundle(FsmContext.BundleType.SESSION);
			if (bundle == null)
				return;

			bundle.putBoolean("SHOT_ONGOING", true);
		}
		else if (event.isExiting(MultiShotStates.MULTI_SHOT_KEY))
		{
			Bundle bundle = ((FsmContext) event.mFsmContext).getBundle(FsmContext.BundleType.SESSION);
			if (bundle == null)
				return;

			bundle.putBoolean("SHOT_ONGOING", false);
		}
		else if (event.isEntering(VideoStates.VIDEO_KEY))
		{
			setCaptureType(CAPTURING_VIDEO);
		}
		else if (event.isExiting(VideoStates.VIDEO_STOP_CAPTURE_KEY))
		{
			Bundle bundle = ((FsmContext) event.mFsmContext).getBundle(FsmContext.BundleType.VIDEO);
			// A failed recording produces no post-capture frame at all.
			if (bundle.getBoolean("RECORDING_ERROR"))
			{
				return;
			}

			// With CAPTURING_VIDEO still set, getMcfJpegReq returns null, so listeners receive a
			// frame built from a copy of the live preview and no request.
			mTimestamp = 0;
			McfJpegRequestHolder mcfJpegRequestHolder = getMcfJpegReq(mTimestamp);
			((SurfaceTextureRenderer) mRenderer).runOnGlThread(() -> notifyPostCaptureListeners(mcfJpegRequestHolder));
		}
		else if (event.isEntering(PanoShotStates.PANO_SHOT_KEY) || event.isEntering(WideSelfieShotStates.SELFIEWIDE_SHOT_KEY))
		{
			setCaptureType(CAPTURING_PANO);
		}
		else if ((event.isExiting(PanoShotStates.PANO_SHOT_KEY) || event.isExiting(WideSelfieShotStates.SELFIEWIDE_SHOT_KEY))
				&& ((FsmContext) event.mFsmContext).getModeSetup().mBundle.getBoolean("PANO_CAPTURE_SUCCESS"))
		{
			mTimestamp = 0;
			McfJpegRequestHolder mcfJpegRequestHolder = getMcfJpegReq(mTimestamp);
			((SurfaceTextureRenderer) mRenderer).runOnGlThread(() -> notifyPostCaptureListeners(mcfJpegRequestHolder));
		}
		else if (event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)
				&& CameraModeSwitch.isUseCase((FsmContext) event.mFsmContext, UseCase.CAMERA_INIT))
		{
			FsmContext fsmContext = (FsmContext) event.mFsmContext;
			// The adapter is registered once, on camera initialization, and removed when the app
			// is closing, so MCF callbacks reach this component only in between.
			fsmContext.getSubStateMachine(FsmContext.SubStateMachineType.MCF).addStateListener(mMcfAdapter);
		}
		else if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING))
		{
			((FsmContext) event.mFsmContext).getSubStateMachine(FsmContext.SubStateMachineType.MCF).removeStateListener(mMcfAdapter);
		}
	}

	/**
	 * Bridges MCF sub-state-machine callbacks into PostCapture: reprocess requests and post-view
	 * frames go into the shared queue, and post-views also refresh the YUV texture and trigger a
	 * notification.
	 */
	public static final class McfAdapter extends McfStateMachine.McfStateAdapter
	{
		private final PostCapture mPostCapture;

		public McfAdapter(PostCapture postCapture)
		{
			mPostCapture = postCapture;
		}

		@Override
		public final void onJpegReprocRequest(SequenceIdentifier seqId, int priority, Mcf.ShotSlot shotSlot,
				McfMetadata metadata)
		{
			// Requests only accumulate here; isHighestPriority compares them when a post-view is
			// delivered.
			mPostCapture.mMcfJpegReqQueue.add(new McfJpegRequestHolder(seqId, priority, shotSlot, metadata));
		}

		@Override
		public final void onQueueEmpty()
		{
			mPostCapture.mMcfJpegReqQueue.clear();
		}

		@Override
		public final void onPostView(SequenceIdentifier seqId, McfAuxFrameData data, Bundle bundle)
		{
			// The post-view is queued as a request too, before the texture update, so the lookup
			// at the end of this method can find it by timestamp.
			mPostCapture.mMcfJpegReqQueue.add(new McfJpegRequestHolder(seqId, data.getExtraJson()));

			// Locks the PostCapture so the YUV update and crop fields do not change while the
			// synchronized notifyPostCaptureListeners is reading them.
			synchronized (mPostCapture)
			{
				int lensFacing = (Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.LENS_FACING);
				mPostCapture.mPostViewTex.setYuvData(data, Util.correctOrientationRelativeToSensor(0, lensFacing,
								(Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_ORIENTATION),
								((SurfaceTextureRenderer)mPostCapture.mRenderer).isCliDisplay()),
						lensFacing);
				// A missing sequence id or instance id gives timestamp 0.
				mPostCapture.mTimestamp = (seqId != null && seqId.mMcfInstanceId != null) ?
						seqId.mMcfInstanceId.mTimeStamp : 0;
				if (bundle != null)
				{
					ArrayList<Integer> dpArray = bundle.getIntegerArrayList("DOCUMENT_POINTS");
					if (dpArray != null && !dpArray.isEmpty())
					{
						// cropNV21 fills this array, and entries 1 and 2 are then read as the crop
						// width and height.
						int[] outCropRect = new int[3];
						mPostCapture.mCroppedBuffer =
								ByteBuffer.wrap(DocUtil.cropNV21(data.getLuma(),
										data.getChroma(),
										data.getStride(), data.getHeight(), dpArray.stream().mapToInt(Integer::valueOf).toArray(),
										outCropRect, 90, false));
						mPostCapture.mCroppedSize = new Point(outCropRect[1], outCropRect[2]);
					}
					else
					{
						// Without document points the crop is cleared, so a scan-mode
						// getPreviewFrame logs a warning instead of reusing an old crop.
						mPostCapture.mCroppedBuffer = null;
						mPostCapture.mCroppedSize = null;
					}

					PostViewJsonData json = (PostViewJsonData) new Gson()
							.fromJson(data.getExtraJson(), PostViewJsonData.class);
					// The feature value must be at least 0 and the current mode must support MCF;
					// a missing feature falls back to -1 and disables backup saving.
					boolean useAsBackup = (Integer) AppFeatures.LazyLoader.INSTANCE.getValue(
							AppFeatures.Feature.USE_POST_VIEW_AS_BACKUP, Integer.valueOf(-1)) >= 0
							&& SettingsHelper.isMcfSupportedByCurrentMode();

					// The backup runs on the save service, and only for the post-view marked as
					// first data.
					if (useAsBackup && json.isPostViewFrameFirstData()) {
						SaveImageService.LazyLoader.INSTANCE.addSaveRunnable(()
								-> BackupUtils.saveMultiShotPostViewAsBackupPicture(seqId, data));
					}
				}
			}

			// The lookup and notification run outside the lock; the result is null unless the
			// capture type is MCF or a qualifying single capture.
			McfJpegRequestHolder mcfJpegRequestHolder = mPostCapture.getMcfJpegReq(mPostCapture.mTimestamp);
			((SurfaceTextureRenderer) mPostCapture.mRenderer).runOnGlThread(() -> mPostCapture.notifyPostCaptureListeners(mcfJpegRequestHolder));
		}
	}

	/**
	 * Scans the queue for entries with the same sequence id and a shot slot ordinal at least as
	 * high as the given one, taking one whose priority is strictly greater; the result is
	 * Objects.equals of the given holder and that candidate. For example, given priority 1 and a
	 * matching entry with priority 3, the candidate changes. The given holder must have a non-null
	 * mSeqId and mShotSlot.
	 */
	public final boolean isHighestPriority(McfJpegRequestHolder mcfJpegRequestHolder)
	{
		McfJpegRequestHolder highestPriorityCandidate = mcfJpegRequestHolder;
		synchronized (mMcfJpegReqQueue)
		{
			for (McfJpegRequestHolder candidate : mMcfJpegReqQueue)
			{
				if (candidate.mSeqId != null && candidate.mSeqId.mSeqId == mcfJpegRequestHolder.mSeqId.mSeqId
						&& candidate.mShotSlot.ordinal() >= mcfJpegRequestHolder.mShotSlot.ordinal())
				{
					if (candidate.mPriority > mcfJpegRequestHolder.mPriority)
					{
						highestPriorityCandidate = candidate;
					}
				}
			}
		}
		return Objects.equals(mcfJpegRequestHolder, highestPriorityCandidate);
	}

	public final McfJpegRequestHolder getMcfJpegReq(long timestamp)
	{
		if (!isTexInitialized())
			return null;

		// Requests are only tracked for MCF captures and for single captures with early shutter release
		if (CAPTURE_MCF != mCaptureType && CAPTURE_SINGLE != mCaptureType)
		{
			return null;
		}
		else if (CAPTURE_SINGLE == mCaptureType
				&& (!SettingsHelper.isMetaDataTrue(SettingsManager.getCurrentCameraId(),
				CustomKeyHelper.QCFA_EARLIER_RELEASE_SHUTTER_EVENT_KEY)
				|| !SettingsHelper.isSingleSessionRemosaicMode()))
		{
			return null;
		}

		McfJpegRequestHolder mcfJpegRequestHolder = null;
		synchronized (mMcfJpegReqQueue)
		{
			// The first entry whose MCF instance timestamp equals the key wins; entries without a
			// sequence or instance id are skipped.
			for (McfJpegRequestHolder candidate : mMcfJpegReqQueue)
			{
				if (candidate.mSeqId != null && candidate.mSeqId.mMcfInstanceId != null
						&& candidate.mSeqId.mMcfInstanceId.mTimeStamp == timestamp)
				{
					mcfJpegRequestHolder = candidate;
					break;
				}
			}
		}
		return mcfJpegRequestHolder;
	}

	/**
	 * Video and pano have no post-view YUV frame, so they copy the live preview texture; every
	 * other type gets a new YuvTexture built from mPostViewTex.
	 */
	public final synchronized Texture getPostCaptureTexture(iGlComponent component)
	{
		if (CAPTURING_VIDEO == mCaptureType || CAPTURING_PANO == mCaptureType)
		{
			CameraPreview cameraPreview = ((CameraPreview)((TextureManager)mTextureManager).getComponent(
					DrawOrder.CAMERA_PREVIEW));

			return cameraPreview.getCameraPreviewTexCopy(component, false);
		}
		return new YuvTexture(mPostViewTex);
	}

	/**
	 * Runs on the GL thread: renders a copy of the preview into the dump framebuffer with no
	 * request, so the current orientation is used, reads the pixels and posts the bitmap into
	 * PhotosProvider.sTemporarySnapshots under the sequence id. When the provider handler is null,
	 * no snapshot is stored.
	 */
	public final void createTempThumbnail(SequenceIdentifier seqId) {
		if (!isTexInitialized()) {
			return;
		}

		PostCaptureFrame previewFrame = new PostCaptureFrame(this);

		Texture cameraPreviewTexture =
				((CameraPreview) ((TextureManager) mTextureManager).getComponent(DrawOrder.CAMERA_PREVIEW))
						.getCameraPreviewTexCopy(this, false);

		renderToFbo(mPreviewDumpTexture, null, cameraPreviewTexture);
		previewFrame.mClip = mPreviewDumpTexture.readPixels();
		// The frame fields follow the same layout as getPreviewFrame: buffer in mClip, size in
		// mLinkUri, orientation in mSource and mode in mFlags.
		previewFrame.mLinkUri = mPreviewDumpTexture.getSize();
		previewFrame.mSource = mOrientation;
		previewFrame.mFlags = SettingsHelper.getCurrentMode();

		Handler handler = PhotosProvider.sHandler;
		if (handler != null) {
			handler.post(() -> PhotosProvider.sTemporarySnapshots.put(seqId.mSeqId,
					new Pair<>(previewFrame.getBitmapFromBuffer(), null)));
		} else {
			Log.w("PostCapture", "PhotosProvider handler is null, skip to add temp snapshot");
		}
	}

	/**
	 * In scan mode this uses the document crop saved by onPostView instead of rendering; in other
	 * modes it renders the post-capture texture through renderToFbo and reads the framebuffer
	 * back.
	 */
	public final PostCaptureFrame getPreviewFrame(McfJpegRequestHolder mcfJpegRequestHolder)
	{
		PostCaptureFrame previewFrame = new PostCaptureFrame(this);

		if (SettingsHelper.isScanMode())
		{
			if (mCroppedBuffer != null)
			{
				previewFrame.mClip = mCroppedBuffer;
				previewFrame.mLinkUri = mCroppedSize;
				previewFrame.mSource = mOrientation;
				previewFrame.mFlags = SettingsHelper.getCurrentMode();
				// The crop is consumed so a later scan frame cannot reuse a stale buffer.
				mCroppedBuffer = null;
				mCroppedSize = null;
			}
			else
			{
				Log.w("PostCapture", "mCroppedBuffer is null.");
			}
		}
		else
		{
			Texture postCaptureTexture = getPostCaptureTexture(this);
			renderToFbo(mPreviewDumpTexture, mcfJpegRequestHolder, postCaptureTexture);
			previewFrame.mClip = mPreviewDumpTexture.readPixels();
			previewFrame.mLinkUri = mPreviewDumpTexture.getSize();
			previewFrame.mSource = mOrientation;
			previewFrame.mFlags = SettingsHelper.getCurrentMode();
		}

		return previewFrame;
	}

	/**
	 * Chooses an orientation, sizes the off-screen framebuffer to fit the preview inside the view,
	 * optionally narrows the projection to the JPEG crop, then draws the texture with flips and
	 * mirroring. Without both preview and view sizes, it returns before binding or drawing
	 * anything.
	 */
	public final void renderToFbo(OffScreenTexture offScreenTexture, McfJpegRequestHolder mcfJpegRequestHolder, Texture texture)
	{
		int orientation = mOrientation;
		boolean orientationFromRecord = false;

		iRenderer renderer = mRenderer;
		// The capture record's orientation is preferred because the device may have rotated since
		// the shot; a NoSuchElementException leaves the current orientation in place.
		if (mcfJpegRequestHolder != null && mcfJpegRequestHolder.mSeqId != null)
		{
			try
			{
				ImageCaptureRecord imgCapRecord =
                    ImageCaptureManager.getCaptureRecord(mcfJpegRequestHolder.mSeqId);
				
				orientation = Util.undoCorrectOrientationRelativeToSensor(imgCapRecord.mOrientation,
								(Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.LENS_FACING),
								(Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_ORIENTATION),
								((SurfaceTextureRenderer)renderer).isCliDisplay());
				orientationFromRecord = true;
			}
			catch (NoSuchElementException e)
			{
				// no capture record, use the current orientation instead
			}
		}
		// Desktop mode without a capture record takes the orientation from OrientationEvent
		// instead of mOrientation.
		if (!orientationFromRecord && CameraApp.sInstance.mDesktopMode)
		{
			orientation = OrientationEvent.mCurrentOrientation;
		}
		float[] orthoMatrix = null;
		if (mPreviewSize != null && mViewSize != null)
		{
			int displayOrientation = Util.correctOrientationRelativeToSensor(orientation,
							(Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.LENS_FACING),
							(Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.SENSOR_ORIENTATION),
							((SurfaceTextureRenderer)renderer).isCliDisplay());
			// Dimensions are swapped for 90 and 270; for example, a 1920x1080 preview with display
			// orientation 90 becomes 1080x1920.
			PreviewSize previewSize = new PreviewSize(
							(displayOrientation == 90 || displayOrientation == 270) ? mPreviewSize.height : mPreviewSize.width,
							(displayOrientation == 90 || displayOrientation == 270) ? mPreviewSize.width : mPreviewSize.height);
			PreviewSize prevViewRes = new PreviewSize(mViewSize.width, mViewSize.height);
			// The view is swapped for 0 and 180 instead, except in desktop mode, where the view
			// size is used as is.
			if (displayOrientation == 0 || displayOrientation == 180)
			{
				prevViewRes = new PreviewSize(mViewSize.height, mViewSize.width);
			}
			if (CameraApp.sInstance.mDesktopMode)
			{
				prevViewRes = new PreviewSize(mViewSize.width, mViewSize.height);
			}

			// Fit the preview into the view without upscaling
			int fboHeight;
			int fboWidth;
			// Example: a 720x1600 view and a 1080x1920 preview take the width branch, so fboWidth
			// is 720 and fboHeight is 720/1080*1920 = 1280; the float result is truncated to an
			// int.
			if (prevViewRes.width >= previewSize.width && prevViewRes.height >= previewSize.height)
			{
				fboWidth = previewSize.width;
				fboHeight = previewSize.height;
			}
			else if (prevViewRes.width < previewSize.width)
			{
				fboWidth = prevViewRes.width;
				fboHeight = (int) ((float) fboWidth / previewSize.width * previewSize.height);
			}
			else
			{
				fboHeight = prevViewRes.height;
				fboWidth = (int) ((float) fboHeight / previewSize.height * previewSize.width);
			}

			offScreenTexture.setSize(fboWidth, fboHeight);
			// Post-scale of half the size matches the ortho bounds of -w/2 to w/2, so the drawn
			// quad fills the framebuffer.
			offScreenTexture.setPostScale(0.5f * fboWidth, 0.5f * fboHeight, 1f);
			offScreenTexture.resizeTexture();

			orthoMatrix = new float[16];
			Matrix.setIdentityM(orthoMatrix, 0);
			Matrix.orthoM(orthoMatrix, 0, -0.5f * fboWidth, 0.5f * fboWidth,
							-0.5f * fboHeight, 0.5f * fboHeight, 10.0f, 20.0f);
		}

		if (orthoMatrix == null)
		{
			return;
		}

		// Restrict the projection to the JPEG encode crop region when one is reported
		if (mcfJpegRequestHolder != null && mcfJpegRequestHolder.mMcfMetadata != null)
		{
			// The crop is read as x, y, width and height in full YUV image pixels, with y flipped
			// by the full height; for example, full 4000x3000 and crop [0, 375, 4000, 2250] give
			// (0, 2625) and (4000, 375), which the centering translate moves to (-2000, 1125) and
			// (2000, -1125).
			int[] cropRect = mcfJpegRequestHolder.mMcfMetadata.get(McfMetadata.QCAMERA3_JPEG_ENCODE_CROP_RECT);
			Size fullSize = SettingsHelper.getYuvImageSize(SettingsManager.getCurrentCameraType(), true);
			Point viewSize = offScreenTexture.getSize();
			if (cropRect != null && fullSize != null)
			{
				float[] dst = new float[]{cropRect[0], fullSize.getHeight() - cropRect[1],
						cropRect[0] + cropRect[2], fullSize.getHeight() - (cropRect[1] + cropRect[3])};
				android.graphics.Matrix translate = new android.graphics.Matrix();
				android.graphics.Matrix scale = new android.graphics.Matrix();
				android.graphics.Matrix rotate = new android.graphics.Matrix();

				translate.setTranslate(-0.5f * fullSize.getWidth(), -0.5f * fullSize.getHeight());
				if (orientation == 0 || orientation == 180)
				{
					// For 0 and 180 the framebuffer width and height are swapped before scaling,
					// mirroring the swap used for the view above.
					viewSize.set(viewSize.y, viewSize.x);
				}

				scale.setScale(viewSize.x * 1f / fullSize.getWidth(), viewSize.y * 1f / fullSize.getHeight());
				// The sensor-relative correction angle is undone by rotating through its negative.
				rotate.setRotate(-Util.correctOrientationRelativeToSensor(((SurfaceTextureRenderer)renderer).isCliDisplay()));

				android.graphics.Matrix cropToViewTrans = new android.graphics.Matrix(translate);
				cropToViewTrans.postConcat(scale);
				cropToViewTrans.postConcat(rotate);
				cropToViewTrans.mapPoints(dst);

				// Min and max keep the ortho bounds ordered even after the rotation reverses the
				// corner order.
				Matrix.orthoM(orthoMatrix, 0, Math.min(dst[0], dst[2]), Math.max(dst[0], dst[2]),
						Math.min(dst[1], dst[3]), Math.max(dst[1], dst[3]), 10.0f, 20.0f);
			}
		}

		// Binding the framebuffer and setting its viewport must come before the draw, or the
		// texture would render to the current target.
		GlToolBox.bindFramebuffer(GLES20.GL_FRAMEBUFFER, offScreenTexture.getFb());
		offScreenTexture.setViewPort();
		texture.setPostTranslation(0.0f, 0.0f, 0.0f);

		// Desktop and CLI displays get an extra post rotation that the phone display does not.
		if (CameraApp.sInstance.mDesktopMode || ((SurfaceTextureRenderer)renderer).isCliDisplay())
		{
			texture.setPostRotation(0f, 0f, 1f);
		}

		Vector3F scale = offScreenTexture.getScale(4);
		// For multiples of 180 the texture flips around x and keeps the framebuffer scale;
		// otherwise it flips around y and swaps the x and y scale.
		if (0 == (orientation % 180))
		{
			texture.setRotation(180, 1f, 0f, 0f);
			texture.setScale(4, scale);
		}
		else
		{
			texture.setRotation(180, 0f, 1f, 0f);
			texture.setScale(4, new Vector3F(scale.y, scale.x, 1));
		}

		CameraPreview.getViewMatrixOrigin();
		float[] view = CameraPreview.VIEW_MATRIX;
		float[] newViewMatrix = new float[16];
		// Copying keeps the rotate and mirror steps below from altering the shared
		// CameraPreview.VIEW_MATRIX.
		System.arraycopy(view, 0, newViewMatrix, 0, 16);
		Texture.rotate(newViewMatrix, orientation, 0.0f, 0.0f, -1f);
		// Flip the output when front mirroring is disabled
		if ((((SurfaceTextureRenderer)renderer).isCliDisplay() ||
				CameraCharacteristics.LENS_FACING_FRONT == (Integer) SettingsManager.getCameraCharacteristic(CameraCharacteristics.LENS_FACING)) &&
				!(Boolean) SettingsManager.get(SettingsManager.FRONT_MIRROR).mValue)
		{
			// The mirror axis follows the orientation: horizontal for 0 and 180, vertical for 90
			// and 270.
			if (0 == orientation || 180 == orientation)
			{
				Matrix.scaleM(newViewMatrix, 0, -1f, 1f, 1f);
			}
			else
			{
				Matrix.scaleM(newViewMatrix, 0, 1f, -1f, 1f);
			}
		}
		texture.draw(newViewMatrix, orthoMatrix);
	}

	@Override
	public final String getTag()
	{
		return "PostCapture";
	}

	@Override
	public final Collection<StateKey> getStatesToListenFor()
	{
		// Must include every key that stateChanged tests; a branch whose key is missing here would
		// never run.
		Set<StateKey> keys = new ArraySet<>();
		keys.addAll(StateHelper.STATE_KEYS_IDLE);
		keys.addAll(StateHelper.STATE_KEYS_APP_CLOSING);

		keys.addAll(Arrays.asList(new StateKey[]{
				CameraModeSwitch.MODE_WAIT_LOADING_KEY, MultiShotStates.MULTI_SHOT_KEY,
				SingleShotStates.SINGLE_SHOT_KEY, SingleShotStates.SS_CAPTURE_KEY,
				SingleShotStates.SS_CAPTURE_CODEC_KEY, SingleShotStates.SS_MCF_CAPTURE_KEY, VideoStates.VIDEO_KEY,
				VideoStates.VIDEO_STOP_CAPTURE_KEY, PanoShotStates.PANO_SHOT_KEY,
				WideSelfieShotStates.SELFIEWIDE_SHOT_KEY}));
		return keys;
	}

	public interface PostCaptureListener
	{
		void onPostCaptureAvailable(McfJpegRequestHolder mcfJpegRequestHolder, PostCaptureFrame previewFrame);
	}

	/**
	 * Runs under this object's monitor, usually on the GL thread: it uploads pending YUV, skips
	 * requests that are not the highest priority outside scan mode, builds one frame, hands it to
	 * each listener and then posts a SnapshotCleanup for the sequence id. A null request skips
	 * both the priority check and the cleanup.
	 */
	public final synchronized void notifyPostCaptureListeners(McfJpegRequestHolder mcfJpegRequestHolder)
	{
		if (!isTexInitialized())
		{
			return;
		}

		if (CAPTURING_VIDEO != mCaptureType && CAPTURING_PANO != mCaptureType)
		{
			// Upload pending YUV data if the texture is loaded
			if (mPostViewTex.mTextureID[0] != -1 && mPostViewTex.mDirty)
			{
				mPostViewTex.loadYuvTex();
				mPostViewTex.mFirstFrame = true;
			}
		}

		if (mcfJpegRequestHolder != null && !SettingsHelper.isScanMode()
				&& !isHighestPriority(mcfJpegRequestHolder)) {
			return;
		}
		PostCaptureFrame previewFrame = getPreviewFrame(mcfJpegRequestHolder);
		for (PostCaptureListener listener : mPostCaptureListeners)
		{
			listener.onPostCaptureAvailable(mcfJpegRequestHolder, previewFrame);
		}

		if (mcfJpegRequestHolder != null) {
			int seqId = mcfJpegRequestHolder.mSeqId.mSeqId;
			PhotosProvider.sHandler.post(new PhotosProvider.SnapshotCleanup(seqId));
		}
	}

	/**
	 * Synchronized so writes from state events and reads by the synchronized draw and notify
	 * methods use the same lock.
	 */
	public final synchronized void setCaptureType(int type)
	{
		mCaptureType = type;
	}
}
