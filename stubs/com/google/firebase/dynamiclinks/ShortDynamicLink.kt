// Stand-in for Firebase Dynamic Links' ShortDynamicLink: the link made by buildShortDynamicLink.
package com.google.firebase.dynamiclinks

import android.net.Uri

class ShortDynamicLink internal constructor(val shortLink: Uri?)
