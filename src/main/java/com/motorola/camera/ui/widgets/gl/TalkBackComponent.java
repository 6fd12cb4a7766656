/*
 * Mirrors the camera's mode carousel, mode menu and review buttons with Android views that carry
 * content descriptions and are placed at coordinates sent through Notifier, so accessibility focus
 * can reach them. The layout is inflated lazily from a view stub in delayUpdate, which runs from
 * inflateViewStub, from a change to landscape, or on an UPDATE_TALKBACK notification, and only
 * that first inflation registers for the layout notifications. State changes show or hide the mode
 * menu and the review buttons, while notifications resize, reposition and rebuild the mirrored
 * views. Apart from UPDATE_TALKBACK, every handled event becomes a runnable posted to mHandler, so
 * the view work runs after the call returns.
 */
package com.motorola.camera.ui.widgets.gl;

import android.os.Bundle;
import android.os.Handler;
import android.util.ArraySet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.CameraModeSwitch;
import com.motorola.camera.fsm.camera.states.SingleShotStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.fsm.camera.states.modes.VideoStates;
import com.motorola.camera.ui.layoutmanager.ILayoutManager;
import com.motorola.camera.ui.layoutmanager.LayoutManager;
import com.motorola.camera.ui.uicomponents.AbstractComponent;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class TalkBackComponent extends AbstractComponent implements Notifier.Listener {
    /**
     * Static, so it is shared by every instance; each constructor clears it and refills it with
     * the single MODE_WAIT_LOADING_KEY.
     */
    public static final ArrayList mInflationStates = new ArrayList(1);

    public RelativeLayout mTalkbackRootView;
    public Button mAcceptView;
    public Button mDeleteView;
    public Button mPlayView;
    public Button mReload;
    public LinearLayout mModeCarousel;
    public RelativeLayout mModeMenu;
    /**
     * Labels from the last UPDATE_CAROUSEL bundle that carried widths; it stays null until then,
     * which the selection code checks before indexing.
     */
    public ArrayList mModeCarouselTextList;
    /**
     * A Handler built with no argument binds to the looper of the constructing thread; every
     * runnable from stateChanged and onUpdate is posted here.
     */
    public final Handler mHandler = new Handler();

    public TalkBackComponent(View parentView, EventListener eventHandler) {
        super(parentView, eventHandler);
        mInflationStates.clear();
        mInflationStates.add(CameraModeSwitch.MODE_WAIT_LOADING_KEY);
    }

    public final void delayUpdate() {
        // The stub is inflated and the listeners added only once; later calls skip straight to the
        // notification below, so no listener is registered twice.
        if (!isViewStubInflated()) {
            mParentView = mViewStub.inflate();
            mViewStub = null; // We're done with the view stub.
            mTalkbackRootView = mParentView.findViewById(R.id.talkback_root);
            if (Util.AUTO_TEST) {
                // Keep the root view from taking focus in auto test mode.
                mTalkbackRootView.setFocusable(false);
                mTalkbackRootView.setFocusableInTouchMode(false);
            }
            mAcceptView = mParentView.findViewById(R.id.accpet);
            mDeleteView = mParentView.findViewById(R.id.delete);
            mPlayView = mParentView.findViewById(R.id.play);
            mReload = mParentView.findViewById(R.id.reload);
            mModeCarousel = mParentView.findViewById(R.id.mode_carousel_id);
            mModeMenu = mParentView.findViewById(R.id.mode_menu_id);

            // These listeners are added only after every field has been looked up, so the layout
            // runnables in onUpdate never run against unset views.
            Notifier.addListener(Notifier.TYPE.REVIEW_LAYOUT, this);
            Notifier.addListener(Notifier.TYPE.UPDATE_CAROUSEL, this);
            Notifier.addListener(Notifier.TYPE.UPDATE_MODE_MENU, this);
            Notifier.addListener(Notifier.TYPE.VISIBLE_CAROUSEL, this);
        }
        // Sent on every call, including repeats after inflation, with no data.
        Notifier.sNotifier.postNotify(Notifier.TYPE.UPDATE_TALKBACK_FROM_TALKBACK, null);
    }

    @Override
    public final Collection<StateKey> getStatesToListenFor() {
        // ArraySet drops any key that appears both in the idle set and in the added list.
        final Set<StateKey> keys = new ArraySet<StateKey>();
        keys.addAll(StateHelper.STATE_KEYS_IDLE);
        keys.addAll(Arrays.asList(CameraModeSwitch.MODE_SHOW_UI_KEY, CameraModeSwitch.MODE_WAIT_LOADING_KEY,
                SingleShotStates.SS_REVIEW_KEY, VideoStates.VIDEO_REVIEW_KEY));
        return keys;
    }

    @Override
    public final void inflateViewStub() {
        // UPDATE_TALKBACK is registered even when the talkback layout is off, and onUpdate then
        // calls delayUpdate without checking that setting.
        if (CameraApp.sInstance.isTalkbackLayoutEnabled()) {
            delayUpdate();
        }
        Notifier.addListener(Notifier.TYPE.UPDATE_TALKBACK, this);
    }

    @Override
    public final void onConfigurationChanged(boolean becameLandscape) {
        // Only a change into landscape triggers inflation; a change to portrait does nothing here.
        if (CameraApp.sInstance.isTalkbackLayoutEnabled() && becameLandscape) {
            delayUpdate();
        }
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        super.stateChanged(event);
        // The base class still sees every event, but before inflation the view fields are null, so
        // nothing more is done.
        if (!isViewStubInflated())
            return;

        Runnable r;
        // Only the first matching branch runs, so an event that enters one listed state and exits
        // another acts on whichever check comes first.
        if (event.isEntering(CameraModeSwitch.MODE_SHOW_UI_KEY)) {
            r = () -> { mModeMenu.setVisibility(View.VISIBLE); };
        } else if (event.isExiting(CameraModeSwitch.MODE_SHOW_UI_KEY)) {
            r = () -> { mModeMenu.setVisibility(View.GONE); };
        } else if (event.isEntering(SingleShotStates.SS_REVIEW_KEY)) {
            r = () -> {
                // Keep the 2020 controls layout from taking focus.
                View secondary = mParentView.getRootView().findViewById(R.id.controls_2020_layout);
                secondary.setFocusable(false);
                secondary.setFocusedByDefault(false);
                secondary.setFocusableInTouchMode(false);
                mAcceptView.setVisibility(View.VISIBLE);
                mDeleteView.setVisibility(View.VISIBLE);
            };
        } else if (event.isEntering(VideoStates.VIDEO_REVIEW_KEY)) {
            // Same as photo review, with the play button also shown.
            r = () -> {
                // Keep the 2020 controls layout from taking focus.
                View secondary = mParentView.getRootView().findViewById(R.id.controls_2020_layout);
                secondary.setFocusable(false);
                secondary.setFocusedByDefault(false);
                secondary.setFocusableInTouchMode(false);
                mAcceptView.setVisibility(View.VISIBLE);
                mDeleteView.setVisibility(View.VISIBLE);
                mPlayView.setVisibility(View.VISIBLE);
            };
        } else if (event.isExiting(SingleShotStates.SS_REVIEW_KEY) || event.isExiting(VideoStates.VIDEO_REVIEW_KEY)) {
            // Leaving either review state hides all three buttons, including play after a photo
            // review.
            r = () -> {
                mDeleteView.setVisibility(View.GONE);
                mAcceptView.setVisibility(View.GONE);
                mDeleteView.setVisibility(View.GONE);
                mPlayView.setVisibility(View.GONE);
            };
        } else {
            return;
        }
        // Deferred to the handler, so the visibility change happens after stateChanged returns.
        mHandler.post(r);
    }

    @Override
    public final void onUpdate(Notifier.TYPE type, Object data) {
        // Handled at once rather than posted, and may inflate the layout here.
        if (type == Notifier.TYPE.UPDATE_TALKBACK) {
            delayUpdate();
            return;
        }

        Runnable runnable;
        if (type == Notifier.TYPE.REVIEW_LAYOUT) {
            runnable = () -> {
                Bundle extra = (Bundle) data;
                // Holds at least six ints read as (left, bottom) pairs for delete, accept and
                // play, in that order.
                int[] btnLayout = extra.getIntArray("LAYOUT_X");

                final float DP = CameraApp.sInstance.getResources().getDisplayMetrics().density;
                // 30 dp in pixels, truncated; at density 2.0 this is 60, so a pair of 300 and 500
                // gives a left margin of 240 and a bottom margin of 440.
                int btnMargin = (int)(30.0f * DP);

                // The casts assume each button sits directly in a RelativeLayout.
                ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) mDeleteView.getLayoutParams();
                layoutParams.setMargins(btnLayout[0] - btnMargin, 0, 0, (int) (btnLayout[1] - btnMargin));
                mDeleteView.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) mAcceptView.getLayoutParams();
                layoutParams.setMargins(btnLayout[2] - btnMargin, 0, 0, (int) (btnLayout[3] - btnMargin));
                mAcceptView.setLayoutParams(layoutParams);

                layoutParams = (RelativeLayout.LayoutParams) mPlayView.getLayoutParams();
                layoutParams.setMargins(btnLayout[4] - btnMargin, 0, 0, (int) (btnLayout[5] - btnMargin));
                mPlayView.setLayoutParams(layoutParams);
            };
        } else if (type == Notifier.TYPE.UPDATE_CAROUSEL) {
            runnable = () -> {
                Bundle extra = (Bundle) data;
                float rootX = extra.getFloat("LAYOUT_X");
                float reloadRight = extra.getFloat("RELOAD_RIGHT");
                int select = extra.getInt("CAROUSEL_SELECT_INDEX");

                ILayoutManager layoutManager = mEventHandler.getLayoutManager();
                // Children are rebuilt only when widths are sent; otherwise the old children and
                // labels stay and only position and selection change. The label list must have at
                // least as many entries as the width list.
                if (extra.containsKey("CAROUSEL_WIDTH")) {
                    ArrayList<Integer> widthList = extra.getIntegerArrayList("CAROUSEL_WIDTH");
                    mModeCarouselTextList = extra.getStringArrayList("CAROUSEL_TEXT");
                    mModeCarousel.removeAllViews();
                    // Each entry is 56 surface-density units tall, so a density of 3.0 gives 168
                    // pixels.
                    int height = (int) (((LayoutManager) layoutManager).mSurfaceDensity * 56.0f);
                    for (int i = 0; i < widthList.size();++i) {
                        TextView textView = new TextView(CameraApp.sInstance);
                        textView.setContentDescription((CharSequence) mModeCarouselTextList.get(i));
                        textView.setFocusable(true);
                        mModeCarousel.addView(textView, widthList.get(i), height);
                    }
                }

                // Locate the position of the reload button.
                if (reloadRight > 0) {
                    mReload.setVisibility(View.VISIBLE);
                    ILayoutManager reloadLayoutManager = mEventHandler.getLayoutManager();
                    ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) mReload.getLayoutParams();
                    float marginStart = 20.0f * ((LayoutManager) reloadLayoutManager).mDisplayDensity;
                    float marginBottom = (reloadLayoutManager.getModeCarouselY() - 26.0f)
                            * ((LayoutManager) reloadLayoutManager).mSurfaceDensity;
                    layoutParams.setMargins(0, 0, (int) marginStart, (int) marginBottom);
                    mReload.setLayoutParams(layoutParams);
                } else {
                    mReload.setVisibility(View.GONE);
                }

                // Locate the position of mode carousel.
                ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) mModeCarousel.getLayoutParams();
                // For example, carousel Y 100 at surface density 2.0 gives a bottom margin of 144
                // pixels, while rootX is used as-is for the start margin.
                float yLocation = (layoutManager.getModeCarouselY() - 28.0f) * ((LayoutManager) layoutManager).mSurfaceDensity;
                layoutParams.setMargins(0, 0, 0, (int) yLocation);
                layoutParams.setMarginStart((int) rootX);
                // The root description is left unchanged when no labels exist yet or select lies
                // past their end.
                if (mModeCarouselTextList != null && mModeCarouselTextList.size() > select) {
                    mTalkbackRootView.setContentDescription((CharSequence) mModeCarouselTextList.get(select));
                }

                // Only the child at select sends the focus event that makes accessibility announce
                // it; every other child is deselected, and an out-of-range select deselects them
                // all.
                for (int i = 0; i < mModeCarousel.getChildCount();++i) {
                    View view = mModeCarousel.getChildAt(i);
                    if (null == view) { continue; }
                    if (i == select) {
                        // Announce the selected mode.
                        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                        view.setSelected(true);
                    } else {
                        view.setSelected(false);
                    }
                }

                // The params object was already changed above; setting it again and requesting
                // layout applies those margins.
                mModeCarousel.setLayoutParams(layoutParams);
                mModeCarousel.requestLayout();
            };
        } else if (type == Notifier.TYPE.UPDATE_MODE_MENU) {
            runnable = () -> {
                // A null payload empties the menu instead of rebuilding it.
                if (null == data) {
                    mModeMenu.removeAllViews();
                } else {
                    Bundle extra = (Bundle) data;

                    // Parallel lists indexed by the labels, so the left and top lists need at
                    // least as many entries as MENU_TEXT.
                    ArrayList<Integer> leftSet = extra.getIntegerArrayList("MENU_LEFT");
                    ArrayList<Integer> topSet = extra.getIntegerArrayList("MENU_TOP");
                    ArrayList<String> labelSet = extra.getStringArrayList("MENU_TEXT");
                    float layoutW = extra.getFloat("LAYOUT_WIDTH");
                    float layoutH = extra.getFloat("LAYOUT_HEIGHT");
                    float bottomY = extra.getFloat("LAYOUT_Y");
                    int cellWidth = (int)extra.getFloat("MENU_CELL_WIDTH");
                    int cellHeight = (int)extra.getFloat("MENU_CELL_HEIGHT");

                    mModeMenu.removeAllViews();
                    for (int i = 0; i < labelSet.size();++i) {
                        TextView textView = new TextView(CameraApp.sInstance);
                        RelativeLayout.LayoutParams itemParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Each item is pinned to the menu's left edge, so its margins give its
                        // absolute position inside the menu.
                        itemParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        int left = leftSet.get(i);
                        int top = topSet.get(i);
                        itemParam.leftMargin = left;
                        itemParam.topMargin = top;
                        String label = labelSet.get(i);
                        textView.setFocusable(true);
                        textView.setContentDescription(label);
                        // Sets the cell width and height of the view.
                        textView.setWidth(cellWidth);
                        textView.setHeight(cellHeight);
                        mModeMenu.addView(textView, itemParam);
                    }
                    // The menu is sized to the sent width and height and placed by its bottom
                    // margin, with the start margin reset to zero.
                    ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) mModeMenu.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, (int) bottomY);
                    layoutParams.height = (int) layoutH;
                    layoutParams.width = (int) layoutW;
                    layoutParams.setMarginStart(0);
                    mModeMenu.setLayoutParams(layoutParams);
                    mModeMenu.requestLayout();
                }
            };
        } else if (type == Notifier.TYPE.VISIBLE_CAROUSEL) {
            runnable = () -> {
                Bundle extra = (Bundle) data;
                // Bundle.getBoolean returns false for a missing key, so the carousel is then
                // hidden.
                boolean isVisible = extra.getBoolean("ENABLE_CAROUSEL_VISIBLE");
                mModeCarousel.setVisibility(isVisible ? View.VISIBLE : View.GONE );
            };
        } else {
            return;
        }
        mHandler.post(runnable);
    }

    @Override
    public final List viewStubInflationStates() {
        return mInflationStates;
    }
}
