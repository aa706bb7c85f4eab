package com.session.core.utils

import com.garraria.DeviceInfo
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * Scripts the server can attach to the app's hooks (see DataInvokeScripts): CallbackRouter and the
 * screens call Run with an object and a reason, and the enabled scripts whose class_name is the
 * object's class and whose name is the reason run one statement after another.
 *
 * A statement is one of:
 * - `stop`: ends the script;
 * - `if <expr>`: ends the script unless the value is true (or non-null and not false);
 * - `<name> = <expr>`: stores the value under name;
 * - `<expr>`: evaluates it.
 *
 * An expression is a literal (true, false, null, a number, "text"), a stored name, or a chain of
 * fields and method calls on one: `this.getParent().setAlpha(0.5)`. The stored names hold "this"
 * (the object), "p", "ready" and, for the Invoked* callbacks, their arguments.
 */
object InvokeHelper {
    const val BeforeOnSetValue = "BeforeOnSetValue"
    const val AfterOnSetValue = "AfterOnSetValue"
    const val OnRunInAppUrl = "OnRunInAppUrl"
    const val ApplicationCrash = "ApplicationCrash"
    const val OnPagesSet = "OnPagesSet"

    /** The scripts in force; none until some are given. */
    @JvmStatic
    var scripts: DataInvokeScripts? = null

    private fun isForThisDevice(script: DataInvokeScript): Boolean {
        if (script.enabled != true) return false
        val devices = script.devices
        return devices.isNullOrEmpty() || DeviceInfo.ID() in devices
    }

    /** Runs the scripts of the object's class for reason; the value they store as "return". */
    @JvmStatic
    @JvmOverloads
    fun Run(obj: Any, reason: String, p: String? = null, ready: Any? = null): Any? {
        val all = scripts?.items ?: return null
        var result: Any? = null
        for (script in all) {
            if (script.name != reason || !isForThisDevice(script)) continue
            if (script.class_name != obj.javaClass.name && script.class_name != obj.javaClass.simpleName) continue
            val objects = hashMapOf<String, Any?>("this" to obj, "p" to p, "ready" to ready, "debug" to script.debug)
            result = InvokedOperation(script.scripts ?: continue, objects).run() ?: result
        }
        return result
    }

    /** The class of that name. */
    @JvmStatic
    fun createClass(name: String): Class<*> = Class.forName(name)

    /** The declared field of cls (or of a superclass), made accessible; null when there is none. */
    @JvmStatic
    fun createField(cls: Class<*>, name: String): Field? {
        var c: Class<*>? = cls
        while (c != null) {
            try {
                return c.getDeclaredField(name).apply { isAccessible = true }
            } catch (ignored: NoSuchFieldException) {
            }
            c = c.superclass
        }
        return null
    }

    /** Runs one statement; false ends the script. */
    @JvmStatic
    fun invokeScript(script: String, objects: HashMap<String, Any?>): Boolean {
        val line = script.trim()
        if (line.isEmpty() || line.startsWith("//")) return true
        if (line == "stop") return false
        if (line.startsWith("if ")) {
            val value = evaluate(line.substring(3).trim(), objects)
            return value != null && value != false
        }
        val assign = Regex("^([A-Za-z_][A-Za-z0-9_]*)\\s*=(?!=)\\s*(.*)$").find(line)
        if (assign != null) {
            objects[assign.groupValues[1]] = evaluate(assign.groupValues[2], objects)
        } else {
            evaluate(line, objects)
        }
        return true
    }

    private fun evaluate(expr: String, objects: Map<String, Any?>): Any? {
        val text = expr.trim()
        when {
            text == "null" -> return null
            text == "true" -> return true
            text == "false" -> return false
            text.length >= 2 && text.startsWith("\"") && text.endsWith("\"") -> return text.substring(1, text.length - 1)
            text.toIntOrNull() != null -> return text.toInt()
            text.toDoubleOrNull() != null -> return text.toDouble()
        }
        val parts = splitChain(text)
        var value: Any? = objects[parts.first()]
        for (part in parts.drop(1)) {
            val target = value ?: throw IllegalStateException("null before .$part in $text")
            val open = part.indexOf('(')
            value = if (open < 0) readField(target, part) else {
                val name = part.substring(0, open)
                val args = splitArgs(part.substring(open + 1, part.length - 1)).map { evaluate(it, objects) }
                call(target, name, args)
            }
        }
        return value
    }

    /** "a.b(c.d).e" → ["a", "b(c.d)", "e"]. */
    private fun splitChain(text: String): List<String> {
        val parts = ArrayList<String>()
        var depth = 0
        var inString = false
        val current = StringBuilder()
        for (ch in text) {
            if (ch == '"') inString = !inString
            if (!inString) {
                if (ch == '(') depth++
                if (ch == ')') depth--
                if (ch == '.' && depth == 0) {
                    parts.add(current.toString())
                    current.clear()
                    continue
                }
            }
            current.append(ch)
        }
        parts.add(current.toString())
        return parts
    }

    private fun splitArgs(text: String): List<String> {
        if (text.isBlank()) return emptyList()
        val args = ArrayList<String>()
        var depth = 0
        var inString = false
        val current = StringBuilder()
        for (ch in text) {
            if (ch == '"') inString = !inString
            if (!inString) {
                if (ch == '(') depth++
                if (ch == ')') depth--
                if (ch == ',' && depth == 0) {
                    args.add(current.toString())
                    current.clear()
                    continue
                }
            }
            current.append(ch)
        }
        args.add(current.toString())
        return args
    }

    private fun readField(target: Any, name: String): Any? {
        createField(target.javaClass, name)?.let { return it.get(target) }
        return call(target, "get" + name.replaceFirstChar { it.uppercase() }, emptyList())
    }

    private fun call(target: Any, name: String, args: List<Any?>): Any? {
        val method = findMethod(target.javaClass, name, args)
            ?: throw NoSuchMethodException("${target.javaClass.name}.$name/${args.size}")
        method.isAccessible = true
        val converted = method.parameterTypes.mapIndexed { i, type -> convert(args[i], type) }
        return method.invoke(target, *converted.toTypedArray())
    }

    private fun findMethod(cls: Class<*>, name: String, args: List<Any?>): Method? {
        var c: Class<*>? = cls
        while (c != null) {
            c.declaredMethods.firstOrNull { it.name == name && it.parameterTypes.size == args.size }?.let { return it }
            c = c.superclass
        }
        return cls.methods.firstOrNull { it.name == name && it.parameterTypes.size == args.size }
    }

    /** Script numbers are Int or Double; they are fitted to the parameter's number type. */
    private fun convert(value: Any?, type: Class<*>): Any? {
        if (value !is Number) return value
        return when (type) {
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> value.toInt()
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> value.toLong()
            Float::class.javaPrimitiveType, Float::class.javaObjectType -> value.toFloat()
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> value.toDouble()
            else -> value
        }
    }

}
