/*
 * Builds a text dump by walking the object recursively: print picks a form for each value, list
 * writes maps, iterables and object arrays one entry a line, and fields walks the declared
 * instance fields up the class chain. Each nesting level adds two spaces of indent. An identity
 * set holds the containers and objects on the current path, added on entry and removed on exit,
 * which stops cycles. Reaching MAX_DEPTH also stops the walk, and both cases print the class name
 * with {…}.
 */
package com.garraria.debug

import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Modifier
import java.util.IdentityHashMap

/**
 * Readable dump of any object for debug screens and logs: JSON is indented, collections, maps and
 * arrays are listed, objects without their own toString are shown field by field.
 */
object ObjectPrinter {
    private const val MAX_DEPTH = 6

    @JvmStatic
    fun getString(obj: Any?): String = StringBuilder().also { print(it, obj, 0, IdentityHashMap()) }.toString()

    private fun print(sb: StringBuilder, obj: Any?, depth: Int, seen: IdentityHashMap<Any, Boolean>) {
        when {
            obj == null -> sb.append("null")
            obj is CharSequence || obj is Number || obj is Boolean || obj is Char || obj is Enum<*> || obj is Class<*> -> sb.append(obj)
            obj is JSONObject -> sb.append(obj.toString(2))
            obj is JSONArray -> sb.append(obj.toString(2))
            // This check comes after the leaf types, so strings, numbers and JSON still print in
            // full past the depth limit; an object prints short only while it is its own ancestor,
            // so one shared by two siblings prints fully both times.
            depth >= MAX_DEPTH || seen.containsKey(obj) -> sb.append(obj.javaClass.simpleName).append("{…}")
            obj is Map<*, *> -> list(sb, "{", "}", obj.entries.map { it.key to it.value }, depth, seen, obj)
            obj is Iterable<*> -> list(sb, "[", "]", obj.map { null to it }, depth, seen, obj)
            obj is Array<*> -> list(sb, "[", "]", obj.map { null to it }, depth, seen, obj)
            // Primitive arrays are boxed into a list and appended with that list's toString, all
            // on one line.
            obj.javaClass.isArray -> sb.append(java.lang.reflect.Array.getLength(obj).let { n -> (0 until n).map { java.lang.reflect.Array.get(obj, it) } })
            hasOwnToString(obj.javaClass) -> sb.append(obj.toString())
            else -> fields(sb, obj, depth, seen)
        }
    }

    private fun list(sb: StringBuilder, open: String, close: String, items: List<Pair<Any?, Any?>>, depth: Int, seen: IdentityHashMap<Any, Boolean>, owner: Any) {
        seen[owner] = true
        sb.append(open)
        items.forEachIndexed { i, (key, value) ->
            if (i > 0) sb.append(",")
            sb.append("\n").append(indent(depth + 1))
            if (key != null) {
                print(sb, key, depth + 1, seen)
                sb.append(": ")
            }
            print(sb, value, depth + 1, seen)
        }
        if (items.isNotEmpty()) sb.append("\n").append(indent(depth))
        sb.append(close)
        seen.remove(owner)
    }

    private fun fields(sb: StringBuilder, obj: Any, depth: Int, seen: IdentityHashMap<Any, Boolean>) {
        seen[obj] = true
        sb.append(obj.javaClass.simpleName).append(" {")
        var c: Class<*>? = obj.javaClass
        while (c != null && c != Any::class.java) {
            for (f in c.declaredFields) {
                if (Modifier.isStatic(f.modifiers) || f.isSynthetic) continue
                val value = try {
                    f.isAccessible = true
                    f.get(obj)
                } catch (t: Throwable) {
                    "?"
                }
                sb.append("\n").append(indent(depth + 1)).append(f.name).append(": ")
                print(sb, value, depth + 1, seen)
            }
            c = c.superclass
        }
        sb.append("\n").append(indent(depth)).append("}")
        seen.remove(obj)
    }

    private fun hasOwnToString(c: Class<*>): Boolean = try {
        // getMethod also finds an inherited public toString, so a class that inherits one from any
        // superclass other than Object counts as having its own.
        c.getMethod("toString").declaringClass != Any::class.java
    } catch (t: Throwable) {
        false
    }

    private fun indent(depth: Int) = "  ".repeat(depth)
}
