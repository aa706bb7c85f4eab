// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData: the deep link a dynamic link carried.
package com.google.firebase.dynamiclinks

import android.net.Uri

class PendingDynamicLinkData internal constructor(val link: Uri?)
