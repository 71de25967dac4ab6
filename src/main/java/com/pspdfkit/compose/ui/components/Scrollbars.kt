/*
 * Draws vertical and horizontal scrollbars over a zoomable single page and keeps them in step with
 * the zoom state in both directions. ScrollbarsForSinglePage reads the zoom state and container
 * size from composition locals. It maps the current pan offset to a head position through
 * calculateScrollbarPositionX/Y and places each head with an offset modifier. Dragging a head
 * works the other way: the delta moves the head, the head position becomes a zoom offset, and that
 * offset is applied in a coroutine. A shared flag, set through the isDragging callback, stops
 * offset-driven updates from overwriting a head during a drag.
 */
package com.pspdfkit.compose.ui.components

import android.os.CountDownTimer
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.pspdfkit.compose.ui.LocalDocumentConfig
import com.pspdfkit.compose.ui.LocalSinglePageConfig
import com.pspdfkit.internal.ui.composables.ZoomState
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Padding comes before the background and size, so the coloured 100 by 9 dp pill (9 by 100 when
 * vertical) sits inside a transparent 4 dp margin. The measured footprint is therefore 108 by 17
 * dp, and that footprint is what the size handlers record as the head size.
 */
@Composable
public fun DefaultScrollbarHead(isVertical: Boolean = true) {
  Box(
      modifier =
          Modifier.padding(4.dp)
              .background(color = Color.DarkGray.copy(alpha = 0.3f), shape = RoundedCornerShape(12.dp))
              .then(
                  if (isVertical) {
                    Modifier.height(100.dp).width(9.dp)
                  } else {
                    Modifier.height(9.dp).width(100.dp)
                  }
              )
  )
}

/**
 * Fades over 500 ms and spans the full height at the chosen alignment. The caller's offset
 * modifier goes on the inner Box, so the head moves inside that column. pointerInput is keyed on
 * Unit, so the detector keeps the callbacks from first composition; they stay valid only because
 * they capture remembered state holders.
 */
@Composable
internal fun BoxScope.VerticalScrollbar(
    modifier: Modifier,
    visibility: Boolean = true,
    alignment: Alignment = Alignment.CenterEnd,
    isDragging: (Boolean) -> Unit,
    onDrag: (Float) -> Unit,
    onDragEnd: () -> Unit = {},
    scrollBarHead: @Composable () -> Unit,
) =
    AnimatedVisibility(
        visible = visibility,
        enter = fadeIn(animationSpec = tween(durationMillis = 500)),
        exit = fadeOut(animationSpec = tween(durationMillis = 500)),
        modifier = Modifier.fillMaxHeight().align(alignment),
    ) {
      Box(
          modifier = modifier.then(
              Modifier.zIndex(100f)
                  .pointerInput(Unit) { detectVerticalScrollbarDrag(isDragging, onDragEnd, onDrag) }
          ),
          contentAlignment = Alignment.TopStart,
      ) {
        scrollBarHead()
      }
    }

/**
 * Horizontal mirror of VerticalScrollbar: it spans the full width, defaults to bottom-centre, and
 * uses the horizontal drag detector.
 */
@Composable
internal fun BoxScope.HorizontalScrollbar(
    modifier: Modifier,
    visibility: Boolean = true,
    alignment: Alignment = Alignment.BottomCenter,
    isDragging: (Boolean) -> Unit,
    onDrag: (Float) -> Unit,
    onDragEnd: () -> Unit = {},
    scrollBarHead: @Composable () -> Unit,
) =
    AnimatedVisibility(
        visible = visibility,
        enter = fadeIn(animationSpec = tween(durationMillis = 500)),
        exit = fadeOut(animationSpec = tween(durationMillis = 500)),
        modifier = Modifier.fillMaxWidth().align(alignment),
    ) {
      Box(
          modifier = modifier.then(
              Modifier.zIndex(100f)
                  .pointerInput(Unit) { detectHorizontalScrollbarDrag(isDragging, onDragEnd, onDrag) }
          ),
          contentAlignment = Alignment.TopStart,
      ) {
        scrollBarHead()
      }
    }

@Composable
public fun BoxScope.ScrollbarsForSinglePage() {
  // Both composition locals must be provided above this call.
  val singlePageConfig = LocalSinglePageConfig.current
  val zoomState = singlePageConfig.zoomState
  val containerSize = singlePageConfig.containerSize
  val scope = rememberCoroutineScope()
  val documentConfig = LocalDocumentConfig.current
  val scrollbarConfiguration = documentConfig.sdkConfiguration.scrollbarConfiguration

  // The block is re-created on each scale change, and the derivedStateOf inside also tracks any
  // state read by calculateNewBounds. Drag code treats top and left as the low end of a symmetric
  // offset range, top..-top and left..-left.
  val boundsRect = remember(zoomState.scale) { derivedStateOf { zoomState.calculateNewBounds(zoomState.scale) } }

  val isScrollbarVisible = remember { mutableStateOf(false) }
  val verticalScrollbarOffset = remember { mutableFloatStateOf(0f) }
  val horizontalScrollbarOffset = remember { mutableFloatStateOf(0f) }

  // Head sizes in pixels, written by the size handlers. They start at 0, so until the heads are
  // measured the track equals the full container size.
  val scrollbarHeight = remember { mutableIntStateOf(0) }
  val scrollbarWidth = remember { mutableIntStateOf(0) }

  // Distance the scrollbar heads can travel: the container size minus the head size.
  val actualContentBoxSize =
      remember(containerSize) {
        // Recomputed when a head is measured, because the head-size states are read here. The
        // whole value is rebuilt when containerSize changes.
        derivedStateOf {
          IntSize(
              containerSize.width - scrollbarWidth.intValue,
              containerSize.height - scrollbarHeight.intValue,
          )
        }
      }

  // Only the boolean inside the holder is changed, never the holder itself, so toggling it during
  // a drag causes no recomposition.
  val isDragging = remember { mutableStateOf(AtomicBoolean()) }

  // Restarts on every vertical pan or zoom change. It is skipped mid-drag so the head follows the
  // finger instead of the offset that came back from the drag.
  LaunchedEffect(zoomState.offsetY, zoomState.scale) {
    if (!isDragging.value.get()) {
      verticalScrollbarOffset.floatValue = calculateScrollbarPositionY(zoomState, actualContentBoxSize, boundsRect)
    }
  }

  LaunchedEffect(zoomState.offsetX, zoomState.scale) {
    if (!isDragging.value.get()) {
      horizontalScrollbarOffset.floatValue =
          calculateScrollbarPositionX(zoomState, actualContentBoxSize, boundsRect)
    }
  }

  if (scrollbarConfiguration.autoHide) {
    val timer = remember { mutableStateOf<CountDownTimer?>(null) }
    // Any head movement restarts this effect: the bars are shown, the previous timer is cancelled
    // and a fresh one is started. Only the latest timer is left running.
    LaunchedEffect(horizontalScrollbarOffset.floatValue, verticalScrollbarOffset.floatValue) {
      isScrollbarVisible.value = true
      timer.value?.cancel()
      timer.value = ScrollbarVisibilityTimer(isScrollbarVisible).start()
    }
  } else {
    // Without auto-hide, visibility is forced on during every composition.
    isScrollbarVisible.value = true
  }

  // The vertical bar is composed only when the bounds for the current scale have a non-zero
  // height.
  if (abs(boundsRect.value.height) > 0f) {
    // The drag clamps the head to 0..|track|, where abs keeps the range valid for coerceIn. It
    // then converts the position to an offset, which changeOffsetYFromScrollbar negates. With top
    // -200 and track 800 the gap is 0.5, so head 0 gives -200 and head 800 gives 200.
    VerticalScrollbar(
        modifier = Modifier.offset { IntOffset(0, verticalScrollbarOffset.floatValue.toInt()) },
        visibility = isScrollbarVisible.value,
        alignment = scrollbarConfiguration.verticalAlignment,
        isDragging = { isDragging.value.set(it) },
        onDrag = { delta ->
          verticalScrollbarOffset.floatValue = (verticalScrollbarOffset.floatValue + delta)
              .coerceIn(0f, abs(actualContentBoxSize.value.height).toFloat())
          val verticalGap = abs(boundsRect.value.top) * 2f / actualContentBoxSize.value.height
          val newOffsetY = (boundsRect.value.top + verticalScrollbarOffset.floatValue * verticalGap)
          scope.launch { changeOffsetYFromScrollbar(zoomState, newOffsetY) }
        },
        scrollBarHead = {
          Box(
              modifier = Modifier.onSizeChanged(HeadYSizeHandler(scrollbarHeight)),
              contentAlignment = Alignment.TopStart,
          ) {
            // A configured head replaces the default one. Either way, the wrapping Box reports its
            // height to scrollbarHeight.
            val verticalScrollHead = scrollbarConfiguration.verticalScrollHead
            if (verticalScrollHead == null) {
              DefaultScrollbarHead()
            } else {
              verticalScrollHead()
            }
          }
        },
    )
  }

  // Same mapping on the X axis. With left -150 and track 600 the gap is 0.5, so head 300 gives
  // offset 0 (centred), and head 0 or 600 gives -150 or 150.
  if (abs(boundsRect.value.width) > 0f) {
    HorizontalScrollbar(
        modifier = Modifier.offset { IntOffset(horizontalScrollbarOffset.floatValue.toInt(), 0) },
        visibility = isScrollbarVisible.value,
        alignment = scrollbarConfiguration.horizontalAlignment,
        isDragging = { isDragging.value.set(it) },
        onDrag = { delta ->
          horizontalScrollbarOffset.floatValue = (horizontalScrollbarOffset.floatValue + delta)
              .coerceIn(0f, abs(actualContentBoxSize.value.width).toFloat())
          val horizontalGap = abs(boundsRect.value.left) * 2f / actualContentBoxSize.value.width
          val newOffsetX = (boundsRect.value.left + horizontalScrollbarOffset.floatValue * horizontalGap)
          scope.launch { changeOffsetXFromScrollbar(zoomState, newOffsetX) }
        },
        scrollBarHead = {
          Box(
              modifier = Modifier.onSizeChanged(HeadXSizeHandler(scrollbarWidth)),
              contentAlignment = Alignment.TopStart,
          ) {
            val horizontalScrollHead = scrollbarConfiguration.horizontalScrollHead
            if (horizontalScrollHead == null) {
              DefaultScrollbarHead(isVertical = false)
            } else {
              horizontalScrollHead()
            }
          }
        },
    )
  }
}

/**
 * Inverse of the drag mapping. With track 600 and left -150 the ratio is 2, so offsetX 0 gives
 * 300, 150 gives 0 and -150 gives 600. Halving the width is integer division, so a width of 601
 * gives a centre of 300.
 */
private fun calculateScrollbarPositionX(
    zoomState: ZoomState,
    actualContentBoxSize: State<IntSize>,
    boundsRect: State<Rect>,
): Float {
  val zoomToContentRatioX: Float = actualContentBoxSize.value.width / (abs(boundsRect.value.left) * 2f)
  return actualContentBoxSize.value.width / 2 - zoomState.offsetX * zoomToContentRatioX
}

/**
 * Same as the X version, using top and height. With track 800 and top -200 the ratio is 2, so
 * offsetY 200 puts the head at 0.
 */
private fun calculateScrollbarPositionY(
    zoomState: ZoomState,
    actualContentBoxSize: State<IntSize>,
    boundsRect: State<Rect>,
): Float {
  val zoomToContentRatioY: Float = actualContentBoxSize.value.height / (abs(boundsRect.value.top) * 2f)
  return actualContentBoxSize.value.height / 2 - zoomState.offsetY * zoomToContentRatioY
}
