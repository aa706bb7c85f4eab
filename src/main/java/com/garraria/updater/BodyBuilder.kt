package com.garraria.updater

/** The same JSON body builder as JsonBuilder. */
typealias BodyBuilder = JsonBuilder
