package com.session.core

import android.content.Context

/** The standard button (see BaseUIButtonGradient). */
class UIButtonGradient(context: Context) : BaseUIButtonGradient(context)
