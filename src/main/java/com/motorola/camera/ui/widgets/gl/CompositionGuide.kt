/*
 * Draws an optional composition grid over the camera preview and decides from camera state-machine
 * events when it is shown, hidden or rebuilt. The renderer calls loadTextures to build and style
 * the GridTexture, onSurfaceChanged and onRotate to refit it, and onPreDraw then onDraw each
 * frame. stateChanged hides the grid on closing, error, first use and UI-covering states. On idle
 * or recording states it rereads the settings through updateEnabledAndType, then setGridType, then
 * updateGridVisibility. mEnabled, mType, mUpdateFlag and mShouldKeepHidden are shared by these
 * paths and by the control-panel listener.
 */
package com.motorola.camera.ui.widgets.gl

import android.graphics.PointF
import android.graphics.RectF
import android.util.ArraySet
import com.motorola.camera.ui.controls_2020.ComponentVisibilityControl
import com.motorola.camera.CameraApp
import com.motorola.camera.Notifier
import com.motorola.camera.PreviewSize
import com.motorola.camera.fsm.ChangeEvent
import com.motorola.camera.fsm.camera.FsmContext
import com.motorola.camera.fsm.camera.FsmContext.BundleType
import com.motorola.camera.fsm.camera.StateKey
import com.motorola.camera.fsm.camera.UseCase
import com.motorola.camera.fsm.camera.states.CameraModeSwitch
import com.motorola.camera.fsm.camera.states.ErrorState
import com.motorola.camera.fsm.camera.states.FirstUseStates
import com.motorola.camera.fsm.camera.states.GalleryStates
import com.motorola.camera.fsm.camera.states.SingleShotStates
import com.motorola.camera.fsm.camera.states.SmartCameraStates
import com.motorola.camera.fsm.camera.states.SpotColorState
import com.motorola.camera.fsm.camera.states.StateHelper
import com.motorola.camera.fsm.camera.states.modes.CinemagraphModeStates
import com.motorola.camera.fsm.camera.states.modes.PhotoStates
import com.motorola.camera.fsm.camera.states.modes.ProPhotoStates
import com.motorola.camera.fsm.camera.states.modes.VideoStates
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.widgets.gl.textures.GridTexture

class CompositionGuide(renderer: iRenderer, manager: TextureManager) : iGlComponent(renderer, manager) {
    /**
     * 用于判断是否需要更新网格显示
     */
    @Volatile
    var mUpdateFlag = false

    /**
     *  网格是否启用
     */
    var mEnabled = false

    /**
     * 网格类型
     */
    var mType = 0

    /**
     * 当操作面板显示时，网格应该总是隐藏并忽略所有修改网格可见性尝试
     */
    var mShouldKeepHidden = false

    /**
     * 网格纹理
     */
    lateinit var mGrid: GridTexture

    /**
     * 控制面板触发通知时隐藏网格，之后再恢复
     */
    val mPanelTriggeredListener = ComponentVisibilityControl.createControlVisibilityByNotifier(
        {
            // Hide before setting the keep-hidden flag, because updateGridVisibility does nothing
            // while that flag is true.
            updateGridVisibility(false)
            mShouldKeepHidden = true
        },
        {
            // Clear the flag first so the next call can restore the grid to whatever mEnabled held
            // before the panel appeared.
            mShouldKeepHidden = false
            updateGridVisibility(mEnabled)
        },
        Notifier.TYPE.CONTROL_PANEL_TRIGGERED
    )

    override fun getTag(): String = TAG

    override fun getStatesToListenFor(): Collection<StateKey> {
        // The closing-state keys plus every key tested with isEntering, isReentering or isExiting
        // in stateChanged; a key missing here would never reach that method.
        val stateKeys: MutableSet<StateKey> = ArraySet()
        stateKeys.addAll(StateHelper.STATE_KEYS_APP_CLOSING)
        stateKeys.addAll(
            listOf(
                FirstUseStates.FIRST_USE_KEY,
                GalleryStates.GALLERY_OPEN_KEY,
                CameraModeSwitch.MODE_WAIT_LOADING_KEY,
                CameraModeSwitch.MODE_HIDE_UI_KEY,
                CameraModeSwitch.MODE_SHOW_UI_KEY,
                CameraModeSwitch.MODE_CHANGE_KEY,
                CinemagraphModeStates.CINEMAGRAPH_IDLE_KEY,
                ErrorState.ERROR_KEY,
                ProPhotoStates.PRO_PHOTO_IDLE_KEY,
                PhotoStates.PHOTO_IDLE_KEY,
                SingleShotStates.SS_CAPTURE_TIMER_KEY,
                SingleShotStates.SS_WAIT_FOR_MEMORY_KEY,
                VideoStates.CODEC_VIDEO_PAUSED_KEY,
                VideoStates.CODEC_VIDEO_RECORDING_KEY,
                VideoStates.VIDEO_IDLE_KEY,
                VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY,
                SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY,
                SpotColorState.SPOT_COLOR_DRAGGING_KEY
            )
        )
        return stateKeys
    }

    override fun loadTextures(): Boolean {
        // 创建网格纹理，并设置内边距、透明度、颜色及线宽
        mGrid = GridTexture(mRenderer)
        // Sizes are given in density-independent units; at a surface density of 3 the inset
        // becomes 4 × 3 = 12 pixels.
        mGrid.setPadding(GRID_INSET_P * (mRenderer as SurfaceTextureRenderer).surfaceDensity)
        mGrid.setAlpha(DEFAULT_ALPHA)
        mGrid.setColor(GlToolBox.Color.WHITE)
        mGrid.setLineWidth(GRID_LINE_W * (mRenderer as SurfaceTextureRenderer).surfaceDensity)
        // The grid starts hidden until a state event has read the settings.
        updateGridVisibility(false)
        return true
    }

    override fun unloadTextures() {
        // Only the reentering branch of stateChanged posts to mHandler, so clearing callbacks
        // drops any grid refresh still queued.
        mGrid.unloadTexture()
        mHandler.removeCallbacksAndMessages(null) // 移除所有待执行的回调
    }

    override fun onDraw(transform: FloatArray, viewMatrix: FloatArray, projMatrix: FloatArray) {
        mGrid.draw(transform, viewMatrix)
    }

    override fun onPreDraw(
        transform: FloatArray, viewMatrix: FloatArray,
        projMatrix: FloatArray
    ): Boolean {
        // Reports the texture's visibility, so a hidden grid tells the caller there is nothing to
        // draw.
        return mGrid.isVisible
    }

    override fun onSurfaceChanged(viewSize: PreviewSize, previewSize: PreviewSize) {
        // Refits the grid to the new preview rectangle and keeps the current mType.
        setGridType()
    }

    override fun onRotate(orientation: Int) {
        mOrientation = orientation
        // Geometry is recomputed on rotation only in desktop mode and only once the texture
        // exists.
        if (isTexInitialized && CameraApp.sInstance.mDesktopMode) {
            setGridType()
        }
    }

    @Synchronized
    override fun stateChanged(event: ChangeEvent) {
        // Events arriving before loadTextures has run are ignored, because mGrid is a lateinit
        // field.
        if (!isTexInitialized) {
            return
        }

        // 离开相机、出错、首次使用、模式切换等场景，隐藏网格
        if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)
            || event.isEntering(ErrorState.ERROR_KEY)
            || event.isEntering(FirstUseStates.FIRST_USE_KEY)
            || event.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY)
            || event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)
            || event.isEntering(SmartCameraStates.SMART_CAMERA_ACTIONS_UI_KEY)
            || event.isEntering(SpotColorState.SPOT_COLOR_DRAGGING_KEY)
        ) {
            // 录像中切换模式时不隐藏网格
            if (event.isEntering(CameraModeSwitch.MODE_CHANGE_KEY)
                && SettingsHelper.isVideoRecording(
                    (event.mFsmContext as FsmContext)
                )
            ) {
                // Returning here leaves both visibility and mEnabled unchanged while a video is
                // recording.
                return
            }
            updateGridVisibility(false)
            // Clearing mEnabled and mUpdateFlag means the grid stays off until an idle or
            // recording state rebuilds it from settings.
            mEnabled = false
            mUpdateFlag = false
            // 离开相机时解除控制面板监听
            if (event.isEntering(StateHelper.STATE_KEYS_APP_CLOSING)) {
                // Passing false unregisters the listener that MODE_WAIT_LOADING_KEY registers
                // below.
                ComponentVisibilityControl.registerControlPanelListener(
                    false,
                    mPanelTriggeredListener,
                    Notifier.TYPE.CONTROL_PANEL_TRIGGERED
                )
            }
            return
        }

        // 打开图库，使用自定义动画时隐藏网格
        if (event.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
            val galleryDataBundle =
                (event.mFsmContext as FsmContext).getBundle(BundleType.GALLERY) ?: return
            val doCloseAnimation =
                galleryDataBundle.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)
            if (doCloseAnimation) {
                updateGridVisibility(false)
                mEnabled = false
                mUpdateFlag = false
            }
            return
        }

        // 拍照后处于存储流程
        if (event.isEntering(SingleShotStates.SS_WAIT_FOR_MEMORY_KEY)) {
            // While saving after a single shot, the grid is hidden only when isDisplayFlashProcess
            // is true; nothing here turns it back on.
            if (SettingsHelper.isDisplayFlashProcess()) {
                updateGridVisibility(false)
            }
            return
        }

        // 进入拍照、录像等空闲或录制状态时刷新网格
        if (event.isEntering(PhotoStates.PHOTO_IDLE_KEY)
            || event.isEntering(ProPhotoStates.PRO_PHOTO_IDLE_KEY)
            || event.isEntering(CinemagraphModeStates.CINEMAGRAPH_IDLE_KEY)
            || event.isEntering(VideoStates.VIDEO_IDLE_KEY)
            || event.isEntering(VideoStates.CODEC_VIDEO_PAUSED_KEY)
            || event.isEntering(VideoStates.CODEC_VIDEO_RECORDING_KEY)
            || event.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)
            || event.isEntering(SingleShotStates.SS_CAPTURE_TIMER_KEY)
        ) {
            val regularCameraTransition =
                CameraModeSwitch.isUseCaseAny(
                    event.mFsmContext as FsmContext,
                    UseCase.CAMERA_SWITCH,
                    UseCase.CAMERA_AND_MODE_SWITCH,
                    UseCase.MONO_SWITCH
                )
            // Mode 16 is read as is; it is treated like a camera-switch transition in the check
            // below.
            val compact2RegularTransition = SettingsHelper.isCurrentMode(16)
            // 语音助手切换时进入倒计时或录像存储状态
            val isStateVoiceAssistantTakePicture =
                (event.isEntering(VideoStates.VIDEO_WAIT_FOR_MEMORY_KEY)
                        || event.isEntering(SingleShotStates.SS_CAPTURE_TIMER_KEY))
                        && CameraModeSwitch.isVoiceAssistantSwitch(
                    event.mFsmContext as FsmContext
                )

            // 非普通动作时，不刷新显示状态
            if ((regularCameraTransition || compact2RegularTransition) && !mUpdateFlag
                && !SettingsHelper.isVideoHDR10Mode() && !isStateVoiceAssistantTakePicture
            ) {
                return
            }
            updateEnabledAndType()
            setGridType()
            updateGridVisibility(mEnabled)
            // The pending refresh has been consumed.
            mUpdateFlag = false
            return
        }

        // 监听控制面板触发
        if (event.isEntering(CameraModeSwitch.MODE_WAIT_LOADING_KEY)) {
            // Passing true registers the listener, which can then hide the grid whenever the
            // control panel is triggered.
            ComponentVisibilityControl.registerControlPanelListener(
                true,
                mPanelTriggeredListener,
                Notifier.TYPE.CONTROL_PANEL_TRIGGERED
            )
            return
        }

        // 重新进入空闲状态时，异步刷新网格
        if (event.isReentering(PhotoStates.PHOTO_IDLE_KEY)
            || event.isReentering(ProPhotoStates.PRO_PHOTO_IDLE_KEY)
            || event.isReentering(CinemagraphModeStates.CINEMAGRAPH_IDLE_KEY)
            || event.isReentering(VideoStates.VIDEO_IDLE_KEY)
        ) {
            // The refresh runs later on mHandler, and the mode-16 check is made at that time
            // rather than when the event arrived.
            mHandler.post {
                if (!SettingsHelper.isCurrentMode(16)) {
                    updateEnabledAndType()
                    setGridType()
                    updateGridVisibility(mEnabled)
                }
            }
            return
        }

        // 退出隐藏UI状态时，标记需要刷新网格
        if (event.isExiting(CameraModeSwitch.MODE_HIDE_UI_KEY)) {
            if (!SettingsHelper.isCurrentMode(16)) {
                // Marks a refresh as pending, so the next idle entry is not skipped by the
                // transition check above.
                mUpdateFlag = true
            }
            return
        }
    }

    /**
     * 更新网格可见性，需要保持隐藏时不做修改
     */
    fun updateGridVisibility(visible: Boolean) {
        // While the control panel holds the grid hidden, every visibility request is dropped,
        // including requests to hide.
        if (mShouldKeepHidden) {
            return
        }
        mGrid.setVisibility(visible)
    }

    /**
     * 根据所选的网格类型更新GridTexture以绘制相应的网格
     */
    fun setGridType() {
        if (!isTexInitialized) {
            return
        }

        //设置布局大小为预览尺寸。
        val rect = RectF(CameraApp.sInstance.mPreviewRect)
        // 转换为以视图中心为原点、y轴向上的坐标
        val viewSizePts = PointF(mViewSize.width.toFloat(), mViewSize.height.toFloat())
        // Example: for a 1080×2400 view and a preview of 0,200,1080,1640, the result is left −540,
        // top 1000, right 540, bottom −440.
        val glRect = RectF(
            rect.left - viewSizePts.x / 2.0f,
            viewSizePts.y - rect.top - viewSizePts.y / 2.0f,
            rect.right - viewSizePts.x / 2.0f,
            viewSizePts.y - rect.bottom - viewSizePts.y / 2.0f
        )
        // 初始化正常网格大小
        mGrid.setRect(glRect)
        // 根据网格类型设置网格线
        val type = when (mType) {
            COMPOSITION_GUIDE_FOUR -> 1
            COMPOSITION_GUIDE_GOLDEN -> 5
            COMPOSITION_GUIDE_ROLE -> 3
            COMPOSITION_GUIDE_DIAGONAL -> 4
            COMPOSITION_GUIDE_THIRDS -> 2
            COMPOSITION_GUIDE_DUALCAPTURE -> 6
            else -> return
        }
        mGrid.setGridType(type)
    }

    /**
     * 根据设置更新网格是否启用及网格类型
     */
    fun updateEnabledAndType() {
        if (!isTexInitialized) {
            return
        }

        // 双摄拍摄且为对应布局时使用双摄网格，否则使用三分网格
        mType = if (
            SettingsHelper.isDualCaptureMode() && SettingsManager.isDualCaptureSSLayout()
        ) {
            COMPOSITION_GUIDE_DUALCAPTURE
        } else {
            COMPOSITION_GUIDE_THIRDS
        }

        // 检查三分之一规则
        mEnabled = SettingsManager.get(
            SettingsManager.ASSISTIVE_GRID
        )!!.mValue as Boolean

        // 检查组合网格
        if (!mEnabled) {
            // The stored composition-guide value becomes mType directly, so it must be one of the
            // constants in the companion.
            mType = SettingsManager.get(
                SettingsManager.COMPOSITION_GUIDE
            )!!.mValue as Int
            // Example: a stored value of 0 gives mEnabled false, and a stored value of 3 gives
            // mEnabled true with type DIAGONAL.
            mEnabled = COMPOSITION_GUIDE_OFF != mType
        }
    }

    /**
     * The public constants are the values mType takes and the values the composition-guide setting
     * is compared against.
     */
    companion object {
        /**
         * 不显示任何网格
         */
        const val COMPOSITION_GUIDE_OFF = 0

        /**
         * 三分网格，缺省类型
         */
        const val COMPOSITION_GUIDE_THIRDS = 2

        /**
         * 双摄拍摄布局下的网格
         */
        const val COMPOSITION_GUIDE_DUALCAPTURE = 6

        private const val TAG = "CompositionGuide"

        /**
         * 网格线宽（乘以屏幕密度）
         */
        private const val GRID_LINE_W = 1.00f

        /**
         * 网格内边距（乘以屏幕密度）
         */
        private const val GRID_INSET_P = 4f

        /**
         * 网格默认透明度
         */
        private const val DEFAULT_ALPHA = 0.6f

        /**
         * 四分网格
         */
        const val COMPOSITION_GUIDE_FOUR = 1

        /**
         * 对角线网格
         */
        const val COMPOSITION_GUIDE_DIAGONAL = 3

        /**
         * 十字网格
         */
        const val COMPOSITION_GUIDE_ROLE = 4

        /**
         * 黄金分割网格
         */
        private const val COMPOSITION_GUIDE_GOLDEN = 5
    }
}
