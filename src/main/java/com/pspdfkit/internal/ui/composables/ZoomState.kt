package com.pspdfkit.internal.ui.composables

import androidx.compose.animation.core.animate
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.toSize
import kotlin.math.max
import kotlin.math.min

private const val MIN_SCALE = 1f
private const val MAX_SCALE = 5f

/**
 * The zoom and pan of a page: the page is scaled about its centre, then moved by the offsets. The
 * offsets stay within [calculateNewBounds], so the page never leaves a gap at its edges.
 */
@Stable
class ZoomState(initialSize: Size = Size.Zero) {
    var scale by mutableFloatStateOf(MIN_SCALE)
        private set
    var offsetX by mutableFloatStateOf(0f)
        private set
    var offsetY by mutableFloatStateOf(0f)
        private set

    /** The laid-out size of the page, before scaling. */
    internal var size by mutableStateOf(initialSize)

    /** The rectangle in which the offsets may move at this scale; empty at scale 1. */
    fun calculateNewBounds(scale: Float): Rect {
        val x = size.width * (scale - 1) / 2
        val y = size.height * (scale - 1) / 2
        return Rect(-x, -y, x, y)
    }

    suspend fun changeOffsetX(offsetX: Float) {
        this.offsetX = offsetX.within(calculateNewBounds(scale).let { it.left to it.right })
    }

    suspend fun changeOffsetY(offsetY: Float) {
        this.offsetY = offsetY.within(calculateNewBounds(scale).let { it.top to it.bottom })
    }

    /** Scales to newScale about the page point, a point of the unscaled page, and pans by pan. */
    internal fun zoomAbout(point: Offset, newScale: Float, pan: Offset = Offset.Zero) {
        val target = newScale.coerceIn(MIN_SCALE, MAX_SCALE)
        val fromCentre = point - Offset(size.width / 2, size.height / 2)
        val bounds = calculateNewBounds(target)
        offsetX = (offsetX + fromCentre.x * (scale - target) + pan.x).within(bounds.left to bounds.right)
        offsetY = (offsetY + fromCentre.y * (scale - target) + pan.y).within(bounds.top to bounds.bottom)
        scale = target
    }

    /** The page point under a point of the laid-out, unscaled box. */
    internal fun pagePointAt(position: Offset): Offset {
        val centre = Offset(size.width / 2, size.height / 2)
        return centre + (position - centre - Offset(offsetX, offsetY)) / scale
    }

    override fun toString() = "ZoomState(scale=$scale, offsetX=$offsetX, offsetY=$offsetY)"
}

private fun Float.within(range: Pair<Float, Float>) = coerceIn(min(range.first, range.second), max(range.first, range.second))

@Composable
fun rememberZoomState(pageSize: Size): ZoomState = remember { ZoomState(pageSize) }

/** Animates to the scale about the page point that was tapped. */
suspend fun ZoomState.toggleScale(scale: Float, offset: Offset) {
    animate(this.scale, scale) { value, _ -> zoomAbout(offset, value) }
}

/** Applies the zoom state to the page: two fingers zoom it, one finger pans it when zoomed. */
fun Modifier.zoomable(zoomState: ZoomState): Modifier =
    onSizeChanged { zoomState.size = it.toSize() }
        .pointerInput(zoomState) {
            detectTransformGestures { centroid, pan, zoom, _ ->
                zoomState.zoomAbout(zoomState.pagePointAt(centroid), zoomState.scale * zoom, pan)
            }
        }
        .graphicsLayer {
            scaleX = zoomState.scale
            scaleY = zoomState.scale
            translationX = zoomState.offsetX
            translationY = zoomState.offsetY
        }
