package com.pspdfkit.compose.ui

/** The part of a page position past its page, at most half a page as the pager takes it. */
internal fun Float.pageOffset(): Float = (this - toInt()).coerceAtMost(0.5f)
