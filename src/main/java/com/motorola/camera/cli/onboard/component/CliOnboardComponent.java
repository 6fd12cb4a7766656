/*
 * Shows the CLI onboarding pages while the camera state machine is in either CLI use state, and
 * tears them down afterwards. stateChanged drives everything: entering a CLI state posts
 * showRunnable, which builds a CliOnboardFragment with the cutout flag as an argument and swaps it
 * into the fragment container. Re-entering the first-use CLI state after a back press moves the
 * pager one page back. Exiting a CLI state, or opening the gallery with a custom animation, calls
 * remove on the UI thread, and exiting an app-closing state cancels a pending show.
 */
package com.motorola.camera.cli.onboard.component;

import android.content.Context;
import android.os.Bundle;
import android.util.ArraySet;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CtaPrivacyClickListener;
import com.motorola.camera.EventListener;
import com.motorola.camera.FeaturesUtil;
import com.motorola.camera.cli.onboard.fragment.CliOnboardFragment;
import com.motorola.camera.databinding.CliOnboardFragmentBinding;
import com.motorola.camera.fsm.ChangeEvent;
import com.motorola.camera.fsm.camera.FsmContext;
import com.motorola.camera.fsm.camera.StateKey;
import com.motorola.camera.fsm.camera.states.FirstUseStates;
import com.motorola.camera.fsm.camera.states.GalleryStates;
import com.motorola.camera.fsm.camera.states.SecondUseStates;
import com.motorola.camera.fsm.camera.states.StateHelper;
import com.motorola.camera.settings.CaptureIntent;
import com.motorola.camera.settings.SettingsManager;
import com.motorola.camera.ui.controls_2020.RotationAwareComponent;
import com.motorola.camera3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.collections.EmptyList;
import kotlin.collections.CollectionsKt;
import com.motorola.camera.ui.layoutmanager.LayoutManagerUtil;

/**
 * The CLI onboard component for the camera.
 */
public final class CliOnboardComponent extends RotationAwareComponent {
    /**
     * The two CLI use states; they both trigger view stub inflation and are the states whose entry
     * shows the onboard.
     */
    public static final ArrayList INFLATION_STATES;
    /**
     * Inflation states plus gallery open and every app-closing state, built once in the static
     * block.
     */
    public static final Set LISTENED_STATES;
    /**
     * Set by showRunnable and read by the back-press handler to reach the pager; null until the
     * first show has run.
     */
    public CliOnboardFragment cliOnboardFragment;
    // Creates the onboard fragment and puts it into the fragment container.
    public final Runnable showRunnable = () -> {
        // The cutout is read when the runnable runs, not when it is posted, so the argument
        // matches the layout manager at that moment.
        boolean hasCliCutout = LayoutManagerUtil.hasCliCutout(mEventHandler.getLayoutManager());
        CliOnboardFragment fragment = new CliOnboardFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("CliOnboardFragment.has_cli_cutout", hasCliCutout);
        fragment.setArguments(bundle);
        cliOnboardFragment = fragment;
        // 0 is View.VISIBLE; the parent is shown before the transaction, so it is shown even when
        // the commit below is skipped.
        CliOnboardComponent.this.mParentView.setVisibility(0);
        FragmentActivity activity = null;
        final View mParentView = CliOnboardComponent.this.mParentView;
        final Context context = mParentView != null ? mParentView.getContext() : null;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        if (activity != null) {
            // After the activity has saved its state a commit would throw, so in that case the
            // fragment is simply not added.
            if (!activity.getSupportFragmentManager().isStateSaved()) {
                activity.getSupportFragmentManager().findFragmentByTag(CliOnboardFragment.class.getName());
                final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                final FragmentTransaction backStackRecord = supportFragmentManager.beginTransaction();
                // replace drops whatever fragment already sits in the container, so repeated shows
                // leave a single onboard fragment.
                backStackRecord.replace(R.id.fragmentContainer, cliOnboardFragment, CliOnboardFragment.class.getName());
                backStackRecord.commit();
            }
        }
        // On a display with a CLI cutout, or with small-CLI support, the parent gets a transparent
        // background (color 0) and a click listener.
        if (LayoutManagerUtil.hasCliCutout(mEventHandler.getLayoutManager()) || FeaturesUtil.SUPPORT_SMALL_CLI) {
            final View mParentView2 = CliOnboardComponent.this.mParentView;
            if (mParentView2 != null) {
                mParentView2.setBackgroundColor(0);
            }
            final View mParentView3 = CliOnboardComponent.this.mParentView;
            if (mParentView3 != null) {
                mParentView3.setOnClickListener(new CtaPrivacyClickListener(this, 9));
            }
        }
    };

    static {
        INFLATION_STATES = CollectionsKt.arrayListOf(new StateKey[] { FirstUseStates.FIRST_USE_CLI_KEY, SecondUseStates.SECOND_USE_CLI_KEY });
        final ArraySet<StateKey> set = new ArraySet<StateKey>();
        set.addAll(CliOnboardComponent.INFLATION_STATES);
        set.addAll(Arrays.asList(new StateKey[] { GalleryStates.GALLERY_OPEN_KEY }));
        set.addAll(StateHelper.STATE_KEYS_APP_CLOSING);
        LISTENED_STATES = set;
    }

    public CliOnboardComponent(final View view, final EventListener eventListener) {
        super(view, eventListener);
    }

    @Override
    public final List getRotatedViews() {
        // Only the fragment container rotates, and only on cutout or small-CLI displays; before
        // the stub is inflated nothing is rotated.
        if (LayoutManagerUtil.hasCliCutout(mEventHandler.getLayoutManager()) || FeaturesUtil.SUPPORT_SMALL_CLI) {
            if (mParentView != null) {
                return CollectionsKt.listOf(mParentView.findViewById(R.id.fragmentContainer));
            }
        }
        return EmptyList.INSTANCE;
    }

    @Override
    public final Collection getStatesToListenFor() {
        return CliOnboardComponent.LISTENED_STATES;
    }

    @Override
    public final void inflateViewStub() {
        // Inflating consumes the stub, so the reference is cleared; the new view is rotated at
        // once to the current orientation.
        this.mParentView = mViewStub.inflate();
        this.mViewStub = null;
        this.rotate(this.mOrientation, true);
    }

    @Override
    public final void remove() {
        // Hides the parent first, when the stub has been inflated.
        if (this.mParentView != null) {
            // 4 is View.INVISIBLE, so the parent keeps its layout space while hidden.
            this.mParentView.setVisibility(4);
        }
        final View mParentView = this.mParentView;
        FragmentActivity activity = null;
        final Context context = mParentView != null ? mParentView.getContext() : null;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        if (activity != null) {
            // Whatever fragment occupies the container is removed, not only cliOnboardFragment;
            // commitAllowingStateLoss lets the removal go through even after state is saved, where
            // the show path skips its commit.
            final Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            if (fragment != null) {
                final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                final FragmentTransaction backStackRecord = supportFragmentManager.beginTransaction();
                backStackRecord.remove(fragment);
                backStackRecord.commitAllowingStateLoss();
            }
        }
    }

    @Override
    public final void rotate(final int orientation) {
        // With small-CLI support the landscape orientations 90 and 270 are ignored, so the views
        // keep their last applied rotation; without it every orientation is applied.
        if (!FeaturesUtil.SUPPORT_SMALL_CLI || (orientation != 90 && orientation != 270)) {
            this.rotate(orientation, true);
        }
    }

    @Override
    public final void stateChanged(final ChangeEvent changeEvent) {
        // Entering either CLI state falls through to the show at the end; every other event is
        // handled in this branch and returns early.
        super.stateChanged(changeEvent);
        if (!changeEvent.isEntering(FirstUseStates.FIRST_USE_CLI_KEY) && !changeEvent.isEntering(SecondUseStates.SECOND_USE_CLI_KEY)) {
            if (changeEvent.isReentering(FirstUseStates.FIRST_USE_CLI_KEY)) {
                // BACK_KEY in the first-use bundle marks a re-entry caused by a back press, which
                // pages back instead of leaving.
                if (((FsmContext)changeEvent.mFsmContext).getBundle(FsmContext.BundleType.FIRST_USE).getBoolean("BACK_KEY")) {
                    // Go back one onboard page, unless the first page (in reading order) is shown.
                    CameraApp.sInstance.postRunnable(() -> {
                        // The fragment, binding and pager are null-checked, since showRunnable may
                        // not have run.
                        final CliOnboardFragment onboardFragment = CliOnboardComponent.this.cliOnboardFragment;
                        final CliOnboardFragmentBinding viewBinding = onboardFragment != null ? onboardFragment.viewBinding : null;
                        if (viewBinding != null) {
                            final ViewPager viewPager = viewBinding.viewPager;
                            if (viewPager != null) {
                                boolean onFirstPage;
                                // In a right-to-left layout the first page in reading order is the
                                // last index and going back means +1. Example with 3 pages: RTL at
                                // item 1 is not on page 2, so it moves to 2; left-to-right at item
                                // 1 moves to 0, and at 0 it stays.
                                if (CameraApp.sInstance.isRtlLayout()) {
                                    final int currentItem = viewPager.getCurrentItem();
                                    final PagerAdapter adapter = viewPager.getAdapter();
                                    onFirstPage = currentItem == (adapter != null ? adapter.getCount() : 0) - 1;
                                }
                                else {
                                    onFirstPage = viewPager.getCurrentItem() == 0;
                                }
                                if (!onFirstPage) {
                                    int previousItem;
                                    if (CameraApp.sInstance.isRtlLayout()) {
                                        previousItem = viewPager.getCurrentItem() + 1;
                                    }
                                    else {
                                        previousItem = viewPager.getCurrentItem() - 1;
                                    }
                                    viewPager.setCurrentItem(previousItem);
                                }
                            }
                        }
                    });
                }
            }
            else if (!changeEvent.isExiting(FirstUseStates.FIRST_USE_CLI_KEY) && !changeEvent.isExiting(SecondUseStates.SECOND_USE_CLI_KEY)) {
                // Opening the gallery removes the onboard only when the gallery bundle asks for
                // the custom animation; otherwise it stays in place.
                if (changeEvent.isEntering(GalleryStates.GALLERY_OPEN_KEY)) {
                    final Bundle bundle = ((FsmContext)changeEvent.mFsmContext).getBundle(FsmContext.BundleType.GALLERY);
                    if (bundle != null && bundle.getBoolean("SETUP_GALLERY_WITH_CUSTOM_ANIMATION", false)) {
                        this.runOnUiThread(() -> {
                            this.remove();
                        });
                    }
                }
                else if (changeEvent.isExiting(StateHelper.STATE_KEYS_APP_CLOSING)) {
                    // Cancels a show that was posted but has not yet run, so no fragment is
                    // committed while the app closes.
                    CameraApp.sInstance.removeCallbacks(this.showRunnable);
                }
            }
            else {
                // Exiting either CLI state removes the fragment and hides the parent on the UI
                // thread.
                this.runOnUiThread(() -> {
                    CliOnboardComponent.this.remove();
                });
            }
            return;
        }
        // In mirror mode the onboard is not shown; otherwise the show is posted through the app
        // instance, which is what lets removeCallbacks cancel it on closing.
        if (!((CaptureIntent)SettingsManager.get(SettingsManager.CAPTURE_INTENT).mValue).isMirrorMode().booleanValue()) {
            CameraApp.sInstance.postRunnable(this.showRunnable);
        }
    }

    @Override
    public final List viewStubInflationStates() {
        return CliOnboardComponent.INFLATION_STATES;
    }
}
