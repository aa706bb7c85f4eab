package com.garraria.jsonobj

/** The callers use org.json's JSONObject (Android's, in android-all) under this name. */
typealias JSONObject = org.json.JSONObject
