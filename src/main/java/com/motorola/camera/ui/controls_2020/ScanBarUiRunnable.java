/*
 * Runs each posted step of the scan bar's UI, selected by the id given at construction, so one
 * class serves as the timeout, hide, reset, fly-in, icon, text, clearing and expand steps. The
 * steps chain through the component's handler with the component as message token.
 * ScanBarDetectorCallback posts the fly-in (7), whose end is handled by
 * ComponentAnimationListener. The text step (9) posts the expand step (11) after TEXT_WAIT_TIME,
 * and the expand step posts the timeout (0) after QR_CODE_TIMEOUT. Each post first removes
 * everything queued under the token, so only the newest chain stays pending. All steps read and
 * write shared fields of ScanBarComponent such as lastResult, scanBar, qrIcon and the text views.
 */
package com.motorola.camera.ui.controls_2020;

import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.detector.results.tidbit.BaseTidbitData;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.ui.widgets.gl.Vector3F;
import com.motorola.camera3.R;

import java.util.ArrayList;

import kotlin.text.StringsKt;

public final class ScanBarUiRunnable implements Runnable {
    public final int $r8$classId;
    public final ScanBarComponent component;

    /**
     * The classId picks which UI step run() performs; see the cases below.
     */
    public ScanBarUiRunnable(ScanBarComponent component, int classId) {
        this.$r8$classId = classId;
        this.component = component;
    }

    @Override
    public final void run() {
        switch (this.$r8$classId) {
            // Step 0 is the timeout posted both by the auto-launch path in ScanBarDetectorCallback
            // and by step 11.
            case 0:
                // Timeout: the bar animates out only when it is visible, and it is reset either
                // way.
                if (component.mParentView.getVisibility() == View.VISIBLE) {
                    component.animateHide();
                }
                component.reset();
                return;
            // Steps 1 to 6 are single hide or reset actions; 3, 4 and 6 all hide at once, without
            // animation, and then reset.
            case 1:
                component.animateHide();
                return;
            case 2:
                component.reset();
                return;
            case 3:
                component.hide();
                component.reset();
                return;
            case 4:
                component.hide();
                component.reset();
                return;
            // Step 5 hides without reset, so lastResult is kept for the next comparison in
            // ScanBarDetectorCallback.
            case 5:
                component.hide();
                return;
            case 6:
                component.hide();
                component.reset();
                return;
            // Fly-in animation: the bar starts at the detected code's place and size and moves to
            // its own layout position.
            case 7: {
                // The icon is hidden by both visibility and alpha; step 8 restores both.
                ImageView qrIcon = component.qrIcon;
                if (qrIcon != null) {
                    qrIcon.setVisibility(View.INVISIBLE);
                }
                ImageView hiddenQrIcon = component.qrIcon;
                if (hiddenQrIcon != null) {
                    hiddenQrIcon.setAlpha(0.0f);
                }
                View scanBar = component.scanBar;
                if (scanBar != null) {
                    // During the flight the bar wears the animation background, and step 8 puts
                    // back bg_rounded.
                    scanBar.setBackgroundResource(R.drawable.bg_qr_animation);
                }
                View opaqueScanBar = component.scanBar;
                if (opaqueScanBar != null) {
                    opaqueScanBar.setAlpha(1.0f);
                }
                View shownScanBar = component.scanBar;
                if (shownScanBar != null) {
                    // The callback set the bar GONE before posting this step, so it reappears only
                    // here, just before the animation starts.
                    shownScanBar.setVisibility(View.VISIBLE);
                }
                // fly the bar in from the position and size of the detected code
                Vector3F translation = new Vector3F(0.0f, 0.0f, 0.0f);
                Tidbit lastResult = component.lastResult;
                Rect imageRect;
                float scale;
                // The offset runs from the screen center to the code's center. With a 1080x2400
                // view and a code centered at (300, 600), that gives (240, 600). The start scale
                // is the code's height divided by the bar's height. Without an image rect, the
                // offset is zero and the bar grows from a scale of 0.
                if (lastResult != null && (imageRect = lastResult.mImageRect) != null) {
                    PreviewSize viewSize = CameraApp.sInstance.mViewSize;
                    translation = new Vector3F(viewSize.width / 2.0f - imageRect.exactCenterX(),
                            viewSize.height / 2.0f - imageRect.exactCenterY(), 0.0f);
                    // Example: a code rect 120 px tall with a scan_bar_height of 60 px starts the
                    // bar at scale 2 and shrinks it to 1.
                    scale = imageRect.height() / component.mParentView.getContext().getResources()
                            .getDimension(R.dimen.scan_bar_height);
                } else {
                    scale = 0.0f;
                }
                // Taking the absolute value keeps the start scale non-negative even for a rect
                // with negative height.
                float startScale = scale < 0.0f ? -scale : scale;
                // z is 0 on both paths, so the distance below is the 2D length of the offset.
                float deltaX = translation.x - 0.0f;
                float deltaY = translation.y - 0.0f;
                float deltaZ = translation.z - 0.0f;
                // The duration in milliseconds is the travel distance divided by 1.5. For (240,
                // 600), the distance is about 646, so the duration is about 430 ms. Without a
                // rect, it is 0.
                float durationValue = (float) Math.sqrt(deltaZ * deltaZ + (deltaY * deltaY + deltaX * deltaX)) / 1.5f;
                // The offset is negated so the animation starts at the code and ends at the view's
                // own position, which is offset 0.
                Animation translateAnimation = new TranslateAnimation(0, -translation.x, 2, 0.0f, 0, -translation.y, 2, 0.0f);
                // Truncating to long drops the fraction, so 430.7 becomes 430 ms. Translation and
                // scale share this duration and so finish together.
                long duration = (long) durationValue;
                translateAnimation.setDuration(duration);
                // Without fill-after, the view returns to its untransformed state when the set
                // ends, which matches the animations' end values of offset 0 and scale 1.
                translateAnimation.setFillAfter(false);
                // Pivot type 1 is Animation.RELATIVE_TO_SELF, so with 0.5 the bar scales about its
                // own centre.
                Animation scaleAnimation = new ScaleAnimation(startScale, 1.0f, startScale, 1.0f, 1, 0.5f, 1, 0.5f);
                scaleAnimation.setDuration(duration);
                scaleAnimation.setFillAfter(false);
                // true makes both animations share the set's interpolator.
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(translateAnimation);
                // ComponentAnimationListener with id 0 receives the end of the flight.
                animationSet.setAnimationListener(new ComponentAnimationListener(component, 0));
                View parentView = component.mParentView;
                if (parentView != null) {
                    parentView.startAnimation(animationSet);
                }
                return;
            }
            // Settles the bar after the flight: the icon appears on the medium overlay background
            // tinted primary_main, and the bar returns to its rounded background.
            case 8: {
                ImageView qrIcon = component.qrIcon;
                if (qrIcon != null) {
                    Tidbit lastResult = component.lastResult;
                    // Source 2 gets the QR icon; every other source gets the barcode icon.
                    qrIcon.setImageResource(lastResult != null && lastResult.mSource == 2 ? R.drawable.ic_qr_code : R.drawable.ic_barcode);
                    qrIcon.setVisibility(View.VISIBLE);
                    qrIcon.setAlpha(1.0f);
                    qrIcon.setBackgroundTintList(ContextCompat.getColorStateList(component.mParentView.getContext(),
                            R.color.primary_main));
                    qrIcon.setBackground(ContextCompat.getDrawable(component.mParentView.getContext(),
                            R.drawable.btn_overlay_medium_container));
                }
                View scanBar = component.scanBar;
                if (scanBar != null) {
                    scanBar.setBackgroundResource(R.drawable.bg_rounded);
                }
                return;
            }
            // Fills the bar's texts from lastResult, shows the internal elements, picks which of
            // more and description appear, and schedules the expand step.
            case 9: {
                TextView actionText = component.actionText;
                // The description stays empty for kind index 1 and for tidbits without data, and
                // that hides the description view below.
                String description = "";
                if (actionText != null) {
                    Tidbit lastResult = component.lastResult;
                    String titleString;
                    if (lastResult != null) {
                        BaseTidbitData.Kind kind = lastResult.mData.getKind();
                        // kindIndex maps the kind through ScanBarComponent's switch map; -1 means
                        // no kind, and indices 1 to 5 are the cases this step and step 11 tell
                        // apart.
                        int kindIndex = kind == null ? -1 : ScanBarComponent.WhenMappings.$EnumSwitchMapping$0[kind.ordinal()];
                        // Indices 2 to 5 take fixed titles from resources; every other index,
                        // including -1, uses the data's own title string.
                        if (kindIndex == 2) {
                            titleString = CameraApp.sInstance.getString(R.string.qr_code_bar_fido_title);
                        } else if (kindIndex == 3) {
                            titleString = CameraApp.sInstance.getString(R.string.qr_code_bar_url_title);
                        } else if (kindIndex == 4) {
                            titleString = CameraApp.sInstance.getString(R.string.qr_code_bar_wifi_title);
                        } else if (kindIndex == 5) {
                            titleString = CameraApp.sInstance.getString(R.string.qr_code_bar_contact_title);
                        } else {
                            titleString = lastResult.mData.getTitleString();
                        }
                    } else {
                        titleString = "";
                    }
                    actionText.setText(titleString);
                }
                TextView descriptionText = component.descriptionText;
                if (descriptionText != null) {
                    Tidbit lastResult = component.lastResult;
                    if (lastResult != null) {
                        BaseTidbitData.Kind kind = lastResult.mData.getKind();
                        int kindIndex = kind == null ? -1 : ScanBarComponent.WhenMappings.$EnumSwitchMapping$0[kind.ordinal()];
                        // Besides the empty case for index 1, index 4 takes the first line of the
                        // details, index 5 repeats the title, and the rest take the full details.
                        if (kindIndex != 1) {
                            if (kindIndex != 4) {
                                BaseTidbitData data = lastResult.mData;
                                if (kindIndex != 5) {
                                    description = data.getDetailsString();
                                } else {
                                    description = data.getTitleString();
                                }
                            } else {
                                String detailsString = lastResult.mData.getDetailsString();
                                // The description shows only the first line of the details.
                                description = (String) StringsKt.lines(detailsString).get(0);
                            }
                        }
                    }
                    descriptionText.setText(description);
                }
                // 0 is View.VISIBLE. The elements become visible here but stay at scale 0, as the
                // callback left them, until step 11 expands them.
                component.setInternalElementsVisibility(0);
                TextView shownDescriptionText = component.descriptionText;
                CharSequence text = shownDescriptionText != null ? shownDescriptionText.getText() : null;
                // hasDescription reads back what was just set, so a missing description view also
                // counts as no description.
                boolean hasDescription = !TextUtils.isEmpty(text);
                Tidbit lastResult = component.lastResult;
                ArrayList allActions;
                int actionCount;
                if (lastResult != null && (allActions = lastResult.getAllActions()) != null) {
                    actionCount = allActions.size();
                } else {
                    actionCount = 0;
                }
                // "More" appears when there is more than one action or when a description exists.
                boolean showMore = actionCount > 1 || hasDescription;
                // Example: one action and an empty description hide both the more button and the
                // description view; two actions show more even without a description.
                View moreButton = component.moreButton;
                if (moreButton != null) {
                    moreButton.setVisibility(showMore ? 0 : 8);
                }
                View descriptionView = component.descriptionText;
                if (descriptionView != null) {
                    descriptionView.setVisibility(hasDescription ? 0 : 8);
                }
                Handler handler = component.handler;
                // Cancels any pending step before the text scale-up is scheduled after
                // TEXT_WAIT_TIME.
                handler.removeCallbacksAndMessages(component);
                handler.postDelayed(new ScanBarUiRunnable(component, 11), component,
                        ScanBarComponent.TEXT_WAIT_TIME);
                return;
            }
            case 10:
                // Posted from reset, so steps already queued in the same loop pass can still read
                // the result.
                component.lastResult = null;
                return;
            case 11: {
                // The text is expanded and the bar becomes tappable, which runs the primary
                // action.
                component.setInternalElementsScale(1.0f);
                View scanBar = component.scanBar;
                if (scanBar != null) {
                    // Id 1 selects the primary-action branch of ScanBarClickListener.
                    scanBar.setOnClickListener(new ScanBarClickListener(component, 1));
                }
                Tidbit lastResult = component.lastResult;
                BaseTidbitData data;
                BaseTidbitData.Kind kind;
                if (lastResult != null && (data = lastResult.mData) != null) {
                    kind = data.getKind();
                } else {
                    kind = null;
                }
                int kindIndex = kind == null ? -1 : ScanBarComponent.WhenMappings.$EnumSwitchMapping$0[kind.ordinal()];
                // Kinds 1 and 2 flip the QR icon: it shrinks horizontally after FLIP_OFFSET, and
                // its listener then plays the grow animation.
                if (kindIndex == 1 || kindIndex == 2) {
                    View qrIcon = component.qrIcon;
                    Tidbit currentResult = component.lastResult;
                    Object currentData = currentResult != null ? currentResult.mData : null;
                    if (currentData != null) {
                        float shrinkSize = ScanBarComponent.SHRINK_SIZE;
                        float defaultSize = ScanBarComponent.DEFAULT_SIZE;
                        float pivotValue = ScanBarComponent.PIVOT_VALUE;
                        // The grow scales x from shrinkSize up to defaultSize while y stays at
                        // defaultSize, pivoting at PIVOT_VALUE of the icon's own size; the shrink
                        // below runs the reverse.
                        Animation growAnimation = new ScaleAnimation(shrinkSize, defaultSize, defaultSize, defaultSize,
                                1, pivotValue, 1, pivotValue);
                        growAnimation.setFillAfter(false);
                        long flipDuration = ScanBarComponent.FLIP_DURATION;
                        growAnimation.setDuration(flipDuration);
                        Animation shrinkAnimation = new ScaleAnimation(defaultSize, shrinkSize, defaultSize, defaultSize,
                                1, pivotValue, 1, pivotValue);
                        shrinkAnimation.setFillAfter(false);
                        // Only the shrink waits FLIP_OFFSET; the grow is started from the listener
                        // with no offset of its own.
                        shrinkAnimation.setStartOffset(ScanBarComponent.FLIP_OFFSET);
                        shrinkAnimation.setDuration(flipDuration);
                        // Once shrunk, the icon turns into the result's own icon, colour and
                        // background and grows back.
                        final BaseTidbitData flipData = (BaseTidbitData) currentData;
                        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ImageView icon = (ImageView) qrIcon;
                                icon.setImageResource(flipData.getIcon());
                                icon.setBackground(ContextCompat.getDrawable(icon.getContext(), flipData.getBackground()));
                                icon.setBackgroundTintList(ContextCompat.getColorStateList(icon.getContext(), flipData.getBgColor()));
                                icon.startAnimation(growAnimation);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        if (qrIcon != null) {
                            qrIcon.startAnimation(shrinkAnimation);
                        }
                    }
                }
                Handler handler = component.handler;
                // Removes any step still queued for this component, such as an older timeout, so
                // only the timeout below stays pending.
                handler.removeCallbacksAndMessages(component);
                // Starts the timeout that hides and resets the bar, unless a newer result cancels
                // it first.
                handler.postDelayed(new ScanBarUiRunnable(component, 0), component,
                        ScanBarComponent.QR_CODE_TIMEOUT);
                return;
            }
            // Class ids 12 and above just hide the bar.
            default:
                component.hide();
                return;
        }
    }
}
