package com.garraria.updater

import java.io.Serializable

/** Results of several requests, in their order. */
open class DataMultiRequest(val results: Array<Serializable?>, hasError: Boolean = false) : BaseDataMultiRequest(hasError)
