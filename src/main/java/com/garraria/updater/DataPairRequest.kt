package com.garraria.updater

/** Results of the two requests of a PairRequest. */
class DataPairRequest<A, B>(val data1: A?, val data2: B?, hasError: Boolean = false) : BaseDataMultiRequest(hasError)
