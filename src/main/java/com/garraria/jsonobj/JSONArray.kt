package com.garraria.jsonobj

/** The callers use org.json's JSONArray (Android's, in android-all) under this name. */
typealias JSONArray = org.json.JSONArray
