/*
 * Draws a horizontal carousel of mode cells on the GL surface, with a rounded border marking the
 * centred cell and reload and edit buttons, and turns touches on it into mode switches. onUiEvent
 * passes untransformed events to handleUiEvent. That method either drags the row through
 * mDragBehavior and onSliderMoving, or tests swipes made elsewhere with checkSwitchMode and
 * switchToDrag. Those swipe paths and onItemClick all switch through ModeChangeHelper.switchMode.
 * The row's offset is kept at minus the centred cell's x. Animations are keyed in
 * mAnimationTracker and advanced in onPreDraw before onDraw. setSize must run before drawing, and
 * loadTexture fills the row.
 */
package com.motorola.camera.ui.widgets.gl.textures

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PointF
import android.opengl.Matrix
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.accessibility.AccessibilityManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.motorola.camera.CameraApp
import com.motorola.camera.FeaturesUtil
import com.motorola.camera.JsonConfig
import com.motorola.camera.Notifier
import com.motorola.camera.PreviewSize
import com.motorola.camera.Util
import com.motorola.camera.fsm.camera.Constants
import com.motorola.camera.fsm.camera.Trigger
import com.motorola.camera.mode.ModeChangeHelper
import com.motorola.camera.settings.ModeSettingsHelper
import com.motorola.camera.settings.Setting
import com.motorola.camera.settings.SettingsHelper
import com.motorola.camera.settings.SettingsManager
import com.motorola.camera.ui.layoutmanager.ILayoutManager
import com.motorola.camera.ui.widgets.gl.AnimationTracker
import com.motorola.camera.ui.widgets.gl.PanoUIComponentMultiAnimationAdapter
import com.motorola.camera.ui.widgets.gl.ShutterComponentListener
import com.motorola.camera.ui.widgets.gl.SurfaceTextureRenderer
import com.motorola.camera.ui.widgets.gl.Vector3F
import com.motorola.camera.ui.widgets.gl.animations.FadeAnimation
import com.motorola.camera.ui.widgets.gl.animations.GeneralAnimation
import com.motorola.camera.ui.widgets.gl.animations.TranslateAnimation
import com.motorola.camera.ui.widgets.gl.iGlComponent
import com.motorola.camera.ui.widgets.gl.iRenderer
import com.motorola.camera.ui.widgets.gl.textures.modes.BitmapTextCell
import com.motorola.camera.ui.widgets.gl.textures.modes.ButtonCell
import com.motorola.camera.ui.widgets.gl.textures.modes.ModeLayoutTexture
import com.motorola.camera.ui.widgets.gl.textures.modes.ModeUtils
import com.motorola.camera.ui.widgets.gl.textures.modes.TableCell
import com.motorola.camera.ui.widgets.gl.textures.modes.TableRow
import com.motorola.camera.utility.Flags
import com.motorola.camera3.R
import java.lang.reflect.Method
import kotlin.math.abs
import kotlin.math.sqrt

class ModesSliderTexture(parent: iGlComponent, renderer: iRenderer) : AnimatedButtonTexture(renderer, parent) {
  /**
   * Gesture state flags from ModeUtils.GridFlag. handleUiEvent adds SLIDER_TOUCH_DOWN on a slider
   * press and onSliderMoving adds LIST_MOVING. A new slider press, an up after a swipe outside the
   * slider, and the end of a slider drag clear them.
   */
  @JvmField val mFlags: Flags = Flags(ModeUtils.GridFlag::class.java)

  /**
   * Elapsed-realtime deadline before which drag switching is off. Zero or negative means there is
   * no deadline, so the initial -1 leaves drag switching on.
   */
  @JvmField var mDragDisableTime: Long = -1L
  /**
   * Swipe axis of a touch that began outside the slider: 1 while undecided, 2 when movement runs
   * along x in portrait or along y in landscape, and 3 otherwise. It is reset to 1 on each such
   * down and up.
   */
  var mDragDirection: Int = 1

  /**
   * Every cell made by ModeUtils.createSlider, kept so reverseColor can recolour them and
   * unloadTexture can free them.
   */
  val mCellAll: MutableList<BitmapTextCell?> = ArrayList()
  val mDialogClickListener: DialogInterface.OnClickListener? = ModesSliderDialogListener(this, 0)

  val mDragBehavior: ModesSliderDragBehavior = ModesSliderDragBehavior(this)
  /**
   * Pixels per dp of the render surface; every dp size below is multiplied by it.
   */
  val mDensity: Float = (mRenderer as SurfaceTextureRenderer).surfaceDensity

  var mOrientation: Int = 0
  /**
   * Pointer position at the last accepted down; total swipe distances are measured from it.
   */
  var mOnDownOrigin: PointF? = null
  /**
   * Pointer position at the previous event of a slider drag; each move hands the x step since then
   * to the drag behaviour.
   */
  var mLastPosition: PointF? = null
  /**
   * The first flag is set by a down on the slider itself, the second by a down elsewhere inside
   * the ignore bounds. Together they pick which branch of handleUiEvent takes the following moves
   * and the up.
   */
  var mOnSliderDownHandled: Boolean = false
  var mOnOtherDownHandled: Boolean = false

  @JvmField var mIsModeMenu: Boolean = false

  /**
   * Screen x bounds, centred on zero, within which a down outside the slider may start a swipe
   * switch. setSize narrows them by 24dp on each side when gesture navigation is on.
   */
  var mLeftIgnoreArea: Float = 0f
  var mRightIgnoreArea: Float = 0f

  @JvmField var mResetDialog: AlertDialog? = null

  @JvmField val mSlider: ModeLayoutTexture
  /**
   * Mask passed to every setOpacity call in onDraw: 6 when the platform reports high text
   * contrast, otherwise 4.
   */
  val mSliderMask: Int
  @JvmField val mBorder: SmoothRectangleTexture
  @JvmField val mAnimationTracker: AnimationTracker
  /**
   * Border height in pixels, scaled by the font scale in the init block.
   */
  val mBorderH: Int

  @JvmField val mReload: ModeButtonTexture
  @JvmField val mEdit: ModeButtonTexture

  /**
   * Assigned by setSize. onDraw, the talkback methods and the single-mode layout read it, so
   * setSize must run before any of them.
   */
  lateinit var mViewSize: PreviewSize

  /**
   * Count of open continuous-render requests. Each requestRenderContinuously needs a matching
   * requestRenderWhenDirty, and rendering goes back to on-demand only when the count reaches zero.
   */
  var mAnim: Int = 0
  @JvmField var mRows: TableRow? = null

  /**
   * Extra cell, hidden by default, that stands in for a mode not present in the row. Its tag and
   * text are rewritten to that mode before it is shown.
   */
  var mTempBtn: BitmapTextCell? = null

  /**
   * Cell placed after the mode cells and tagged 1000. While the row is centred on it, onDraw also
   * draws the edit and reload buttons.
   */
  var mMenuBtn: ButtonCell? = null

  /**
   * Set when a second pointer joins a slider drag. Later moves then pass a zero distance until the
   * next slider down clears it.
   */
  var mSkipGestureDetector: Boolean = false
  /**
   * Where a down landed on reload or edit. A move more than 4dp away from it cancels both buttons'
   * touch.
   */
  var mBtnDownPosition: PointF? = null

  /**
   * Tag of the selected cell at the last down, -1 if there is none, or 1000 while the mode menu
   * flag is set.
   */
  @JvmField var mFromMode: Int = 0
  /**
   * While true, handleUiEvent never treats touches as drag switches.
   */
  @JvmField var mSkipDragSwitch: Boolean = false

  init {
      mSlider = ModeLayoutTexture(parent, renderer, true)
      mSlider.mForceUp = true
      val r = renderer as SurfaceTextureRenderer

      // All four corners of the off-screen texture get the onPrimary colour as RGBA floats in
      // 0..1, four values per corner. For example, corner 2 writes indices 8 to 11. The texture's
      // lock is held so code locking the same texture sees all 16 values written together.
      val disabledOffscreenColor = r.colors.onPrimary
      val cornerColors = intArrayOf(disabledOffscreenColor, disabledOffscreenColor, disabledOffscreenColor, disabledOffscreenColor)
      val offScreenTexture = mSlider.mOffScreenTexture
      synchronized(offScreenTexture) {
        for (i in 0 until 4) {
          val base = i * 4
          offScreenTexture.mColors[base] = Color.red(cornerColors[i]) / 255.0f
          offScreenTexture.mColors[base + 1] = Color.green(cornerColors[i]) / 255.0f
          offScreenTexture.mColors[base + 2] = Color.blue(cornerColors[i]) / 255.0f
          offScreenTexture.mColors[base + 3] = Color.alpha(cornerColors[i]) / 255.0f
        }
      }

      // On API 35 and above, the mask depends on the accessibility high text contrast setting. The
      // lookup needs a UI context and falls back to false on any failure, so older builds, a
      // missing context and failed lookups all give 4.
      if (Util.isAtLeastBuildVersion(35)) {
        val app = CameraApp.sInstance!!
        var highTextContrast = false
        if (r.uiContext != null) {
          if (app.mAccessibilityManager == null) {
            app.mAccessibilityManager = app.getSystemService("accessibility") as AccessibilityManager?
          }
          val accessibilityManager = app.mAccessibilityManager
          // isHighTextContrastEnabled is not public API, so it is looked up by reflection
          var method: Method? = null
          if (accessibilityManager != null) {
            try {
              method = accessibilityManager.javaClass.getMethod("isHighTextContrastEnabled")
            } catch (e: NoSuchMethodException) {
              Log.i("CameraApp", "isHighTextContrastEnabled not found in AccessibilityManager")
              method = null
            }
          }
          if (method != null) {
            try {
              val result = method.invoke(app.mAccessibilityManager)
              highTextContrast = if (result is Boolean) result else false
            } catch (e: Exception) {
              Log.i("CameraApp", "isHighTextContrastEnabled invoked with an exception")
              highTextContrast = false
            }
          }
        }
        if (highTextContrast) {
          mSliderMask = 6
        } else {
          mSliderMask = 4
        }
      } else {
        mSliderMask = 4
      }

      // Slider border
      mBorder = SmoothRectangleTexture(renderer, r.colors.primaryMain)
      mAnimationTracker = AnimationTracker()
      mBorder.setBgColor(r.colors.surfaceMedium)

      // Only half of the font scale's excess over 1 is applied. Example: font scale 1.3 gives
      // 1.15, and at density 3 the border is 1.15 * 96 = 110 pixels high after truncation.
      val fontScale = ((mRenderer as SurfaceTextureRenderer).mSurfaceView.mFontScale - 1.0f) / 2.0f + 1.0f
      mBorderH = (fontScale * (mDensity * 32.0f)).toInt()

      // Reload button
      mReload = ModeButtonTexture(this, mRenderer, R.drawable.carousel_reload, 0)
      // Both buttons start hidden and fully transparent, each with a touch slop of 10;
      // animateReload and animateEdit fade them in later.
      mReload.setClickable(true)
      mReload.touchBehavior.mInitialTouchSlop = 10.0f
      mReload.setVisibility(false)
      mReload.setAlpha(0.0f)

      // Edit button
      mEdit = ModeButtonTexture(this, mRenderer, R.drawable.ic_edit, 1)
      mEdit.setClickable(true)
      mEdit.touchBehavior.mInitialTouchSlop = 10.0f
      mEdit.setVisibility(false)
      mEdit.setAlpha(0.0f)

      // Root
      mRows = mSlider.row()
      mRows!!.mFixedHeight = 64
      mRows!!.mGravity = 2

      // The temp cell starts with the text for mode -1 and tag -1; updateTempModeText replaces
      // both before it is shown.
      mTempBtn = BitmapTextCell(this.mRenderer, ModeUtils.getModeText(this.mRenderer, -1, true), -1, true, false)
      mTempBtn!!.mUnSelectedColor = Color.WHITE
      mTempBtn!!.mSelectedColor = (mRenderer as SurfaceTextureRenderer).colors.onPrimary

      mMenuBtn = ButtonCell(mRenderer, ModeUtils.getModeText(mRenderer, R.string.menu, true))
  }

  /**
   * Rebuilds the row from a fresh createSlider list in this order: mode cells, the temp cell, then
   * the menu cell unless desktop mode is on. The temp cell is hidden, updateSingleModeCell(1000)
   * shows the mode cells, and the row is centred on the menu cell, so any earlier centred position
   * is dropped. Reload is switched on only when it was hidden and the slider is not the default
   * one, and that result is passed to talkback.
   */
  fun updateLayout() {
    // reset slider
    val cellList = ModeUtils.createSlider(mRenderer, false)!!

    mCellAll.addAll(cellList)

    mSlider.clearRowAndAdapter(mRows)

    for (cell: TableCell? in cellList) {
      mRows!!.addCell(cell)
      cell!!.mAlign = 1
    }

    var reloadVisible = false
    if (!mReload.isVisible() && !ModeSettingsHelper.isDefaultSlider()) {
      mReload.setAlpha(1.0f)
      mReload.setVisibility(true)
      reloadVisible = true
    }

    mRows!!.addCell(mTempBtn)
    mTempBtn!!.mAlign = 1

    if (!CameraApp.sInstance!!.mDesktopMode) {
      mRows!!.addCell(mMenuBtn)
      mMenuBtn!!.mTag = 1000
      mMenuBtn!!.mAlign = 1
    }

    mTempBtn!!.setVisibility(false)
    mTempBtn!!.isGone = true

    mSlider.updateAdapter(mRows)
    // Only portrait angles are passed on; in landscape the slider keeps its current orientation.
    if (mDisplayOrientation == 0 || mDisplayOrientation == 180) {
      mSlider.setOrientation(mDisplayOrientation)
    }
    updateSingleModeCell(1000)

    moveSlider(mMenuBtn)

    (mRenderer as SurfaceTextureRenderer).mRenderRequest = true // add or remove mTempBtn,cause update layout
    updateTalkback(reloadVisible)
  }

  /**
   * Places the component at height posY, resets the slider and border offsets, and puts reload
   * 40dp left of the right edge. Edit goes 50dp right of centre plus half the menu cell's width.
   * The selected cell is recentred unless a fling (tracker key 4) is running, because moveSlider
   * would otherwise jump over the fling midway.
   */
  fun updateLayout(viewSize: PreviewSize, posY: Float) {
    mSlider.setPostTranslation(0.0f, 0.0f, 0.0f)
    setPostTranslation(0.0f, posY, 0.0f)
    mBorder.setSize(1.0f, 1.0f)
    mBorder.setPostTranslation(0.0f, 0.0f, 0.0f)

    mReload.setPostTranslation(viewSize.width / 2.0f - 40.0f * mDensity, 0.0f, 0.0f)
    mEdit.setPostTranslation(50.0f * mDensity + mMenuBtn!!.getContentSize().x / 2.0f, 0.0f, 0.0f)
    val select = selectCell
    if (select != null) {
      if (mAnimationTracker.existAnimation(4)) {
        return
      }
      moveSlider(select)
    }
  }

  /**
   * Flings the row to a cell. The target is the cell under the position the row would reach after
   * velocity * 60 pixels, and the row's y is kept. x is negated because the row offset is minus
   * the centred cell's x. Running flings and select slides (keys 1 and 4) are cancelled first. The
   * new 160 ms decelerating slide is tracked as key 4, which blocks new downs and layout
   * recentring until it ends.
   */
  @Synchronized
  fun animateDrag(distance: Float, velocity: Float) {
    mAnimationTracker.cancelAnimation(4)
    mAnimationTracker.cancelAnimation(1)
    val from = mSlider.getTranslation(4)
    val to = getFlyDistance(velocity * 60.0f)
    to.y = from.y
    to.x *= -1.0f
    val flyAnim = TranslateAnimation(PanoUIComponentMultiAnimationAdapter(5, this, to), 160L, from, to)
    flyAnim.mInterpolator = DecelerateInterpolator()
    flyAnim.startAnimation(mDisplayOrientation, mSlider)
    mAnimationTracker.addAnimation(flyAnim, 4)
  }

  /**
   * Runs for each drag step. It clamps the row so no point beyond the first or last cell can be
   * centred, moves the row, stretches the border between the widths of the cells on either side of
   * the centre, and selects the visible cell nearest the centre.
   */
  fun onSliderMoving(delta: Float, position: Vector3F) {
    mSlider.cancelTouch()
    val size = mSlider.mTableAdapter.size
    var first = (mSlider.mTableAdapter[0] as Texture).getPostTranslation()
    // While the temp cell shows, the left limit is the first cell tagged 0, 1 or 44 rather than
    // the row's first cell.
    if (mTempBtn!!.isVisible()) {
      for (i in 0 until mSlider.mTableAdapter.size) {
        val cell = mSlider.mTableAdapter[i] as TableCell
        val tag = cell.mTag
        if (tag == 0 || tag == 1 || tag == 44) {
          first = cell.getTranslation(4)
          break
        }
      }
    }
    val last = (mSlider.mTableAdapter[size - 1] as Texture).getPostTranslation()
    // keep the slider between the first and the last cell
    if (position.x > -first.x) {
      position.x = -first.x
    } else if (position.x < -last.x) {
      position.x = -last.x
    }
    mSlider.setPostTranslation(position)
    // From here on, position.x is the x of the point under the centre in cell coordinates.
    position.x *= -1.0f

    var previous: TableCell? = null
    var next: TableCell? = null
    // previous ends as the last visible cell left of the centre and next as the first visible cell
    // at or right of it. Either one is null at the ends, and the border then takes the other
    // cell's width.
    for (cell in mRows!!.mCols) {
      val cellPos = cell.getTranslation(4)
      if (!cell.isVisible()) {
        continue
      }
      if (!(cellPos.x < position.x)) {
        next = cell
        break
      }
      previous = cell
    }
    if (previous == null) {
      updateBorderSize(next)
    } else if (next == null) {
      updateBorderSize(previous)
    } else {
      val nextWidth = getBorderWidth(next)
      val previousWidth = getBorderWidth(previous)
      // Width is interpolated linearly with distance. Example with positive delta: previous is 100
      // wide at x 0, next is 140 wide at x 200, and the centre is at 50, giving 40 / 200 * 50 +
      // 100 = 110. With delta not positive, the same width is measured back from next: 140 - 40 /
      // 200 * 150 = 110.
      mBorder.setSize(
        if (delta > 0.0f)
          (nextWidth - previousWidth) / abs(next.getTranslation(4).x - previous.getTranslation(4).x) *
            abs(previous.getTranslation(4).x - position.x) + previousWidth
        else
          nextWidth - (nextWidth - previousWidth) / abs(next.getTranslation(4).x - previous.getTranslation(4).x) *
            abs(next.getTranslation(4).x - position.x),
        mBorderH.toFloat()
      )
    }

    val slidePos = mSlider.getTranslation(4)
    slidePos.x *= -1.0f
    var nearest: TableCell? = null
    var minDistance = Float.MAX_VALUE
    for (cell in mRows!!.mCols) {
      if (!cell.isVisible()) {
        continue
      }
      val distance = abs(cell.getTranslation(4).x - slidePos.x)
      if (distance < minDistance) {
        nearest = cell
        minDistance = distance
      }
    }
    val current = selectCell
    // Selection changes and a redraw is requested only when the nearest cell differs from the
    // selected one, not on every step.
    if (nearest != null && current != null && nearest != current) {
      nearest.setSelected(true)
      current.setSelected(false)
      mSlider.setDirty()
      (mRenderer as SurfaceTextureRenderer).mRenderRequest = true
    }
    mFlags.add(ModeUtils.GridFlag.LIST_MOVING)
  }

  /**
   * Paired with requestRenderWhenDirty through mAnim, so overlapping animations keep continuous
   * rendering until the last one ends.
   */
  fun requestRenderContinuously() {
    mAnim++
    (mRenderer as SurfaceTextureRenderer).requestRenderContinuously(mComponent)
  }

  fun requestRenderWhenDirty() {
    if (--mAnim <= 0) {
      (mRenderer as SurfaceTextureRenderer).requestRenderWhenDirty(mComponent)
    }
  }

  /**
   * Fades edit in from transparent over 100 ms under tracker key 2.
   */
  @Synchronized
  fun animateEdit() {
    mEdit.setAlpha(0.0f)
    val animFade = FadeAnimation(ShutterComponentListener(this, true, 1), 100L, 0.0f, 1.0f, 2, 0)
    animFade.startAnimation(0, mEdit)
    mAnimationTracker.addAnimation(animFade, 2)
  }

  @Synchronized
  fun animateMoveSlider(mode: Int) {
    animateMoveSliderImpl(mode)
  }

  /**
   * Slides the row so the cell for mode is centred. The pixel distance is used as the duration in
   * ms, clamped to 10..160. Example: 300 pixels gives 160 ms, 5 gives 10, and 80 gives 80. Nothing
   * happens before loading or when no cell carries the mode's slider tag, except that modes 6 and
   * 18 fall back to a cell tagged 18, then 6. The listener receives the border's start width and
   * the change needed to reach the target width.
   */
  @Synchronized
  fun animateMoveSliderImpl(mode: Int) {
    if (!mLoaded) return
    mAnimationTracker.cancelAnimation(1)
    mAnimationTracker.cancelAnimation(4)

    val posPrevious = mSlider.getTranslation(4)

    var select = mSlider.findTag(ModeSettingsHelper.convertToSliderMode(mode))
    if (select == null) {
      if (mode != 6 && mode != 18) return
      // convert portrait mode
      select = mSlider.findTag(18)

      if (select == null) {
        select = mSlider.findTag(6)
      }
      if (select == null) return
    }
    val posNow = Vector3F(-select.getTranslation(4).x, posPrevious.y, 0.0f)

    setClickable(false) // block click during anim
    val previousW = mBorder.getScaledWidth()
    val widthOffset: Float = this.getBorderWidth(select) - previousW
    val distance: Long = posNow.distance(posPrevious).toLong()
    val slideAnim = TranslateAnimation(ModesSliderSelectAnimationListener(this, select, widthOffset, posNow, posPrevious, previousW), if (distance > ANIM_FADE_TOTAL_TIME) ANIM_FADE_TOTAL_TIME else (if (distance < ANIM_FADE_HALF_TIME) ANIM_FADE_HALF_TIME else distance), posPrevious, posNow)
    slideAnim.startAnimation(mDisplayOrientation, mSlider)
    slideAnim.mInterpolator = LinearInterpolator()
    mAnimationTracker.addAnimation(slideAnim, 1)
  }

  /**
   * Fades reload in or out over 100 ms under key 3, replacing any running reload fade. It returns
   * early when asked to show on the default slider, or when reload already matches the target
   * visibility with alpha within 0.001 of 1 or 0.
   */
  @Synchronized
  fun animateReload(visible: Boolean) {
    if (visible && ModeSettingsHelper.isDefaultSlider()) return

    if (visible && mReload.isVisible() && abs(1.0f - mReload.mAlpha) <= 0.001f) { // VISIBLE
      return
    }

    if (!visible && !mReload.isVisible() && abs(mReload.mAlpha - 0.0f) <= 0.001f) { // GONE
      return
    }

    mAnimationTracker.cancelAnimation(3)
    val from = if (visible) 0.0f else 1.0f
    val to = if (visible) 1.0f else 0.0f
    val animFade = FadeAnimation(ModesSliderReloadAnimationListener(this, visible, from, to), 100L, from, to, 2, 0)
    animFade.startAnimation(0, mReload)
    mAnimationTracker.addAnimation(animFade, 3)
  }

  /**
   * Switches the row to multi mode through changeSliderToMultiMode. Each cell's FADE_IN and
   * FADE_OUT flags are swapped so the previous fade plays in reverse. The cells tagged 0, 1 or 44
   * and the menu cell are collected as anchors, and the target is the anchor matching mode.
   */
  @Synchronized
  fun animateSliderToMultiMode(mode: Int) {
    var reload: TableCell? = null
    var pro: TableCell? = null
    var select: TableCell? = null
    // setup before anim
    for (cell: TableCell? in mRows!!.mCols) {
      if (cell!!.mAnimFlags!!.contains(TableCell.AnimFlag.FADE_IN)) {
        cell.mAnimFlags!!.remove(TableCell.AnimFlag.FADE_IN)
        cell.mAnimFlags!!.add(TableCell.AnimFlag.FADE_OUT)
      } else if (cell.mAnimFlags!!.contains(TableCell.AnimFlag.FADE_OUT)) {
        cell.mAnimFlags!!.remove(TableCell.AnimFlag.FADE_OUT)
        cell.mAnimFlags!!.add(TableCell.AnimFlag.FADE_IN)
      }
      when (cell.mTag) {
        0 -> {
          reload = cell
        }
        1, 44 -> {
          pro = cell
        }
      }
    }

    when (mode) {
      0 -> {
        select = reload
      }

      1, 44 -> {
        select = pro
      }

      1000 -> {
        select = mMenuBtn
      }
    }

    if (select != null) {
      val selectPos = select.getTranslation(4)
      val slidePos = mSlider.getTranslation(4)
      // If the row is already centred on the target, positions are reset around it and it is
      // recentred. Otherwise the row offset moves by the gap between the temp cell and the
      // target's previous place, keeping the drawn position steady when the layout changes.
      if (abs(-slidePos.x - selectPos.x) < 0.001f) {
        mSlider.resetDragSliderModePosition(mRows, mode, reload, pro, mMenuBtn)

        moveSlider(select)
      } else {
        val p = select.mOldPosition
        val pos = if (p == null) select.getTranslation(4) else p
        val xDistance = mTempBtn!!.getTranslation(4).x - pos.x
        mSlider.resetClickSliderModePosition(mRows, xDistance)
        slidePos.x += xDistance
        mSlider.setPostTranslation(slidePos)
      }
    } else {
      // A mode with no anchor that is still on the slider only resets the menu mode, repositions
      // through updateSliderPosText and stops here.
      if (ModeSettingsHelper.sliderContainMode(mode)) {
        ModeSettingsHelper.resetSliderMenuMode()
        updateSliderPosText(mode)
        return
      }
    }

    mSlider.changeSliderToMultiMode(mRows, reload, pro, mMenuBtn, SliderCallback(this, 1))

    // Modes 0, 1 and 44 select their anchor at once; for mode 1000, selection is posted to the GL
    // thread as SliderCallback kind 2.
    if (mode == 0) {
      reload!!.setSelected(true)
      mSlider.setDirty()
    } else {
      if (mode == 1 || mode == 44) {
        pro!!.setSelected(true)
        mSlider.setDirty()
      } else if (mode == 1000) {
        (mRenderer as SurfaceTextureRenderer).runOnGlThread(SliderCallback(this, 2))
      }
    }
    val newSelect = mSlider.findTag(ModeSettingsHelper.convertToSliderMode(mode))
    // Before loading, a missing cell ends here without a redraw request.
    if (newSelect == null && !mLoaded) return
    if (newSelect != null) updateBorderSize(newSelect)
    (mRenderer as SurfaceTextureRenderer).mRenderRequest = true // for reload button
  }

  /**
   * Shows mode through the temp cell. Mode cells other than those tagged 0, 1, 44 and 1000 are
   * flagged to fade out, and the temp cell is made visible, selected and sized before the border
   * is fitted to it. With loadMT, the change is animated by changeSliderToSingleMode with callback
   * kind 0 and half the view width. Otherwise initTempModeLayout applies it at once and talkback
   * is updated.
   */
  @Synchronized
  fun animateSliderToSingleMode(mode: Int, loadMT: Boolean) {
    mSlider.updateSelected()
    updateTempModeText(mode)

    var reload: TableCell? = null
    var pro: TableCell? = null
    // setup before anim
    for (cell: TableCell? in mRows!!.mCols) {
      if (cell!!.mTag == 0) {
        reload = cell
      } else if (cell.mTag == 1 || cell.mTag == 44) {
        pro = cell
      } else if (cell.mTag != 1000) {
        cell.mAnimFlags!!.remove(TableCell.AnimFlag.FADE_IN)
        cell.mAnimFlags!!.add(TableCell.AnimFlag.FADE_OUT)
      }
    }

    mTempBtn!!.setVisibility(true) // visible from begin to make layout and animation work
    mTempBtn!!.isGone = false
    mTempBtn!!.mCellWidth = mTempBtn!!.getLayoutSize().x + mTempBtn!!.mPaddingLeft + mTempBtn!!.mPaddingRight // reload width first
    mTempBtn!!.mAnimFlags!!.remove(TableCell.AnimFlag.FADE_OUT)
    mTempBtn!!.mAnimFlags!!.add(TableCell.AnimFlag.FADE_IN)
    mTempBtn!!.setAlpha(1.0f)
    mTempBtn!!.setSelected(true)

    updateBorderSize(mTempBtn)

    if (loadMT) {
      mSlider.changeSliderToSingleMode(mRows, reload, pro, mTempBtn, mMenuBtn, SliderCallback(this, 0), true, mViewSize.width / 2.0f)
    } else {
      initTempModeLayout(mode)
      updateTalkback(mReload.isVisible())
    }

    (mRenderer as SurfaceTextureRenderer).mRenderRequest = true // add or remove mTempBtn,cause update layout
  }

  /**
   * Clears both down-handled flags so a later up or move is not taken as part of the cancelled
   * drag.
   */
  override fun cancelTouch() {
    super.cancelTouch()
    mSlider.cancelTouch()
    mOnOtherDownHandled = false
    mOnSliderDownHandled = false
  }

  /**
   * Switches mode when the swipe's x distance passes 64dp: toRight is true for positive distances
   * and false for negative ones. For example, at density 3 the threshold is 192 pixels. The case
   * is MENU_SWITCH while the mode menu flag is set. Nothing happens on a cli display or while
   * hidden, and the result tells the caller whether a switch started.
   */
  fun checkSwitchMode(posX: Float): Boolean {
    if (!(mRenderer as SurfaceTextureRenderer).isCliDisplay() && this.isVisible()) {
      val densityMinFlingDis = mDensity * 64.0f
      if (posX > densityMinFlingDis) {
        switchToDrag(if (!mIsModeMenu) Constants.SwitchCase.NORMAL_CASE else Constants.SwitchCase.MENU_SWITCH, true)
        return true
      } else if (posX < -densityMinFlingDis) {
        switchToDrag(if (!mIsModeMenu) Constants.SwitchCase.NORMAL_CASE else Constants.SwitchCase.MENU_SWITCH, false)
        return true
      }
    }
    return false
  }

  /**
   * The menu cell's border spans its whole content; other cells lose 8dp. For example, 120 pixels
   * of content at density 3 gives 96.
   */
  fun getBorderWidth(cell: TableCell): Float {
    return if (cell.mTag == 1000) {
      cell.getContentSize().x
    } else {
      cell.getContentSize().x - 8.0f * mDensity
    }
  }

  /**
   * No trigger is fired from here; mode changes go through ModeChangeHelper.
   */
  override fun getButtonEvent(): Trigger? {
    return null
  }

  /**
   * Walks cells left to right. Meeting preMode's tag first gives LEFT, meeting newtMode's tag
   * first gives RIGHT, and finding neither also gives LEFT.
   */
  fun getDirection(preMode: Int, newtMode: Int): Trigger.DragDirection? {
    for (cell: TableCell? in mRows!!.mCols) {
      if (cell!!.mTag == preMode) {
        return Trigger.DragDirection.LEFT
      }
      if (cell.mTag == newtMode) {
        return Trigger.DragDirection.RIGHT
      }
    }
    return Trigger.DragDirection.LEFT
  }

  /**
   * Adds velocityX to the row offset and returns the translation of the visible cell whose width
   * span contains the resulting centre. Past the first visible cell, it returns that cell; past
   * the last cell's centre, it returns the last cell; otherwise it returns the first visible cell.
   */
  fun getFlyDistance(velocityX: Float): Vector3F {
    val slidePos = mSlider.getTranslation(4)
    slidePos.x += velocityX
    val offset = slidePos.x
    for (cell: TableCell? in mRows!!.mCols) {
      val cellPos = cell!!.getTranslation(4)
      if (!cell.isVisible()) {
        continue
      }
      if (cellPos.x - cell.mCellWidth * 0.5f <= -offset && -offset <= cellPos.x + cell.mCellWidth * 0.5f) {
        return cell.getTranslation(4)
      }
    }
    // over left, get front
    var front: TableCell? = mRows!!.mCols.get(0)
    for (cell: TableCell? in mRows!!.mCols) {
      if (cell!!.isVisible()) {
        front = cell
        break
      }
    }
    if (-offset <= front!!.getTranslation(4).x) {
      return front.getTranslation(4)
    }

    // over right, get back
    val end: TableCell? = mRows!!.mCols.get(mRows!!.mCols.size - 1)
    if (-offset >= end!!.getTranslation(4).x) {
      return end.getTranslation(4)
    }

    return front.getTranslation(4)
  }

  /**
   * The slider's size is reported as this component's layout size.
   */
  override fun getLayoutSize(): PointF? {
    return mSlider.mSize
  }

  /**
   * Prefers the first selected cell. With none selected, it falls back to the cell tagged with the
   * current mode, and returns null when neither exists.
   */
  val selectCell: TableCell?
    get() {
      for (cell: TableCell? in mRows!!.mCols) {
        if (cell!!.mSelected) return cell
      }
      val mode = SettingsHelper.getCurrentMode()
      for (cell: TableCell? in mRows!!.mCols) {
        if (cell!!.mTag == mode) return cell
      }
      return null
    }

  /**
   * Routes touches in this component's coordinates. Downs, ups and cancels go first to reload and
   * edit, then to the slider when bit 1 of its touch flags is set. A down elsewhere within the
   * ignore bounds starts a swipe that may switch modes. Moves either drag the row, classify and
   * test the swipe, or cancel a button press that strayed. The result is true only when a button
   * or the slider took the event.
   */
  fun handleUiEvent(e: MotionEvent): Boolean {
    // Drag switching needs several conditions at once: no disable deadline or one already passed,
    // no running slider animation, no skip flag, and, in split screen, an event y not beyond the
    // negated component y.
    var dragFlag: Boolean = (mDragDisableTime <= 0 || SystemClock.elapsedRealtime() > mDragDisableTime)

    if (dragFlag) {
      val sliderTracker = mSlider.mAnimationTracker
      val noAnimation: Boolean
      synchronized(sliderTracker) {
        noAnimation = sliderTracker.mAnimationMap.isEmpty()
      }
      dragFlag = (noAnimation && !mSkipDragSwitch
        && !(((mRenderer as SurfaceTextureRenderer).isSplitScreen()
          && e.y > -getTranslation(4).y))
        )
    }

    // A second pointer during a slider drag freezes the drag distance for the rest of the gesture.
    if (e.pointerCount > 1 && mOnSliderDownHandled) {
      mSkipGestureDetector = true
    }

    if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_DOWN || e.action == MotionEvent.ACTION_CANCEL) {
      var child = mReload.onUiEvent(e) || mEdit.onUiEvent(e)
      if (child) {
        mBtnDownPosition = PointF(e.x, e.y)
        return true
      } else {
        mBtnDownPosition = null
      }
      // slider drag
      child = (mSlider.touchBehavior!!.mFlags and 1) == 1 && mSlider.onUiEvent(e)

      // check use drag switch
      if (!child && !dragFlag) return false

      // A down outside the slider starts swipe tracking only when the row has more than one cell,
      // the down is within the ignore bounds and no fling is running. Returning false lets the
      // event reach other handlers.
      if (!child && mRows!!.mCols.size > 1 && e.action == MotionEvent.ACTION_DOWN && e.x >= mLeftIgnoreArea && e.x <= mRightIgnoreArea) {
        if (mAnimationTracker.existAnimation(4)) {
          return false
        }

        mOnDownOrigin = PointF(e.x, e.y)
        mLastPosition = PointF(e.x, e.y)
        mOnOtherDownHandled = true
        val select = selectCell
        mFromMode = if (select != null) select.mTag else -1
        if (this.mIsModeMenu) {
          mFromMode = 1000
        }
        mDragDirection = 1

        return false
      }

      // A down taken by the slider starts a row drag, unless a fling is still running.
      if (child && (e.action == MotionEvent.ACTION_DOWN)) {
        mSkipGestureDetector = false
        mOnOtherDownHandled = false
        mFlags.clear()
        if (mAnimationTracker.existAnimation(4)) {
          return false
        }

        mOnDownOrigin = PointF(e.x, e.y)
        mLastPosition = PointF(e.x, e.y)
        mFlags.add(ModeUtils.GridFlag.SLIDER_TOUCH_DOWN)
        val select = selectCell
        mFromMode = if (select != null) select.mTag else -1
        mSlider.setDraggable(true)
        mOnSliderDownHandled = true
        return true
      }

      // On an up after a swipe outside the slider, a portrait swipe on axis 2 gets one last switch
      // check using the total x distance.
      if (mOnOtherDownHandled && (e.action == MotionEvent.ACTION_UP)) {
        mOnOtherDownHandled = false

        if ((mOrientation == 0 || mOrientation == 180) && mDragDirection == 2) {
          checkSwitchMode(e.x - mOnDownOrigin!!.x)
        } // switch end

        // clear values
        mDragDirection = 1
        mFlags.clear()
        return false
      }

      // Ends a slider drag by handing the last x step to the drag behaviour with false as the
      // third argument, where moves pass true. After a long press, it slides to the pressed cell,
      // first cancelling that cell's touch drag if it is animating.
      if (mOnSliderDownHandled && (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL)) {
        mOnSliderDownHandled = false
        if (mLastPosition != null) {
          val flingDis = e.x - mLastPosition!!.x
          mDragBehavior.drag(mOnDownOrigin, flingDis, false, mComponent)
        }

        if (mFlags.contains(ModeUtils.GridFlag.LIST_LONG_PRESS)) {
          val pressedCell = selectCell
          if (null != pressedCell) {
            // cancel list cell long press gesture
            val newMode = pressedCell.mTag
            if (pressedCell.isAnimation) {
              mSlider.cancelTouchDrag(Runnable { animateMoveSlider(newMode) })
            } else {
              animateMoveSlider(newMode)
            }
          }
        }
        // clear long press
        mFlags.clear()
      }
      return child
    }

    if (e.action == MotionEvent.ACTION_MOVE) {
      // While a slider drag is active, each move passes the x step since the previous event. When
      // drag switching is off, the move is swallowed without dragging.
      if (mFlags.contains(ModeUtils.GridFlag.SLIDER_TOUCH_DOWN)) {
        if (!dragFlag) {
          return true
        }
        val moveDis = e.x - mLastPosition!!.x
        val dragDis = if (mSkipGestureDetector) 0.0f else moveDis
        mDragBehavior.drag(mOnDownOrigin, dragDis, true, mComponent)
        mLastPosition!!.set(e.x, e.y)
        return true
      }
      if (mOnOtherDownHandled) {
        val portrait = mOrientation == 0 || mOrientation == 180
        // The axis is fixed at the first move where the x and y distances differ by 0.1 or more.
        // Example in portrait: moving 30 in x and 10 in y gives 2; moving 10 in x and 30 in y
        // gives 3.
        if (mDragDirection == 1) {
          val absX = abs(e.x - mOnDownOrigin!!.x)
          val absY = abs(e.y - mOnDownOrigin!!.y)
          mDragDirection = if (abs(absX - absY) < 0.1f) {
            1
          } else if (if (portrait) absX > absY else absY > absX) {
            2
          } else {
            3
          }
        }
        // Any swipe outside the slider cancels the slider's own touch. Portrait tests axis 2 and
        // landscape tests axis 3; both mean x moved more than y. A successful switch ends the
        // swipe so it fires only once.
        mSlider.cancelTouch()
        val switched = if (portrait && mDragDirection == 2) {
          checkSwitchMode(e.x - mOnDownOrigin!!.x)
        } else {
          !portrait && mDragDirection == 3 && checkSwitchMode(e.x - mOnDownOrigin!!.x)
        }
        if (switched) {
          mOnOtherDownHandled = false
        }
      } else {
        val downPosition = mBtnDownPosition
        if (downPosition != null) {
          val dx = downPosition.x - e.x
          val dy = downPosition.y - e.y
          // moved too far from the button, cancel its touch
          if (sqrt((dy * dy + dx * dx).toDouble()) > (mDensity * 4.0f).toDouble()) {
            mReload.cancelTouch()
            mEdit.cancelTouch()
            mBtnDownPosition = null
          }
        }
      }
    }

    return false
  }

  fun hideEdit() {
    mEdit.setVisibility(false)
  }

  /**
   * Lays out the temp cell for mode without animation. Mode cells other than those tagged 0, 1, 44
   * and 1000 are flagged to fade out, and the temp cell is selected with the border fitted to it.
   * Then changeSliderToSingleMode runs only when both a 0 cell and a 1 or 44 cell exist, and the
   * row is centred on the temp cell.
   */
  @Synchronized
  fun initTempModeLayout(mode: Int) {
    mSlider.updateSelected()
    updateTempModeText(mode)

    var reload: TableCell? = null
    var pro: TableCell? = null
    // setup before anim
    for (cell: TableCell? in mRows!!.mCols) {
      when (cell!!.mTag) {
        1000 -> {}
        0 -> {
          reload = cell
        }
        1, 44 -> {
          pro = cell
        }
        else -> {
          cell.mAnimFlags!!.remove(TableCell.AnimFlag.FADE_IN)
          cell.mAnimFlags!!.add(TableCell.AnimFlag.FADE_OUT)
        }
      }
    }

    mTempBtn!!.setVisibility(true)
    mTempBtn!!.isGone = true // hide, cause not doLayout yet
    mTempBtn!!.setAlpha(1.0f)
    mTempBtn!!.mAnimFlags!!.remove(TableCell.AnimFlag.FADE_OUT)
    mTempBtn!!.mAnimFlags!!.add(TableCell.AnimFlag.FADE_IN)
    mTempBtn!!.setSelected(true)

    updateBorderSize(mTempBtn)
    mSlider.doLayout() // first do layout, and then set visible

    mTempBtn!!.isGone = false
    if (null != reload && null != pro) {
      mSlider.changeSliderToSingleMode(mRows, reload, pro, mTempBtn, mMenuBtn, null, false, mViewSize.width / 2.0f)
    }
    moveSlider(mTempBtn)
    (mRenderer as SurfaceTextureRenderer).mRenderRequest = true // add or remove mTempBtn,cause update layout
  }

  /**
   * Fills the row by service mode. Video, photo, doc and slide services show only the cell tagged
   * 1, 0, 39 or 40; the video and photo cells get a fixed 64dp square content size. Desktop mode
   * shows the cells tagged 0, 1 and 44. Otherwise every cell is added, then the temp and menu
   * cells, with a 120dp centre border. The remaining setup is posted to the GL thread as
   * SliderCallback kind 3.
   */
  override fun loadTexture() {
    super.loadTexture()
    // The render request count is reset here, so requests left open from before loading no longer
    // hold continuous rendering.
    mAnim = 0
    val cellList = ModeUtils.createSlider(mRenderer, false)!!
    mCellAll.addAll(cellList)

    if (SettingsHelper.isVideoServiceMode()) {
      for (c: BitmapTextCell? in cellList) {
        if (c!!.mTag == 1) { // just show video mode
          mRows!!.addCell(c)
          c.mContentFixed = PointF((c.mRenderer as SurfaceTextureRenderer).surfaceDensity * 64.0f, (c.mRenderer as SurfaceTextureRenderer).surfaceDensity * 64.0f)
          break
        }
      }
    } else if (SettingsHelper.isPhotoServiceMode()) {
      for (c: BitmapTextCell? in cellList) {
        if (c!!.mTag == 0) {
          mRows!!.addCell(c)
          c.mContentFixed = PointF((c.mRenderer as SurfaceTextureRenderer).surfaceDensity * 64.0f, (c.mRenderer as SurfaceTextureRenderer).surfaceDensity * 64.0f)
          break
        }
      }
    } else if (SettingsHelper.isDocServiceMode()) {
      for (c: TableCell? in cellList) {
        if (c!!.mTag == 39) { // just show docs mode
          mRows!!.addCell(c)
          c.mAlign = 1
          break
        }
      }
    } else if (SettingsHelper.isSlideServiceMode()) {
      for (c: TableCell? in cellList) {
        if (c!!.mTag == 40) { // just show slide mode
          mRows!!.addCell(c)
          c.mAlign = 1
          break
        }
      }
    } else if (CameraApp.sInstance!!.mDesktopMode) {
      for (c: TableCell? in cellList) {
        if (c!!.mTag == 0 || c.mTag == 1 || c.mTag == 44) {
          mRows!!.addCell(c)
          c.mAlign = 1
        }
      }
    } else {
      mSlider.mCenterBorder = 120.0f * mDensity
      // add exists mode
      for (c: BitmapTextCell? in cellList) {
        mRows!!.addCell(c)
        c!!.mAlign = 1
      }
      mRows!!.addCell(mTempBtn)
      mTempBtn!!.mAlign = 1

      // add more
      mRows!!.addCell(mMenuBtn)
      mMenuBtn!!.mTag = 1000
      mMenuBtn!!.mAlign = 1
    }

    // In every service mode the temp cell starts hidden and gone.
    mTempBtn!!.setVisibility(false)
    mTempBtn!!.isGone = true
    mSlider.setDirty()

    mReload.loadTexture()
    mEdit.loadTexture()
    synchronized(mBorder) {}
    mSlider.loadTexture()
    mSlider.mRotateAnim = false

    (mRenderer as SurfaceTextureRenderer).runOnGlThread(SliderCallback(this, 3))
  }

  /**
   * Centres select at once by setting the row offset to minus its x. The border ends are rounded
   * with half the border height as radius, and the border is sized and shown. Cells tagged 6 or 18
   * also refresh their portrait text. select must not be null.
   */
  fun moveSlider(select: TableCell?) {
    val selectPosX = -select!!.getPostTranslation().x
    val targetPosition = Vector3F(selectPosX, 0.0f, 0.0f)
    mSlider.setPostTranslation(targetPosition)
    mBorder.mRadius = mBorderH / 2.0f
    updateBorderSize(select)
    mBorder.setVisibility(true)
    (mRenderer as SurfaceTextureRenderer).mRenderRequest = true // force reFrame
    if (select.mTag == 6 || select.mTag == 18) {
      updatePortraitText(select, true)
    }
  }

  /**
   * Sends talkback the selected index among cells that are neither gone nor fading out (0 if none
   * is selected), plus the left edge of the first cell in screen x. While the temp cell shows, the
   * first cell is the one tagged 1. Example: width 1080, a first cell at x -300 and 200 wide, and
   * a row offset of 150 give 540 - 400 + 150 = 290. RELOAD_RIGHT is 40dp when reload shows and -1
   * otherwise.
   */
  fun moveTalkback() {
    if (!CameraApp.sInstance!!.isTalkbackLayoutEnabled()) {
      return
    }

    val values = Bundle()
    var selectIdx = 0
    var first: TableCell? = mRows!!.mCols[0]
    if (mTempBtn!!.isVisible()) {
      for (i in 0..<mRows!!.mCols.size) {
        val c = mRows!!.mCols[i]
        if (c!!.mTag == 1) {
          first = c
          break
        }
      }
    }
    synchronized(mRows!!) {
      var idx = 0
      for (c: TableCell? in mRows!!.mCols) {
        if (!c!!.isGone && !c.mAnimFlags!!.contains(TableCell.AnimFlag.FADE_OUT)) { // ignore gone and fade out texture
          if (c.mSelected) {
            selectIdx = idx
            break
          }
          idx++
        }
      }
    }

    val currentPosX = first!!.getTranslation(4).x - first.mCellWidth * 0.5f
    val slidePosX = mSlider.getTranslation(4).x
    val layoutPosX = mViewSize.width * 0.5f + currentPosX + slidePosX

    values.putInt("CAROUSEL_SELECT_INDEX", selectIdx)
    values.putFloat("LAYOUT_X", layoutPosX)
    if (mReload.isVisible()) {
      values.putFloat("RELOAD_RIGHT", 40.0f * mDensity)
    } else {
      values.putFloat("RELOAD_RIGHT", -1f)
    }

    Notifier.sNotifier!!.notify(Notifier.TYPE.UPDATE_CAROUSEL, values)
  }

  /**
   * Draws the border, then the row on top of it, using the model matrix times view as mMvpMatrix.
   * Opacity ranges are given in the row's own x: a 48dp band just inside each screen edge, and the
   * border rectangle, all passed with mSliderMask. Edit and reload are drawn only while the row is
   * centred within 1 pixel of the menu cell.
   */
  override fun onDraw(view: FloatArray?, proj: FloatArray?) {
    Matrix.setIdentityM(mMvpMatrix, 0) // MVP
    Texture.multiplyMatrix(mMvpMatrix, mMMatrix, view)

    mBorder.draw(mMvpMatrix, proj)

    // set opacity
    val scrWidth = mViewSize.width.toFloat()
    val slideSize = mSlider.mSize
    val slidePos = mSlider.getTranslation(4)
    val halfCenter = slideSize!!.x * 0.5f

    val halfScreen = scrWidth * 0.5f
    // Example at density 3: a row 2000 wide, a 1080 screen and a row offset of -200 give a left
    // band from 1000 - 540 + 200 = 660 to 804.
    val op1Pos0 = halfCenter - halfScreen - slidePos.x
    val op1Pos1 = op1Pos0 + 48.0f * mDensity

    val op2Pos1 = halfCenter + halfScreen - slidePos.x
    val op2Pos0 = op2Pos1 - 48.0f * mDensity

    if (mBorder.isVisible()) {
      val borderSize = mBorder.getLayoutSize()

      val opPosX0 = halfCenter - borderSize!!.x * 0.5f - slidePos.x
      val opPosX1 = halfCenter + borderSize.x * 0.5f - slidePos.x
      val opPosY0 = (slideSize.y - borderSize.y) * 0.5f
      val opPosY1 = opPosY0 + borderSize.y

      mSlider.setOpacity(mSliderMask, op1Pos0, op1Pos1, op2Pos1, op2Pos0, opPosX0, opPosX1, opPosY0, opPosY1)

      if (abs(-slidePos.x - mMenuBtn!!.getTranslation(4).x) <= 1.0f) {
        mEdit.draw(mMvpMatrix, proj)
        mReload.draw(mMvpMatrix, proj)
      }
    } else {
      mSlider.setOpacity(mSliderMask, op1Pos0, op1Pos1, op2Pos1, op2Pos0, 0f, 0f, 0f, 0f)
    }
    mSlider.draw(mMvpMatrix, proj)
  }

  override fun onDrawFbo(view: FloatArray?, proj: FloatArray?) {
    mSlider.onDrawFbo(view, proj)
  }

  /**
   * The previous mode is the current cell's tag, or -1 if none. The tapped cell's tag is turned
   * into a real mode before the direction is found and the switch is made, and a haptic then
   * plays.
   */
  fun onItemClick(select: TableCell?) {
    if (mAnimationTracker.existAnimation(4)) return  // ignore anim during
    if (mAnimationTracker.existAnimation(1)) return  // ignore anim during
    val current = selectCell
    val preMode = current?.mTag ?: -1
    if (preMode == select!!.mTag) return  // DO NOT switch when same.
    val selectMode = ModeSettingsHelper.convertToRealMode(select.mTag)

    val direction = getDirection(preMode, selectMode)
    ModeChangeHelper.switchMode(mRenderer, preMode, selectMode, direction)
    (mRenderer as SurfaceTextureRenderer).playHaptic(16)
  }

  /**
   * Animations advance here, before drawing, so onDraw sees this frame's positions.
   */
  override fun onPreDraw(view: FloatArray, proj: FloatArray) {
    super.onPreDraw(view, proj)
    mAnimationTracker.animationUpdate(view)
    mSlider.onPreDraw(view, proj)
  }

  /**
   * The event is mapped back through this component's transforms before routing. The mapped event
   * is recycled once handled, while the caller's event is not recycled here.
   */
  override fun onUiEvent(e: MotionEvent): Boolean {
    val newE = this.undoMotionEventTransforms(e)!!

    val used = this.handleUiEvent(newE)

    newE.recycle()

    return used
  }

  /**
   * Sets every created cell and the temp cell to onPrimary or white unselected text, with the
   * reverse flag to match. A cell's resources are rebuilt when its colour changes and again after
   * the flag is set. The menu cell's text colour follows the same choice.
   */
  fun reverseColor(reverseColor: Boolean) {
    if (reverseColor) {
      val r: SurfaceTextureRenderer = mRenderer as SurfaceTextureRenderer
      for (c: BitmapTextCell? in mCellAll) {
        val color = r.colors.onPrimary
        if (c!!.mUnSelectedColor != color) {
          c.mUnSelectedColor = color
          c.updateRes()
        }
        c.mIsReverseColor = true
        c.updateRes()
      }

      if (mTempBtn!!.mUnSelectedColor != r.colors.onPrimary) {
        mTempBtn!!.mUnSelectedColor = (r.colors.onPrimary)
        mTempBtn!!.updateRes()
      }
      mTempBtn!!.mIsReverseColor = true
      mTempBtn!!.updateRes()
    } else {
      for (c: BitmapTextCell? in mCellAll) {
        if (c!!.mUnSelectedColor != Color.WHITE) {
          c.mUnSelectedColor = (Color.WHITE)
          c.updateRes()
        }
        c.mIsReverseColor = false
        c.updateRes()
      }

      if (mTempBtn!!.mUnSelectedColor != Color.WHITE) {
        mTempBtn!!.mUnSelectedColor = (Color.WHITE)
        mTempBtn!!.updateRes()
      }
      mTempBtn!!.mIsReverseColor = false
      mTempBtn!!.updateRes()

      mSlider.setDirty()
    }

    mMenuBtn!!.mReverseColor = reverseColor
    mMenuBtn!!.mText.setTextColor(if (reverseColor) (mMenuBtn!!.mRenderer as SurfaceTextureRenderer).colors.onPrimary else Color.WHITE)
  }

  override fun setAlpha(alpha: Float) {
    super.setAlpha(alpha)
    mSlider.setAlpha(alpha)
    mBorder.setAlpha(alpha)
  }

  /**
   * Portrait angles go to the slider as given, while 90 and 270 keep the slider at 0. The real
   * angle is kept in mOrientation, which the swipe axis test in handleUiEvent reads.
   */
  override fun setDisplayOrientation(orientation: Int) {
    when (orientation) {
      0, 180 -> {
        mSlider.setOrientation(orientation)
        mSlider.setDirty()

        (mRenderer as SurfaceTextureRenderer).mRenderRequest = true // force reFrame
      }
      90, 270 -> {
        mSlider.setOrientation(0)
        mSlider.setDirty()
      }
    }

    mOrientation = orientation
  }

  fun setModeMenu() {
    this.mIsModeMenu = false
  }

  /**
   * Stores the view size and sets the swipe x bounds. Example: width 1080 at density 3 with
   * gesture navigation gives bounds of -468 to 468. The row's y is the bottom edge plus the layout
   * manager's carousel y in dp. For a visible slider with animation, a move from the current y
   * runs under key 7, replacing any earlier one. Otherwise the layout applies at once, and a
   * hidden slider with the mode menu flag also hides its border.
   */
  fun setSize(size: PreviewSize, useAnim: Boolean) {
    mViewSize = size

    if (CameraApp.sInstance!!.isGestureNavigateEnabled()) {
      mLeftIgnoreArea = (-mViewSize.width) / 2.0f + 24.0f * mDensity
      mRightIgnoreArea = mViewSize.width / 2.0f - 24.0f * mDensity
    } else {
      mLeftIgnoreArea = (-mViewSize.width).toFloat() / 2.0f
      mRightIgnoreArea = mViewSize.width / 2.0f
    }

    val renderer = mRenderer as SurfaceTextureRenderer
    val posY = ((-size.height / 2.0f) + (renderer.layoutManager!!.getModeCarouselY() * mDensity))
    if (useAnim) {
      if (mSlider.isVisible()) {
        mAnimationTracker.cancelAnimation(7)
        val duration: Long = renderer.uiContext.resources.getInteger(R.integer.layout_anim_duration).toLong()
        val anim = GeneralAnimation(ToggleTextureListener(this, posY, 1), duration, getTranslation(4).y, posY, 2, 0)
        mAnimationTracker.addAnimation(anim, 7)
        anim.mInterpolator = AccelerateDecelerateInterpolator()

        anim.startAnimation(mOrientation, this)
      } else {
        updateLayout(size, posY)
        if (mIsModeMenu) {
          mBorder.setVisibility(false)
        }
      }
    } else {
      updateLayout(size, posY)
    }
  }

  fun setSkipDragSwitch(skip: Boolean) {
    mSkipDragSwitch = skip
  }

  /**
   * A request to show becomes a hide on a cli display, and the slider follows the same value.
   */
  @Synchronized
  override fun setVisibility(v: Boolean) {
    var visible = v

    if (v) {
      visible = !(mRenderer as SurfaceTextureRenderer).isCliDisplay() // invisible when cli
    }

    super.setVisibility(visible)
    mSlider.setVisibility(visible)
  }

  /**
   * Picks the target of a swipe. newMode is the entry right of the current mode on the slider
   * list; it is 1000 past the end or when the stored menu mode equals the current mode, and -1
   * when the current mode is 1000. A left swipe (toRight false) goes to newMode, while a right
   * swipe goes to getSliderLeftMode of the current mode. MENU_SWITCH and HIDE_MENU_CASE stop left
   * swipes and send right swipes from 1000 to getSliderLeftMode(1000).
   */
  fun switchToDrag(switchCase: Constants.SwitchCase?, toRight: Boolean) {
    // do not allowed switch mode when mTempBtn visible (init layout or after switch mode error)
    if (!mSlider.isVisible() || mTempBtn!!.isVisible()) {
      Log.d("ModesSliderTexture", "switchToDrag ignore")
      return
    }

    var preMode: Int = SettingsHelper.getCurrentMode()
    var preModeOnSlider: Int = ModeSettingsHelper.getSliderLeftMode(preMode)

    val modeOnSlider = ModeSettingsHelper.getSlider(true)!!
    val storedMode: Int = ModeSettingsHelper.getSliderMenuMode()

    var fromMode = 1000
    val newMode: Int
    if (storedMode != 1000 && storedMode == preMode) {
      newMode = 1000
    } else if (preMode == 1000) {
      newMode = -1
    } else {
      val newModeInSlider: Int = ModeSettingsHelper.convertToSliderMode(preMode)
      // find the mode right of the current one on the slider
      var nextMode = 1000
      var position = modeOnSlider.size - 1
      while (position >= 0 && (modeOnSlider.get(position) as Int) != newModeInSlider) {
        nextMode = modeOnSlider.get(position) as Int
        --position
      }
      newMode = ModeSettingsHelper.convertToRealMode(nextMode)
    }

    val newDragModePreSrc = !toRight
    if (switchCase == Constants.SwitchCase.MENU_SWITCH) {
      preMode = 1000
    }

    // find out if need switch
    if (newDragModePreSrc) {
      if (switchCase == Constants.SwitchCase.HIDE_MENU_CASE) {
        return
      }
      if (switchCase == Constants.SwitchCase.MENU_SWITCH) {
        return
      }
      if (newMode == -1) {
        return
      }
      fromMode = preMode
      preModeOnSlider = newMode
    } else if (switchCase != Constants.SwitchCase.HIDE_MENU_CASE && switchCase != Constants.SwitchCase.MENU_SWITCH) {
      if (preModeOnSlider == -1) {
        return
      }
      fromMode = preMode
    } else {
      preModeOnSlider = ModeSettingsHelper.getSliderLeftMode(1000)
    }

    val direction = if (toRight) Trigger.DragDirection.RIGHT else Trigger.DragDirection.LEFT

    ModeChangeHelper.switchMode(mRenderer, fromMode, preModeOnSlider, direction)
    (mRenderer as SurfaceTextureRenderer).playHaptic(16)
  }

  /**
   * Releases the slider, the buttons and every created cell, then empties the list so a later load
   * starts fresh.
   */
  override fun unloadTexture() {
    super.unloadTexture()
    mSlider.unloadTexture()
    mEdit.unloadTexture()
    mReload.unloadTexture()
    for (c: BitmapTextCell? in mCellAll) {
      c!!.unloadTexture()
    }
    mCellAll.clear()
  }

  fun updateBorderSize(select: TableCell?) {
    val borderWidth = getBorderWidth(select!!)
    mBorder.setSize(borderWidth, mBorderH.toFloat())
  }

  /**
   * Acts only with the feature flag and the portrait lens config. Cells tagged 6 get the portrait
   * lens text and 18 the portrait text. With loadBitmap true, an unchanged text is skipped.
   * Otherwise the text is set, the slider is laid out again and the border refitted, since the
   * cell's width can change.
   */
  fun updatePortraitText(select: TableCell?, loadBitmap: Boolean) {
    if (!FeaturesUtil.SUPPORT_GAO_DING_NAME) {
      return
    }

    if (JsonConfig.mDeviceConfigHolder.mPortraitLens) {
      val tag = select!!.mTag
      val cell: BitmapTextCell
      val text: String
      if (tag == 6) {
        cell = select as BitmapTextCell
        text = CameraApp.sInstance!!.getText(R.string.setting_mode_portrait_lens).toString()
        if (loadBitmap && text == cell.mTextTex.mValue) {
          return // no update, ignore
        }
      } else if (tag == 18) {
        cell = select as BitmapTextCell
        text = CameraApp.sInstance!!.getText(R.string.setting_mode_portrait).toString()
        if (loadBitmap && text == cell.mTextTex.mValue) {
          return // no update, ignore
        }
      } else return
      cell.setText(text)
      mSlider.doLayout()
      updateBorderSize(select)
    }
  }

  /**
   * For 0, 1, 44 and 1000, every cell except those tagged 0 and 1000 is shown, and the temp cell
   * is hidden with tag -1. Any other mode hides those cells and shows the temp cell with the
   * mode's slider tag and text. Cells tagged 0 and 1000 keep their visibility either way, and a
   * layout pass follows.
   */
  fun updateSingleModeCell(newMode: Int) {
    val photoOrVideo = (newMode == 0 || newMode == 1 || newMode == 44 || newMode == 1000)
    if (photoOrVideo) {
      for (cell: TableCell? in mRows!!.mCols) {
        if (cell!!.mTag != 0 && cell.mTag != 1000) {
          cell.setVisibility(true)
          cell.isGone = false
        }
      }
      mTempBtn!!.setVisibility(false)
      mTempBtn!!.isGone = true
      mTempBtn!!.mTag = -1
    } else { // need show temp btn
      for (cell: TableCell? in mRows!!.mCols) {
        if (cell!!.mTag != 0 && cell.mTag != 1000) {
          cell.setVisibility(false)
          cell.isGone = true
        }
      }
      mTempBtn!!.setVisibility(true)
      mTempBtn!!.isGone = false
      mTempBtn!!.mTag = ModeSettingsHelper.convertToSliderMode(newMode)
      updateTempModeText(newMode)
    }
    mSlider.doLayout()
    mSlider.setDirty()
  }

  /**
   * On a cli display, a stored menu mode of 24 becomes 31 and 2 becomes 9, and a menu mode not
   * allowed there resets to 1000. When the menu mode equals mode, 1000 is passed on, which shows
   * the mode cells; otherwise the temp cell shows the menu mode. Example: menu mode 24 with mode 0
   * gives updateSingleModeCell(24). A mode missing from the slider goes through
   * initTempModeLayout, while a present one is selected and centred.
   */
  @Synchronized
  fun updateSliderPosText(mode: Int) {
    var menuMode = ModeSettingsHelper.getSliderMenuMode()

    val cliDisplay = (mRenderer as SurfaceTextureRenderer).isCliDisplay()
    if(cliDisplay) {
      if(menuMode == 24) {
        menuMode = 31
        ModeSettingsHelper.setSliderMenuMode(menuMode)
      } else if(menuMode == 2) {
        menuMode = 9
        ModeSettingsHelper.setSliderMenuMode(menuMode)
      }

      if (!SettingsHelper.isCliAllowedMode(menuMode)) {
        ModeSettingsHelper.resetSliderMenuMode()
        menuMode = 1000
      }
    }

    val newMenuMode = if (menuMode != mode) menuMode else 1000

    if (!ModeSettingsHelper.sliderContainMode(mode)) {
      initTempModeLayout(mode)
    } else {
      mSlider.updateSelected()
      updateSingleModeCell(newMenuMode)
      mSlider.setDirty()
      val select = ModeSettingsHelper.convertToSliderMode(mode)
      synchronized(mRows!!) {
        mRows!!.mCols.firstOrNull { it!!.mTag == select }
      }?.let{
        it.setSelected(true)
        moveSlider(it)
      }
    }
  }

  @Synchronized
  fun updateSliderTag() {
    val realMode = ModeSettingsHelper.getSlider(false)!!
    for (c: TableCell? in mRows!!.mCols) {
      if (c!!.mTag == 24 && realMode.contains(31)) {
        c.mTag = 31
        break
      } else if (c.mTag == 31 && realMode.contains(24)) {
        c.mTag = 24
        break
      } else if (c.mTag == 6 && realMode.contains(18)) {
        c.mTag = 18
        updatePortraitText(c, false)
        break
      } else if (c.mTag == 18 && realMode.contains(6)) {
        c.mTag = 6
        updatePortraitText(c, false)
        break
      }
    }
  }

  /**
   * Works like moveTalkback, and also sends each counted cell's text and width. The menu cell
   * reports the talkback menu string and its border width plus 8 times the truncated density, so
   * density 2.75 adds 16. Other cells report their cell width.
   */
  fun updateTalkback(reloadVisible: Boolean) {
    if (!CameraApp.sInstance!!.isTalkbackLayoutEnabled()) {
      return
    }

    val values = Bundle()
    val list = ArrayList<Int>()
    val textList = ArrayList<String>()

    var selectIdx = 0
    var first: TableCell? = mRows!!.mCols[0]
    if (mTempBtn!!.isVisible()) {
      for (i in 0..<mRows!!.mCols.size) {
        val c = mRows!!.mCols[i]
        if (c!!.mTag == 1) {
          first = c
          break
        }
      }
    }

    val currentPosX = first!!.getTranslation(4).x - first.mCellWidth * 0.5f
    val slidePosX = mSlider.getTranslation(4).x
    val layoutPosX = mViewSize.width * 0.5f + currentPosX + slidePosX
    var index = 0
    for (c: TableCell? in mRows!!.mCols) {
      if (c!!.isGone) {
        continue // ignore gone
      }
      if (c.mAnimFlags!!.contains(TableCell.AnimFlag.FADE_OUT)) { // ignore fade out texture
        continue
      }
      if (c.mSelected) {
        selectIdx = index
      }
      if (c.mTag == 1000) {
        textList.add(CameraApp.sInstance!!.getString(R.string.talkback_menu))
        list.add(mDensity.toInt() * 8 + getBorderWidth(c).toInt())
      } else {
        textList.add(c.getText())
        list.add(c.mCellWidth.toInt())
      }
      index++
    }
    values.putInt("CAROUSEL_SELECT_INDEX", selectIdx)
    values.putIntegerArrayList("CAROUSEL_WIDTH", list)
    values.putFloat("LAYOUT_X", layoutPosX)
    values.putStringArrayList("CAROUSEL_TEXT", textList)
    if (reloadVisible) {
      values.putFloat("RELOAD_RIGHT", 40.0f * mDensity)
    } else {
      values.putFloat("RELOAD_RIGHT", -1f)
    }
    Notifier.sNotifier!!.notify(Notifier.TYPE.UPDATE_CAROUSEL, values)
  }

  /**
   * modes holds string resource ids in the same order as the allowed values. The index where an
   * allowed value equals mode's slider tag gives the text. If the tag is absent, 6 and 24 get
   * fixed texts, and any other mode leaves the temp cell unchanged.
   */
  fun updateTempModeText(mode: Int) {
    val setting: Setting<*>? = SettingsManager.get(SettingsManager.MODE)
    val allow = setting!!.getAllowedValues()

    val modes = setting.getStringsForValues(setting.getAllowedValues())

    var findIn = false
    val newMode = ModeSettingsHelper.convertToSliderMode(mode)
    for (i in allow.indices) {
      if ((allow.get(i) as Int) == newMode) {
        findIn = true
        mTempBtn!!.mTag = newMode // update tag
        mTempBtn!!.setText(CameraApp.sInstance!!.getText(modes.get(i) as Int)!!.toString())
        break
      }
    }
    if (!findIn) {
      when (newMode) {
        6 -> {
          mTempBtn!!.mTag = newMode
          mTempBtn!!.setText(CameraApp.sInstance!!.getText(R.string.setting_mode_portrait).toString())
        }
        24 -> {
          mTempBtn!!.mTag = newMode
          mTempBtn!!.setText(CameraApp.sInstance!!.getText(R.string.setting_mode_night_vision).toString())
        }
      }
    }
  }

  companion object {
    @JvmStatic
    fun getTopYPosition(lm: ILayoutManager, screenHeight: Float, slideHeight: Float, isDefault: Boolean): Float {
      return if (isDefault) {
        (lm.getModeSliderY() + 28.0f) * screenHeight + -slideHeight / 2.0f
      } else {
        slideHeight / 2.0f - lm.getToggleBarGuideLine() * screenHeight
      }
    }

    /**
     * Upper and lower bounds, in ms, for the select slide duration in animateMoveSliderImpl.
     */
    const val ANIM_FADE_TOTAL_TIME: Long = 160L
    const val ANIM_FADE_HALF_TIME: Long = 10L
  }
}
