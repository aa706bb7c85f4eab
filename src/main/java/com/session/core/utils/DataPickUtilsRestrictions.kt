package com.session.core.utils

/**
 * Limits of a pick: the longest side of the picture (larger ones are scaled down) and whether the
 * camera starts facing the user.
 */
class DataPickUtilsRestrictions(val waitMaxDimension: Int, val waitFacing: Boolean)
