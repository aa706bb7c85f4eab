package com.garraria.jsonobj

/** The callers catch org.json's JSONException under this name. */
typealias JSONException = org.json.JSONException
