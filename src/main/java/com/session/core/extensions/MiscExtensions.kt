package com.session.core.extensions

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

fun log(message: String) {
    Log.d("Session", message)
}

private val simpleNames = ConcurrentHashMap<Class<*>, String>()

/**
 * The class's simple name, looked up once per class.
 */
fun Class<*>.fastSimpleName(): String = simpleNames.getOrPut(this) { simpleName }

/**
 * Calls the named method (found by name and argument count, non-public too) on [target]; null when
 * it is missing or fails.
 */
fun invokeMethod(target: Any, name: String, vararg args: Any?): Any? = try {
    var cl: Class<*>? = target.javaClass
    var result: Any? = null
    while (cl != null) {
        val method = cl.declaredMethods.firstOrNull { it.name == name && it.parameterTypes.size == args.size }
        if (method != null) {
            method.isAccessible = true
            result = method.invoke(target, *args)
            break
        }
        cl = cl.superclass
    }
    result
} catch (e: Throwable) {
    null
}

/**
 * The value of the named static field of [cl] (non-public too); null when it is missing.
 */
fun getFieldValue(cl: Class<*>, name: String): Any? = try {
    cl.getDeclaredField(name).run {
        isAccessible = true
        get(null)
    }
} catch (e: Throwable) {
    null
}

fun <T> MutableList<T>.removeFirstOrNull(): T? = if (isEmpty()) null else removeAt(0)
