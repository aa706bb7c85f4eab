package com.session.core.utils

import com.garraria.CharsStyler

// The same styles in call form: medium(black(chars)).

fun black(chars: CharsStyler): CharsStyler = chars.black()

fun gray(chars: CharsStyler): CharsStyler = chars.gray()

fun medium(chars: CharsStyler): CharsStyler = chars.medium()
