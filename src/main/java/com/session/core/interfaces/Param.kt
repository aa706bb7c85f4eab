package com.session.core.interfaces

/**
 * What an audio player shows and plays: its title, the track's own title, a cover image url and
 * the audio url.
 */
class Param(val title: String?, val subtitle: String?, val image: String?, val url: String?)
