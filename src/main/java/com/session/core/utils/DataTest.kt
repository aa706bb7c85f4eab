/*
 * Holds a single mutable string property, prop.
 */
package com.session.core.utils

class DataTest {
    var prop: String = ""
}
