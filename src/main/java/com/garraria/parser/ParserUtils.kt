/*
 * Fills objects from JSON by reflection. ParseText parses the text into a JSONObject and hands it
 * to parseObject. parseObject walks the @Data fields of the class and of each superclass, converts
 * each value to the field's declared generic type and sets it. convert recurses into list items
 * and into nested objects; each nested object is made with its no-argument constructor and filled
 * by parseObject. Any exception, including a reflection failure, makes ParseText return false.
 * Fields set before the failure keep their values.
 */
package com.garraria.parser

import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** Fills objects from JSON by the fields marked with @ParserUtils.Data. */
object ParserUtils {

    /** Marks a field filled from the JSON key of the same name; notnull makes the key required. */
    @Target(AnnotationTarget.FIELD)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Data(val notnull: Boolean = false)

    object JSONParser {
        /**
         * Fills obj's @Data fields from the JSON object text. Strings, numbers, booleans, lists
         * and nested objects with @Data fields are read; false when the text is not a JSON object
         * or a notnull key is missing or null.
         */
        @JvmStatic
        fun ParseText(obj: Any, text: String): Boolean = try {
            parseObject(obj, JSONObject(text))
        } catch (e: Exception) {
            false
        }

        private fun parseObject(obj: Any, json: JSONObject): Boolean {
            for (field in dataFields(obj.javaClass)) {
                val data = field.getAnnotation(Data::class.java) ?: continue
                // A missing key and a JSON null are both treated as absent.
                val raw = if (json.has(field.name) && !json.isNull(field.name)) json.get(field.name) else null
                if (raw == null) {
                    if (data.notnull) return false
                    continue
                }
                // A value that cannot be converted also counts as absent. For example, "abc" for
                // an Int field gives null, so the field is skipped, or the parse returns false
                // when the field is notnull.
                val value = convert(raw, field.genericType) ?: if (data.notnull) return false else continue
                field.isAccessible = true
                field.set(obj, value)
            }
            return true
        }

        /**
         * Fields of the subclass come first, then those of each superclass up to Any; static
         * fields are left out.
         */
        private fun dataFields(c: Class<*>): List<Field> {
            val out = ArrayList<Field>()
            var cls: Class<*>? = c
            while (cls != null && cls != Any::class.java) {
                cls.declaredFields.filterTo(out) { !Modifier.isStatic(it.modifiers) && it.isAnnotationPresent(Data::class.java) }
                cls = cls.superclass
            }
            return out
        }

        private fun convert(raw: Any, type: Type): Any? {
            val cls = rawClass(type)
            return when {
                cls == String::class.java || cls == CharSequence::class.java -> raw.toString()
                // A number is truncated, so 3.9 becomes 3; a string such as "42" is parsed as 42.
                cls == Int::class.javaObjectType || cls == Int::class.javaPrimitiveType -> (raw as? Number)?.toInt() ?: raw.toString().toIntOrNull()
                cls == Long::class.javaObjectType || cls == Long::class.javaPrimitiveType -> (raw as? Number)?.toLong() ?: raw.toString().toLongOrNull()
                cls == Double::class.javaObjectType || cls == Double::class.javaPrimitiveType -> (raw as? Number)?.toDouble() ?: raw.toString().toDoubleOrNull()
                cls == Float::class.javaObjectType || cls == Float::class.javaPrimitiveType -> (raw as? Number)?.toFloat() ?: raw.toString().toFloatOrNull()
                // Only the exact strings "true" and "false" convert; "1" or "yes" gives null.
                cls == Boolean::class.javaObjectType || cls == Boolean::class.javaPrimitiveType -> raw as? Boolean ?: raw.toString().toBooleanStrictOrNull()
                cls != null && List::class.java.isAssignableFrom(cls) && raw is JSONArray -> {
                    // Items are converted by the first type argument. A List with no type argument
                    // keeps them as the parsed JSON values. A JSON null item, or one that fails to
                    // convert, becomes a null element.
                    val itemType = (type as? ParameterizedType)?.actualTypeArguments?.firstOrNull() ?: Any::class.java
                    ArrayList<Any?>().apply { for (i in 0 until raw.length()) add(if (raw.isNull(i)) null else convert(raw.get(i), itemType)) }
                }
                cls == JSONObject::class.java || cls == JSONArray::class.java || cls == Any::class.java -> raw
                cls != null && raw is JSONObject -> {
                    val item = cls.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
                    // A nested object that fails to parse gives null, which the enclosing field
                    // treats as absent.
                    if (parseObject(item, raw)) item else null
                }
                else -> null
            }
        }

        /**
         * Other kinds of Type, such as arrays of generics, give null, and convert then returns
         * null.
         */
        private fun rawClass(type: Type): Class<*>? = when (type) {
            is Class<*> -> type
            is ParameterizedType -> type.rawType as? Class<*>
            else -> null
        }
    }
}
