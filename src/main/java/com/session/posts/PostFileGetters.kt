package com.session.posts

import com.session.core.data.DataPosts

// The function forms of the file properties of PostFiles.kt, as their callers use them.

fun List<DataPosts.DataPostFile>.getFeedGallery(): List<DataPosts.DataPostFile> = feedGallery

fun List<DataPosts.DataPostFile>.getAttaches(): List<DataPosts.DataPostFile> = attaches

fun List<DataPosts.DataPostFile>.getFitAspect(): Double = fitAspect

fun DataPosts.DataPostFile.isCheque(): Boolean = isCheque

fun DataPosts.DataPostFile.isPlayableVideoSlide(): Boolean = isPlayableVideoSlide

val DataPosts.DataPostFile.imageUrl: String? get() = getImageUrl()
