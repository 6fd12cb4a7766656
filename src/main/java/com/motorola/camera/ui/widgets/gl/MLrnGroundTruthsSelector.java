/*
 * Shows a GL list of ground-truth values that can each be toggled, and keeps it in step with the
 * comma-separated string stored under SettingsManager.MCF_MLRN_GROUND_TRUTHS. loadTextures builds
 * a ReviewButton, a ListTexture and a ListAdapter registered to it, then adds one
 * GroundTruthsListItem per supported value, selected when the stored string contains it. A tap on
 * an item flips it and rewrites the whole setting from every selected item. Each UI event first
 * re-reads the setting to refresh all items, then goes to the list and the button. stateChanged
 * hides the widgets on entering idle states and reloads all textures on the GL thread after a
 * camera switch.
 */
package com.motorola.camera.ui.widgets.gl;

import android.graphics.Color;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.text.BidiFormatter;
import android.text.Layout;
import android.util.ArraySet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.UseCase;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.settings.CameraType;
import com.motorola.camera.settings.Setting;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.widgets.gl.textures.FrameTexture;
import com.motorola.camera.ui.widgets.gl.textures.ListTexture;
import com.motorola.camera.ui.widgets.gl.textures.TextTexture;
import com.motorola.camera.ui.widgets.gl.textures.Texture;
import com.motorola.camera3.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class MLrnGroundTruthsSelector extends iGlComponent {
    public ReviewButton mButton;
    /**
     * Every element is cast to GroundTruthsListItem in onUiEvent and onSingleTap, so only such
     * items may be added.
     */
    public ListAdapter mListAdapter;
    public ListTexture mListTexture;

    public MLrnGroundTruthsSelector(iRenderer renderer, final TextureManager texMgr) {
        super(renderer, texMgr);
    }

    @Override
    public final String getTag() {
        return kTag;
    }

    @Override
    public final Collection<StateKey> getStatesToListenFor() {
        // A set, so a key found in both sources is kept once.
        final Set<StateKey> stateKeys = new ArraySet<>();
        stateKeys.addAll(StateHelper.STATE_KEYS_IDLE);
        // Listening for this key lets stateChanged see camera switches and rebuild the list for
        // the new camera's supported values.
        stateKeys.addAll(List.of(CameraModeSwitch.MODE_OPEN_CAMERA_KEY));
        return stateKeys;
    }

    @Override
    public final synchronized void onDraw(
            float[] viewMatrix, float[] vtMatrix, float[] projMatrix) {
        // The button is drawn after the list, so where they overlap it is painted last.
        mListTexture.draw(viewMatrix, projMatrix);
        mButton.draw(viewMatrix, projMatrix);
    }

    @Override
    public final void onDrawFbo(
            float[] viewMatrix, float[] stMatrix, float[] projMatrix) {
        mListTexture.onDrawFbo(viewMatrix, projMatrix);
    }

    @Override
    public final boolean onPreDraw(
            float[] viewMatrix, float[] stMatrix, float[] projMatrix) {
        // Returns true only while at least one widget is visible; with both hidden neither gets
        // its pre-draw pass.
        if (mButton.isVisible() || mListTexture.isVisible()) {
            mButton.onPreDraw(viewMatrix, projMatrix);
            mListTexture.onPreDraw(viewMatrix, projMatrix);
            return true;
        }

        return false;
    }

    @Override
    public final boolean onUiEvent(final MotionEvent event) {
        synchronized (this) {
            // The cast requires the setting value to be a String; the regex also strips spaces
            // around commas, so "A , B" gives [A, B].
            List<String> currentValues = Arrays.asList(((String) SettingsManager.get(
                    SettingsManager.MCF_MLRN_GROUND_TRUTHS).mValue).split("\\s*,\\s*"));

            // Sync the selection state of every item with the stored setting
            for (Texture texture : mListAdapter) {
                GroundTruthsListItem glComponent = (GroundTruthsListItem) texture;
                // Matching uses equals against mValue, which setValueAndText always sets to a
                // String.
                glComponent.mSelected = currentValues.contains(glComponent.mValue);
                glComponent.setSelected(glComponent.mSelected);
            }
        }

        // The button sees the event only if the list did not take it; while the list is visible
        // the event counts as handled anyway, so touches do not reach what lies beneath it.
        return mListTexture.onUiEvent(event)
                || mButton.onUiEvent(event)
                || mListTexture.isVisible();
    }

    @Override
    public final synchronized boolean loadTextures() {
        final float density = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();

        mButton = new ReviewButton
                (this, mRenderer, this, 3);
        mButton.setButtonResources(6, 6);
        mButton.loadTexture();

        mListTexture = new ListTexture(this, mRenderer);

        mListAdapter = new ListAdapter();
        // Attach the adapter and register the list texture as its observer
        synchronized (mListTexture) {
            mListTexture.mAdapter = mListAdapter;
            synchronized (mListAdapter) {
                mListAdapter.mObservers.add(mListTexture);
            }
        }
        mListTexture.loadTexture();

        final CameraType defOpenCamera = SettingsManager.getCurrentCameraType();
        Setting setting = SettingsManager.get(
                SettingsManager.MCF_MLRN_GROUND_TRUTHS);
        // Reloads the persisted value before it is split below, so the initial selection reflects
        // what was stored.
        setting.mPersistBehavior.performRead(setting);

        final List<String> isoValues =
                SettingsManager.get(SettingsManager.MCF_MLRN_GROUND_TRUTHS)
                        .getSupportedValues(defOpenCamera);
        final List<String> currentValues = Arrays
                .asList(((String) SettingsManager.get(
                        SettingsManager.MCF_MLRN_GROUND_TRUTHS).mValue).split("\\s*,\\s*"));

        // One row per supported value for the current camera type; the value also serves as the
        // row's label.
        for (String available : isoValues) {
            GroundTruthsListItem listItem = new GroundTruthsListItem(mRenderer);
            listItem.setClickable(true);
            listItem.loadTexture();
            // Replaces the 280x56 dp size set by loadTexture with 140x30 dp (density 2 gives
            // 280x60 px); layout must then run so the background is rescaled to the new size.
            listItem.mViewSize = new PreviewSize(
                    (int) (140 * density), (int) (30 * density));
            listItem.layout();
            // mObserver is still null here, so this call and layout do not mark the list dirty;
            // setSelected, called after the observer is set, does.
            listItem.setValueAndText(available, available);
            listItem.mObserver = mListTexture;
            listItem.mSelected = currentValues.contains(available);
            listItem.setSelected(listItem.mSelected);

            mListAdapter.add(listItem);
        }

        mListTexture.setPostTranslation(0, 0, 0);

        // Both widgets start hidden.
        mButton.setVisibility(false);
        mListTexture.setVisibility(false);
        return true;
    }

    @Override
    public final synchronized void unloadTextures() {
        // Returns early when isTexInitialized reports false, skipping every release step.
        if (!isTexInitialized())
            return;

        // Each item's textures are released before clear drops the only references to them.
        for (Texture texture : mListAdapter) {
            texture.unloadTexture();
        }

        mListAdapter.clear();
        mListTexture.unloadTexture();
        mButton.unloadTexture();
    }

    @Override
    public final void onRotate(final int orientation) {
        // Only stores the orientation; no relayout happens here.
        mOrientation = orientation;
    }

    @Override
    public final void onSurfaceChanged(
            final PreviewSize currentSize, final PreviewSize aspectRatio) {
    }

    @Override
    public final synchronized void stateChanged(final ChangeEvent state) {
        if (!isTexInitialized())
            return;

        // Unload and load are queued on the GL thread in that order, so the old items are released
        // before new ones are built for the new camera type.
        if (state.isExiting(CameraModeSwitch.MODE_OPEN_CAMERA_KEY)) {
            final FsmContext ctx = (FsmContext) state.mFsmContext;
            if (CameraModeSwitch.isUseCaseAny(ctx,
                    UseCase.CAMERA_SWITCH, UseCase.CAMERA_AND_MODE_SWITCH)) {
                ((SurfaceTextureRenderer) mRenderer).runOnGlThread(() -> unloadTextures());
                ((SurfaceTextureRenderer) mRenderer).runOnGlThread(() -> loadTextures());
            }
        }

        if (state.isEntering(StateHelper.STATE_KEYS_IDLE)) {
            synchronized (mButton) {
                // Visibility and alpha change only on a loaded button, but mAction is set either
                // way.
                if (mButton.mLoaded) {
                    mButton.setClickable(false);
                    mButton.setVisibility(false);
                    mButton.setAlpha(0);
                }
                mButton.mAction = 1;
            }
            mListTexture.setVisibility(false);
        }

        // Leaving the idle states only changes mAction; visibility is left as it is.
        if (state.isExiting(StateHelper.STATE_KEYS_IDLE)) {
            synchronized (mButton) {
                mButton.mAction = 3;
            }
        }
    }


    /**
     * One selectable row: a solid-colour background frame with a text label, laid out for
     * left-to-right or right-to-left reading.
     */
    public final class GroundTruthsListItem extends Texture {
        public final iRenderer mRenderer;
        public final FrameTexture mBgTexture;
        public final TextTexture mTextTexture;
        /**
         * Read once at construction, so a later layout-direction change applies only to rows built
         * afterwards.
         */
        public final boolean mIsRTL;
        public float mDensity;
        public final int mSelectedColor;
        public final int mBackgroundColor;

        public Object mValue;
        /**
         * Stays null until the owner assigns it; layout, setValueAndText and setSelected skip
         * setDirty while it is null.
         */
        public ListAdapter.DataSetObserver mObserver;
        public PreviewSize mViewSize;
        public boolean mSelected;

        public GroundTruthsListItem(final iRenderer renderer) {
            super(renderer);

            mRenderer = renderer;
            mSelectedColor = ((SurfaceTextureRenderer) mRenderer).getColors().primaryMain;

            mBackgroundColor = ContextCompat.getColor(
                    ((SurfaceTextureRenderer) mRenderer).getUiContext(),
                    R.color.cw_boundary_color);

            mBgTexture = new FrameTexture(mRenderer, new int[] {
                    mBackgroundColor, mBackgroundColor, mBackgroundColor, mBackgroundColor});

            mTextTexture = new TextTexture(mRenderer, "", 16, Color.WHITE, 0);
            mIsRTL = CameraApp.sInstance.isRtlLayout();
            mSelected = false;
        }

        @Override
        public final synchronized void loadTexture() {
            // The size below is in dp scaled by density; the text wraps at the width minus one
            // TEXT_OFFSET, e.g. density 3 gives 840 - 48 = 792 px.
            mBgTexture.loadTexture();
            mTextTexture.loadTexture();

            mDensity = ((SurfaceTextureRenderer) mRenderer).getSurfaceDensity();
            mViewSize = new PreviewSize(
                    (int) (280 * mDensity), (int) (56 * mDensity));

            final float wrapWidth = mViewSize.width - TEXT_OFFSET * mDensity;
            mTextTexture.setWordWrapWidth((int) wrapWidth);
            mTextTexture.setTextAlign(Layout.Alignment.ALIGN_NORMAL);
            layout();
        }

        @Override
        public final void onDraw(final float[] viewMatrix, final float[] projMatrix) {
            // The shared mMvpMatrix buffer is reset and combined with the item's model matrix, so
            // background and text both draw at the item's placement.
            float[] finalViewMat = mMvpMatrix;
            Matrix.setIdentityM(finalViewMat, 0);
            multiplyMatrix(finalViewMat, mMMatrix, viewMatrix);

            mBgTexture.draw(finalViewMat, projMatrix);
            mTextTexture.draw(finalViewMat, projMatrix);
        }

        @Override
        public final void onSingleTap(final PointF pt, final long downTime, final long duration) {
            // Rebuilds the full setting from every row in adapter order, not just this one: with A
            // and C selected the result is "A,C", and with none it is "".
            mSelected = !mSelected;
            setSelected(mSelected);

            // Store all selected values as a comma separated list
            final StringBuilder builder = new StringBuilder();
            for (Texture texture : MLrnGroundTruthsSelector.this.mListAdapter) {
                GroundTruthsListItem glComponent = (GroundTruthsListItem) texture;
                if (glComponent.mSelected)
                    builder.append(glComponent.mValue).append(',');
            }
            String result = builder.length() > 0
                        ? builder.substring(0, builder.lastIndexOf(",")) : "";

            SettingsManager.set(SettingsManager.MCF_MLRN_GROUND_TRUTHS, result);
        }

        @Override
        public final boolean onUiEvent(final MotionEvent event) {
            // The event is mapped back into the item's own space first; a hidden item never
            // handles touches.
            final MotionEvent transformed = undoMotionEventTransforms(event);
            return mVisible && getTouchBehavior().onTouch(transformed);
        }

        @Override
        public final void unloadTexture() {
            mTextTexture.unloadTexture();
            mBgTexture.unloadTexture();
        }

        public final void layout() {
            // Half-size scaling matches getRect, which spans half the width and half the height on
            // each side of the origin.
            mBgTexture.setPostScale(mViewSize.width / 2.0f,
                    mViewSize.height / 2.0f, 1);

            // Sets the text's leading edge one TEXT_OFFSET inside the row, then shifts by half the
            // text width since the text is centred: width 560 px, density 2 and text 100 px give
            // centre -248 + 50 = -198 in LTR.
            final float posReference = mIsRTL
                    ? mViewSize.width / 2.0f - TEXT_OFFSET * mDensity
                    : -mViewSize.width / 2.0f + TEXT_OFFSET * mDensity;

            final float directionOffset = mIsRTL
                    ? -mTextTexture.getLayoutSize().x / 2.0f
                    : mTextTexture.getLayoutSize().x / 2.0f;

            mTextTexture.setPostTranslation(posReference + directionOffset, 0, 0);

            if (mObserver != null)
                ((ListTexture) mObserver).setDirty();
        }

        @Override
        public final PointF getLayoutSize() {
            return new PointF(mViewSize.width, mViewSize.height);
        }

        @Override
        public final synchronized RectWrapper getRect() {
            final float w = getLayoutSize().x / 2.0f;
            final float h = getLayoutSize().y / 2.0f;
            // A rectangle centred on the origin, extending w horizontally and h vertically each
            // way.
            return new RectWrapper(-w, h, w, -h);
        }

        public final void setValueAndText(final String value, final String text) {
            mValue = value;
            // unicodeWrap isolates the label's direction; the text is repositioned because its
            // width has changed, but unlike layout the background is not rescaled.
            mTextTexture.setText(BidiFormatter.getInstance().unicodeWrap(text));
            final float posReference = mIsRTL
                    ? mViewSize.width / 2.0f - TEXT_OFFSET * mDensity
                    : -mViewSize.width / 2.0f + TEXT_OFFSET * mDensity;

            final float directionOffset = mIsRTL
                    ? -mTextTexture.getLayoutSize().x / 2.0f
                    : mTextTexture.getLayoutSize().x / 2.0f;

            mTextTexture.setPostTranslation(posReference + directionOffset, 0, 0);

            if (mObserver != null)
                ((ListTexture) mObserver).setDirty();
        }

        public final void setSelected(final boolean selected) {
            // Selected rows use the primary colour with black text, the others the boundary colour
            // with white text.
            mBgTexture.setColors(selected
                    ? new int[] {mSelectedColor, mSelectedColor, mSelectedColor, mSelectedColor}
                    : new int[] {mBackgroundColor, mBackgroundColor, mBackgroundColor,
                                                                            mBackgroundColor});
            mTextTexture.setTextColor(selected ? Color.BLACK : Color.WHITE);

            if (mObserver != null)
                ((ListTexture) mObserver).setDirty();
        }
    }

    /**
     * In dp; every use multiplies it by the surface density.
     */
    private static final float TEXT_OFFSET = 16;
    private static final String kTag = MLrnGroundTruthsSelector.class.getSimpleName();
}
