/*
 * Renders a document's pages as a grid of tappable thumbnails: five columns when the container is
 * wider than tall, three otherwise. The column measures its own size, and derived states turn that
 * into a cell width (the column share minus padding) and then a cell height from the first page's
 * aspect ratio, so every cell has the same size. Each cell asks the caller for a bitmap and, if
 * one comes back, draws it with a one-based page number. Taps run the suspend callback in the
 * composable's coroutine scope.
 */
package com.pspdfkit.compose.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.pspdfkit.compose.provider.DocumentDataProvider
import com.pspdfkit.compose.ui.DocumentPage
import com.pspdfkit.compose.ui.IndexView
import com.pspdfkit.utils.Size
import kotlinx.coroutines.launch

const val LANDSCAPE_COLUMN_COUNT = 5
const val PORTRAIT_COLUMN_COUNT = 3

@Composable
fun GridLayoutView(
    documentDataProvider: DocumentDataProvider,
    onClick: suspend (index: Int) -> Unit,
    getBitmap: @Composable (index: Int, size: IntSize) -> Bitmap?,
) {
    val scope = rememberCoroutineScope()
    // Stays Zero until the first layout pass reports a size, and the grid is not composed until
    // then.
    var size by remember { mutableStateOf(IntSize.Zero) }
    val density = LocalDensity.current
    val columnCount by remember {
        derivedStateOf {
            if (size.width > size.height) {
                LANDSCAPE_COLUMN_COUNT
            } else {
                PORTRAIT_COLUMN_COUNT
            }
        }
    }

    val cellPadding = 5.dp
    // The pixel width is integer-divided by the column count before the padding in pixels is
    // subtracted; for example, 1080 px in portrait at density 2 gives 1080 / 3 - 10 = 350 px.
    val width by remember { derivedStateOf { size.width / columnCount - density.run { cellPadding.toPx() } } }
    val firstElementSize by remember { derivedStateOf { documentDataProvider.getFirstPageSize() } }
    // Keeps the first page's aspect ratio; for example, a 600×800 page with a 350 px width gives
    // 800 / 600 * 350 ≈ 466.7 px.
    val height by remember { derivedStateOf { firstElementSize.height / firstElementSize.width * width } }
    // Converts the pixel width and height back to Dp, because Modifier.size below takes a DpSize.
    val cellSize by remember { derivedStateOf { density.run { DpSize(width.toDp(), height.toDp()) } } }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged {
                size = it
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.height(62.dp))

        // Skips the grid while the size is unmeasured, so cells are never built from a zero width.
        if (size != IntSize.Zero) {
            LazyVerticalGrid(
                columns = GridCells.Fixed(columnCount),
                contentPadding = PaddingValues(cellPadding),
                verticalArrangement = Arrangement.spacedBy(cellPadding),
                horizontalArrangement = Arrangement.spacedBy(cellPadding),
            ) {
                items(count = documentDataProvider.pageCount) { pageIndex ->
                    Box(modifier = Modifier
                        .size(cellSize)
                        .clickable {
                            // onClick is a suspend function, so it is launched in the remembered
                            // scope, which is cancelled when this composable leaves composition.
                            scope.launch { onClick(pageIndex) }
                        },
                        contentAlignment = Alignment.TopStart
                    ) {
                        val pageSize = documentDataProvider.getPageSize(pageIndex)
                        // A page with no size leaves its cell empty but still clickable.
                        if (pageSize != null) {
                            // The thumbnail is requested at the page's own size, truncated to
                            // whole pixels, not at the cell size.
                            val thumbnailSize = IntSize(pageSize.width.toInt(), pageSize.height.toInt())
                            val bitmap = getBitmap(pageIndex, thumbnailSize)

                            if (bitmap != null) {
                                DocumentPage(
                                    bitmap = bitmap,
                                    modifier = Modifier.fillMaxSize()
                                )
                                IndexView(scope = this, text = (pageIndex + 1).toString(), padding = PaddingValues(cellPadding))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Falls back to a zero size when there are no pages or the first page has no size, so callers
 * always get a non-null Size.
 */
fun DocumentDataProvider.getFirstPageSize(): Size {
    return if (pageCount > 0) {
        getPageSize(0) ?: Size(0f, 0f)
    } else {
        Size(0f, 0f)
    }
}
