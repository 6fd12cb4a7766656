/*
 * Renders a swipeable onboarding carousel in Jetpack Compose, with a Lottie animation and a
 * caption on each page, a dot indicator and back/forward buttons. Onboard creates the pager state
 * and stores it on the view model, and the indicator, buttons and tap overlay read that shared
 * state to decide what to show. Pages change by swiping, by the buttons, or by tapping the left or
 * right half of a page; the button and tap paths go through navigateForward and navigateBackward
 * into the view model. The layout is padded around display cutouts and rotated against the
 * orientation passed to rotate.
 */
package com.motorola.camera.cli.onboard.large

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.motorola.camera.CameraApp
import com.motorola.camera.EventListener
import com.motorola.camera.Util
import com.motorola.camera.ui.compose.LocalDim
import com.motorola.camera.ui.compose.animateRotation
import com.motorola.camera.ui.compose.component.ComposeComponent
import com.motorola.camera.ui.compose.*
import com.motorola.camera.ui.layoutmanager.LayoutManager
import com.motorola.camera3.R

class LargeCliOnboardComponent(context: Context, eventListener: EventListener) :
    ComposeComponent(context = context, eventListener = eventListener) {

    /**
     * Holds the page list and the pager state that every composable in this component reads.
     */
    override val viewModel = LargeCliOnboardComponentViewModel(
        eventListener = eventListener
    )

    /**
     * Turns the device orientation into a counter-rotation for the content: 90 becomes 270, and 0
     * stays 0 rather than 360 because of the modulo.
     */
    override fun rotate(rotateTo: Int) {
        this.orientation = rotateTo
        this.rotation = (360 - this.orientation) % 360
    }

    /**
     * Compose state, so a write in rotate recomposes Onboard and passes the new angle to
     * animateRotation.
     */
    private var rotation by mutableIntStateOf(0)

    @Composable
    private fun LastPageSwipeDetector() {
        // Keyed on the swipe offset fraction, so the effect is disposed and started again each
        // time the fraction changes during a drag.
        DisposableEffect(viewModel.pagerState.currentPageOffsetFraction) {
            onDispose { }
        }
    }

    @Composable
    private fun OnboardText(text: String, modifier: Modifier = Modifier) {
        // Modifier order matters here. Clip and background come before padding, so the padding
        // sits inside the rounded background, and the width cap limits the background too. Text
        // longer than the maximum line count ends in an ellipsis.
        Text(
            text = text,
            modifier = modifier
                .clip(shape = RoundedCornerShape(size = LocalDim.current.onboardTextBackgroundRoundness))
                .background(colorResource(R.color.overlay_surface_medium))
                .widthIn(max = LocalDim.current.onboardTextBackgroundWidth)
                .padding(
                    horizontal = LocalDim.current.onboardTextBackgroundPaddingHorizontal,
                    vertical = LocalDim.current.onboardTextBackgroundPaddingVertical
                ),
            color = Color.White,
            fontSize = LocalDim.current.onboardTextFontSize,
            textAlign = TextAlign.Center,
            lineHeight = LocalDim.current.onboardTextLineHeight,
            overflow = TextOverflow.Ellipsis,
            maxLines = LocalDim.current.onboardTextMaxLines

        )
    }

    @Composable
    private fun PagerButtons() {
        // In right-to-left layouts the back arrow is turned 180 degrees so it points toward the
        // previous page.
        val isRtl = CameraApp.sInstance.isRtlLayout
        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // The first page has no back button, so the forward button moves to the start of the
            // row there.
            if (viewModel.pagerState.currentPage > 0) {
                OutlinedIconButton(
                    onClick = { navigateBackward() },
                    modifier = Modifier.padding(
                        vertical = LocalDim.current.onboardButtonLargePadding
                    ).requiredSize(size = LocalDim.current.onboardButtonSize),
                    border = BorderStroke(1.dp, SolidColor(Color.White))
                ) {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.ic_back),
                        stringResource(R.string.onboard_cli_talkback_next),
                        modifier = Modifier.rotate(degrees = if (isRtl) 180f else 0f),
                        tint = Color.White
                    )
                }
            }
            // True on the last two pages: with five entries, pages 3 and 4 show the checkmark and
            // the finish description. This matches the indicator, which draws no dot for the final
            // entry, so the checkmark first appears on the last page that has a dot.
            val lastButton = viewModel.pagerState.currentPage >= viewModel.pagerState.pageCount - 2
            // The clip comes before the background so the white fill is round. The icon keeps its
            // default tint, unlike the white-tinted back arrow.
            IconButton(
                onClick = { navigateForward() },
                modifier = Modifier.padding(
                    start = LocalDim.current.onboardButtonSmallPadding,
                    top = LocalDim.current.onboardButtonLargePadding,
                    end = LocalDim.current.onboardButtonLargePadding,
                    bottom = LocalDim.current.onboardButtonLargePadding
                ).requiredSize(size = LocalDim.current.onboardButtonSize).clip(shape = CircleShape)
                    .background(Color.White)
            ) {
                Icon(
                    if (lastButton) {
                        ImageVector.vectorResource(R.drawable.ic_checkmark)
                    } else {
                        ImageVector.vectorResource(R.drawable.ic_forward)
                    }, if (lastButton) {
                        stringResource(id = R.string.onboard_cli_talkback_finish)
                    } else {
                        stringResource(id = R.string.onboard_cli_talkback_next)
                    }
                )
            }
        }
    }

    @Composable
    private fun PagerIndicator() {
        // Dots are centred inside their own wrapped box; the SpaceBetween row in Onboard pushes
        // them to the start and the buttons to the end.
        Row(
            modifier = Modifier.wrapContentHeight().padding(
                horizontal = LocalDim.current.onboardPagerIndicatorPaddingHorizontal,
                vertical = LocalDim.current.onboardPagerIndicatorPaddingVertical
            ),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Center
        ) {
            // Draws one dot fewer than there are entries: for five entries, pages 0 to 3 get dots,
            // and on page 4 no dot is highlighted.
            for (i in 0 until viewModel.pagerState.pageCount - 1) {
                // The current page's dot is white and widened to the expanded width at the normal
                // height. A corner radius equal to the dot size rounds the other dots fully.
                Box(
                    modifier = Modifier.padding(LocalDim.current.onboardPagerIndicatorDotPadding)
                        .clip(shape = RoundedCornerShape(LocalDim.current.onboardPagerIndicatorDotSize))
                        .background(
                            if (viewModel.pagerState.currentPage == i) {
                                Color.White
                            } else {
                                Color.LightGray
                            }
                        ).requiredSize(
                            width = if (viewModel.pagerState.currentPage == i) {
                                LocalDim.current.onboardPagerIndicatorDotExpandedSize
                            } else {
                                LocalDim.current.onboardPagerIndicatorDotSize
                            }, height = LocalDim.current.onboardPagerIndicatorDotSize
                        )
                )
            }
        }
    }

    @Composable
    private fun OnboardItem(page: Int) {
        // A fixed height keeps every page the same size, so the indicator and buttons stay in
        // place while swiping.
        Box(
            modifier = Modifier.height(LocalDim.current.onboardItemHeight),
            contentAlignment = Alignment.TopStart
        ) {
            val item = viewModel.onboardList[page]
            // Zero is not a valid Android resource id. An entry with either id set to zero renders
            // as an empty page that still has the tap overlay.
            if (item.text != 0 && item.image != 0) {
                // The composition loads asynchronously and stays null until it is ready;
                // LottieAnimation draws nothing until then.
                val composition by rememberLottieComposition(
                    spec = LottieCompositionSpec.RawRes(
                        item.image
                    )
                )
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Loops for as long as the page is composed.
                    LottieAnimation(
                        composition = composition,
                        modifier = Modifier.size(LocalDim.current.onboardItemLottieSize),
                        iterations = LottieConstants.IterateForever
                    )
                    OnboardText(
                        text = stringResource(item.text),
                        modifier = Modifier
                            .padding(top = LocalDim.current.onboardTextPadding)
                    )
                }
            }
            // Placed after the content so it sits on top and receives taps. matchParentSize sizes
            // it to the Box without changing how the Box itself is measured.
            ClickableOverlay(
                modifier = Modifier.matchParentSize()
            )
            LastPageSwipeDetector()
        }
    }

    @Composable
    private fun Onboard() {
        // The cast gives access to the cutout and density fields used below; tsbMarginHeight is
        // read from the uncast reference.
        val layoutManager = eventListener.layoutManager
        val manager = layoutManager as LayoutManager
        val topPadding: Float
        val bottomPadding: Float
        // In this CLI state the top cutout is padded and the bottom gets the tsb margin; in any
        // other state only the bottom cutout is padded. The pixel-to-dp conversion truncates: a 96
        // px cutout at density 2.75 gives 34.9, stored as 34. A missing cutout or rect gives 0.
        if (Util.isCLIState(eventListener.uiContext, 3)) {
            // top display cutout height in dp
            topPadding = (manager.mDisplayCutout?.boundingRectTop?.let {
                (it.height() / manager.mDisplayDensity).toInt()
            } ?: 0).toFloat()
            bottomPadding = (layoutManager.tsbMarginHeight).toFloat()
        } else {
            topPadding = 0f
            // bottom display cutout height in dp
            bottomPadding = (manager.mDisplayCutout?.boundingRectBottom?.let {
                (it.height() / manager.mDisplayDensity).toInt()
            } ?: 0).toFloat()
        }
        // rememberPagerState keeps one instance across recompositions, so this assignment stores
        // the same object each time. It must run before the pager, indicator, buttons and overlay
        // below read it. The page count comes from the list size.
        viewModel.pagerState = rememberPagerState { viewModel.onboardList.size }
        // Padding is applied first, so the rotation works on the already inset area;
        // wrapContentHeight then centres the content vertically within it.
        Column(
            modifier = Modifier.fillMaxSize().padding(
                start = 0.dp,
                top = topPadding.dp,
                end = 0.dp,
                bottom = bottomPadding.dp
            ).animateRotation(rotation.toFloat()).wrapContentHeight(align = Alignment.CenterVertically),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // One page on each side of the visible page is also composed, so neighbouring Lottie
            // animations load before a swipe reveals them.
            HorizontalPager(
                state = viewModel.pagerState,
                beyondViewportPageCount = 1,
                pageContent = { page ->
                    OnboardItem(page = page)
                }
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                PagerIndicator()
                PagerButtons()
            }
        }
    }

    /**
     * Overrides the component's draw hook; all drawing goes through Onboard.
     */
    @Composable
    override fun Draw() {
        Onboard()
    }

    /**
     * Used by both the forward button and the right half of the tap overlay.
     */
    private fun navigateForward() {
        viewModel.pagerNavigateForward()
    }

    /**
     * Used by both the back button and the left half of the overlay; on page 0, where there is no
     * back button, only the overlay calls it.
     */
    private fun navigateBackward() {
        viewModel.pagerNavigateBackward()
    }

    /**
     * Splits the page into two invisible tap zones with no ripple: the left half goes back and the
     * right half goes forward.
     */
    @Composable
    fun ClickableOverlay(
        modifier: Modifier
    ) {
        Row(
            modifier = modifier, horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Both zones are disabled while a scroll is running, so a tap during a swipe or an
            // animated page change cannot start another navigation.
            val interactionSourceLeft = remember { MutableInteractionSource() }
            // Takes half of the row's width.
            Box(
                modifier = Modifier
                    .fillMaxWidth(.5f)
                    .fillMaxHeight()
                    .background(Color.Transparent)
                    .clickable(
                        interactionSource = interactionSourceLeft,
                        indication = null,
                        enabled = !viewModel.pagerState.isScrollInProgress
                    ) { navigateBackward() }
            )
            val interactionSourceRight = remember { MutableInteractionSource() }
            // The Row measures its children in order, so fillMaxWidth here fills only the width
            // left after the left box, which is the other half.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(Color.Transparent)
                    .clickable(
                        interactionSource = interactionSourceRight,
                        indication = null,
                        enabled = !viewModel.pagerState.isScrollInProgress
                    ) { navigateForward() }

            )
        }
    }
}
