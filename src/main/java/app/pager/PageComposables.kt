/*
 * Shows document pages and their images on Compose canvases. PageView keeps per-page state for
 * bitmaps, crops and layout, and fills it from launched effects. A shared counter lets the image
 * observer trigger a reload. The canvas then draws everything through a draw lambda and handles
 * taps through a pointer lambda. DrawBitmapInRect fits one bitmap into its measured canvas, and
 * PageImage draws a single page image with animated rotation. loadSpreadPages computes overlay
 * layouts for the 0 and 90 degree orientations off the UI thread.
 */
package app.pager

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import app.annot.StopWatch
import app.pdf.CaptureTimings
import app.render.BitmapInfo
import app.render.CropQuad
import app.render.CropTask
import app.render.DocumentSession
import app.render.ImageLayout
import app.render.InputImage
import app.render.ScanPage
import kotlinx.coroutines.withContext

/**
 * Default padding for all three composables; DrawBitmapInRect subtracts it on both sides of its
 * canvas.
 */
val pagePadding = 16.dp;

/**
 * Single file-level instance, so every PageView called without its own asyncCallbacks shares it.
 */
val defaultCallbacks = IoWorkRunner();

/**
 * Keeps one Animatable per key, starting at value, and relaunches AnimationProcessor toward each
 * new value with 300 as its last argument; a new key creates a fresh Animatable already at the
 * value, so that change is not animated.
 */
@Composable
fun rememberAnimatable (value: Int, key: Any): Animatable<Float, AnimationVector1D> {
    val rotationAnimatable = remember (key) { Animatable(value.toFloat()); }
    LaunchedEffect (value) {
        AnimationProcessor(value, rotationAnimatable, 300);
    }
    return rotationAnimatable;
}

suspend fun loadSpreadPages (page: DocumentSession): SpreadPages? {
    // With no source images there is nothing to lay out, so no spread is built.
    if (page.sourceImages.isEmpty()) return null;

    // Both orientations are loaded on the page's own dispatcher.
    val first = withContext (DocumentSession.singleThreadDispatcher) { CropTask().layoutOverlays(page, 0); }
    val second = withContext (DocumentSession.singleThreadDispatcher) { CropTask().layoutOverlays(page, 90); }

    // Both orientations must succeed; if either layout is null, no SpreadPages is returned at all.
    return if (first != null && second != null) SpreadPages(first, second) else null
}

@Composable
fun DrawBitmapInRect (
    bitmap: ImageBitmap? = null,
    rect: IntRect?,
    defaultIncline: Float,
    zoomLevel: Float,
    rotation: Float,
    padding: Dp = pagePadding,
) {
    val density = LocalDensity.current;

    // Stays null until the first layout pass, so on the first frame the scale parameters are null
    // and the offset is Unspecified.
    var canvasPaddingRect: Rect? by remember { mutableStateOf(null); }
    // Falls back to a scale of 1 until both the bitmap and the target rect are known.
    val initialBitmapScale = remember (bitmap, rect, defaultIncline) { if (bitmap != null && rect != null) CaptureTimings.fitScale(rect.size.toSize(), Size(bitmap.width.toFloat(), bitmap.height.toFloat())).scaleFor(defaultIncline, true) else 1f; }
    // For example, 16.dp at density 2 gives 32 px, so a 400x600 canvas leaves 336x536 for the
    // bitmap.
    val paddingPx = remember (density, padding) { with (density) { padding.toPx(); } }
    // Fit the bitmap into the measured canvas minus the padding on both sides.
    val bitmapScaleParams = remember (canvasPaddingRect, bitmap) { if (bitmap != null && canvasPaddingRect != null) GestureAnimator(Size(bitmap.width.toFloat(), bitmap.height.toFloat()), Size(canvasPaddingRect!!.width - (paddingPx * 2f), canvasPaddingRect!!.height - (paddingPx * 2f))) else null; }
    // Distance from the canvas centre to the rect centre, both in root coordinates; a rect centred
    // at (300, 400) on a canvas centred at (200, 400) gives (100, 0).
    val rectOffset = remember (canvasPaddingRect, rect) { if
        (canvasPaddingRect != null && rect != null) Offset((rect.center.x.toFloat()), (rect.center.y.toFloat())) - canvasPaddingRect!!.center
        else Offset.Unspecified;
    }

    Canvas (modifier = Modifier
        .fillMaxSize()
        .onGloballyPositioned { coordinates -> canvasPaddingRect = coordinates.boundsInRoot(); }
    ) {
        DrawRotatedImageLambda(bitmap, rectOffset, bitmapScaleParams, rotation, defaultIncline, zoomLevel, initialBitmapScale).invoke(this);
    }
}

@Composable
fun PageView (
    page: DocumentSession,
    baseRotation: Float,
    zoomLevel: Float,
    rotation: State<Float>,
    isLoading: (Boolean) -> Unit,
    padding: Dp = pagePadding,
    onChangeRotation: (Size, Size) -> Unit = { _, _ -> },
    asyncCallbacks: ImageAnalyzer = defaultCallbacks,
    zoom: Boolean,
    monochrome: Boolean,
    dimPageEdges: Boolean = false,
    applyMonochromeFilter: State<Boolean> = remember { mutableStateOf(false); },
    onChangeColor: (Int) -> Unit = {}
) {
    // Bitmap and crop lists are keyed on page, so switching pages starts both empty.
    val bitmaps = remember (page) { mutableStateOf(emptyList<BitmapInfo>()); }
    val transformedCrops = remember (page) { mutableStateOf(emptyList<BitmapInfo>()); }
    // Recomputed when bitmaps, page size or scale change; until bitmaps load, the layout is built
    // without image sizes.
    val canvasLayout = remember (page, bitmaps.value, page.pageSizeState.value, page.scaleState.value) { if (bitmaps.value.isNotEmpty()) { page.layoutPages(rotation = 0, images = bitmaps.value.map { bitmap -> InputImage(bitmap.bitmap.width, bitmap.bitmap.height, bitmap.rotation); }); } else page.layoutPages(rotation = 0); }
    val rawLayout = remember (page) { mutableStateOf<MarkupDrawingInfo?>(null); }
    // Not keyed on page, so the captured flag carries over when the page changes.
    val isCaptured = remember { mutableStateOf(false); }
    val scanPageDocument by rememberUpdatedState(page.pages.getOrNull(0));
    val twin by rememberUpdatedState(page.pages.getOrNull(1));
    // Passed to observePageImages; bumping it relaunches the loadItems effect below, which is
    // keyed on its value.
    val recompositionWorks = remember { mutableIntStateOf(0); }
    val spreadPages = scanPageDocument;
    val spreadTwin = twin;

    // Keyed on the state object rather than its value, so this observer restarts only when the
    // first or second page changes.
    LaunchedEffect (recompositionWorks, spreadPages, spreadTwin) {
        observePageImages(scanPageDocument, twin, recompositionWorks);
    }

    val loadTimer = remember (page) { mutableStateOf<StopWatch?>(StopWatch()); }
    LaunchedEffect (page, recompositionWorks.intValue, monochrome) {
        loadItems(monochrome, isLoading, zoom, asyncCallbacks, page, bitmaps, loadTimer, isCaptured, transformedCrops);
    }
    // Reselects the raw layout whenever the layout, the bitmaps or the page version changes.
    LaunchedEffect (canvasLayout, bitmaps.value, page.versionState.value) {
        updateSelection(page, bitmaps, rawLayout)
    }

    // With the filter on, the background fades to white at 20% alpha, and the change is animated.
    val modeColor = if (applyMonochromeFilter.value) {
        Color.White.copy(alpha = 0.2f);
    } else {
        Color.White;
    }
    val backgroundColor = animateColorAsState(modeColor, label = "Animated Background Color");

    Canvas (modifier = Modifier
        .fillMaxSize()
        .padding(padding)
        .pointerInput(page, canvasLayout, applyMonochromeFilter.value) { TapDetectLambda(applyMonochromeFilter, canvasLayout, page, rotation, onChangeColor).invoke(this); },
        onDraw = { PageDrawLambda(canvasLayout, page, rotation, onChangeRotation, backgroundColor, dimPageEdges, bitmaps, zoomLevel, isCaptured, baseRotation, transformedCrops, rawLayout).invoke(this) }
    );
}

@Composable
fun PageImage (
    page: DocumentSession,
    pageImage: ScanPage,
    imageIndex: Int,
    padding: Dp = pagePadding,
    transformedBitmap: ImageBitmap? = null,
    cropQuad: CropQuad? = pageImage.cropQuad(),
    rotation: Float,
) {
    // Recomputed on page rotation, image revision or crop change.
    val globalCanvas = remember (page.rotation, pageImage.revision, cropQuad) { page.layoutPages(rotation = page.rotation); }
    // Null when imageIndex is past the laid-out images.
    val imageLayout = remember (globalCanvas ) { globalCanvas.imageLayouts.getOrNull(imageIndex); }
    val documentRotation = page.rotationState.value;
    // Image rotation combined with the page rotation, kept within one full turn.
    val imageRotation = (pageImage.rotationState.intValue + documentRotation) % 360;
    val rotAnimation = rememberAnimatable(imageRotation, pageImage);
    // An empty quad is remembered as the fallback when no crop quad is given.
    val cropedBitmapSize = remember { CropQuad(); }

    Canvas (modifier = Modifier
        .fillMaxSize()
        .padding(padding),
        onDraw = { AnimatedBitmapDrawLambda(globalCanvas, transformedBitmap, rotation, imageLayout, rotAnimation, cropedBitmapSize, cropQuad ?: cropedBitmapSize, pageImage).invoke(this); }
    );
}
