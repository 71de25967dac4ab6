package com.pspdfkit.compose.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.pspdfkit.internal.ui.composables.ZoomState
import com.pspdfkit.internal.ui.composables.rememberZoomState
import com.pspdfkit.internal.ui.composables.toggleScale
import com.pspdfkit.internal.ui.composables.zoomable
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import kotlinx.coroutines.launch

/**
 * A Composable that renders an single page of a PDF document.
 *
 * @param bitmap A [Bitmap] containing the page to render.
 * @param modifier An optional modifier.
 * @param description A content description for accessibility.
 */
@Composable
fun DocumentPage(bitmap: Bitmap, modifier: Modifier = Modifier, description: String = "") {
    Image(
        bitmap = bitmap.asImageBitmap(),
        contentDescription = description,
        modifier = modifier,
        contentScale = ContentScale.Fit // Fit to avoid cutting of pages
    )
}

/**
 * Render a PDF page with zoom capability.
 *
 * @param bitmap A [Bitmap] containing the page to render.
 * @param state The [ZoomState] to use for zooming. If null, a new [ZoomState] is created.
 * @param pageSize The size of the PDF page.
 * @param onLongPress Optional callback when the user long-presses on the page.
 * @param onTap Optional callback when the user taps on the page.
 * @param scrollbars Scrollbars to apply over the page.
 * @param content Additional content for the page.
 */
@Composable
fun SingleDocument(
    bitmap: Bitmap,
    state: ZoomState? = null,
    pageSize: Size,
    onLongPress: ((Offset, Float) -> Unit)? = null,
    onTap: ((Offset) -> Unit)? = null,
    scrollbars: @Composable BoxScope.() -> Unit = {},
    content: @Composable BoxScope.() -> Unit
) {
    val density = LocalDensity.current
    val bitmapPainter = BitmapPainter(bitmap.asImageBitmap())
    val scope = rememberCoroutineScope()
    val zoomState = state ?: rememberZoomState(
        pageSize = bitmapPainter.intrinsicSize
    )

    val containerSize = remember { mutableStateOf(IntSize.Zero) }
    // The scale at which ContentScale.Fit draws the page: the smaller of the width and height
    // ratios. For a 1080x1920 container and a 612x792 page this gives 1080/612 ≈ 1.76. It stays 0
    // until the first size arrives.
    val scalingFactor by remember(containerSize.value.width) {
        derivedStateOf {
            if (containerSize.value.width.toFloat() / pageSize.width < containerSize.value.height.toFloat() / pageSize.height) {
                containerSize.value.width.toFloat() / pageSize.width
            } else {
                containerSize.value.height.toFloat() / pageSize.height
            }
        }
    }
    val pageToViewMatrix by remember {
        derivedStateOf {
            calculatePdfToViewMatrix(androidx.compose.ui.geometry.Size(pageSize.width, pageSize.height), scalingFactor)
        }
    }
    // Inverse matrix that turns touch positions back into PDF coordinates.
    val viewToPageMatrix by remember {
        derivedStateOf {
            Matrix().apply {
                setFrom(pageToViewMatrix)
                invert()
            }
        }
    }
    // Half the height left over when the page is scaled to the container width. For a 1080x1920
    // container and a 612x792 page: (1920 - 1397.6) * 0.5 ≈ 261. It can be negative, so it is
    // clamped at 0 where used.
    val vSpace by remember {
        derivedStateOf {
            ((containerSize.value.height - pageSize.height * containerSize.value.width.toFloat() / pageSize.width) * 0.5f)
        }
    }
    // Same as the vertical gap, but across the width. For the example above it comes to about
    // -202, which becomes no padding.
    val hSpace by remember {
        derivedStateOf {
            ((containerSize.value.width - pageSize.width * containerSize.value.height.toFloat() / pageSize.height) * 0.5f)
        }
    }
    // Only a state created here gets the zoom gesture modifier. A caller-supplied state is not
    // bound to gestures by this Box.
    val zoomable = if (state == null) {
        Modifier
            .fillMaxSize()
            .zoomable(zoomState)
    } else {
        Modifier.fillMaxSize()
    }

    // Converted to page units in the long-press handler with the matrix's x scale.
    val longPressOffset = with(density) { 24.dp.toPx() }
    Box(modifier = Modifier) {
        CompositionLocalProvider(
            LocalSinglePageConfig provides SinglePageConfiguration(
                zoomState = zoomState,
                pageToViewMatrix = pageToViewMatrix,
                viewToPageMatrix = viewToPageMatrix,
                containerSize = containerSize.value
            )
        ) {
            // The size is read before padding so it reflects the whole container. Reading it after
            // the padding would feed the padding back into its own input.
            Box(
                modifier = zoomable
                    .onSizeChanged { containerSize.value = it }
                    .padding(
                        horizontal = pxToDp(hSpace.coerceAtLeast(0f), density),
                        vertical = pxToDp(vSpace.coerceAtLeast(0f), density)
                    )
                    .pointerInput(Unit) {
                        detectTapGestures(
                            onDoubleTap = { offset ->
                                scope.launch {
                                    // Any scale other than exactly 1 resets to 1. Otherwise the
                                    // page zooms to 2.5x.
                                    val scale = if (zoomState.scale == 1f) 2.5f else 1f
                                    zoomState.toggleScale(scale, offset)
                                }
                            },
                            onLongPress = { offset ->
                                val pdfOffset = viewToPageMatrix.map(offset)
                                val longPressZoomedOffset = viewToPageMatrix.values[0] * longPressOffset
                                PdfLog.d("TextSelection", "Long press at view: $offset, pdf: $pdfOffset, zoomState: $zoomState")
                                onLongPress?.invoke(pdfOffset, longPressZoomedOffset)
                            },
                            onTap = onTap
                        )
                    }
            ) {
                Image(
                    painter = bitmapPainter,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit // Fit to avoid cutting off the page
                )
                // Content sits inside the padded, zoomable Box, so it shares the page's area.
                content()
            }
            // Scrollbars are outside the zoomable Box and do not move with the page.
            scrollbars()
        }
    }
}

/**
 * Maps PDF points to view pixels: y_view = scaleFactor * (pageHeight - y). With height 792 and
 * scaleFactor 0.5, PDF y=0 maps to 396 and y=792 maps to 0.
 */
fun calculatePdfToViewMatrix(pageSize: androidx.compose.ui.geometry.Size, scaleFactor: Float): Matrix =
    Matrix().apply {
        // Invert y axis since PDF and Compose use different coordinate systems.
        scale(x = scaleFactor, y = -scaleFactor)
        // Translate by pageHeight to account for the inversion.
        translate(y = -pageSize.height)
    }
