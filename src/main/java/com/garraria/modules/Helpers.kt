package com.garraria.modules

import com.garraria.Logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Finds the object that implements a helper interface: the one registered under the interface's
 * name, else the first loaded module implementing it. Plugins are classes registered under an
 * interface name; each plugins() call makes fresh instances of them.
 */
object Helpers {
    private val helpers = ConcurrentHashMap<String, Any>()
    private val pluginClasses = ConcurrentHashMap<String, CopyOnWriteArrayList<String>>()

    @JvmStatic
    fun register(interfaceName: String, helper: Any) {
        helpers[interfaceName] = helper
    }

    @JvmStatic
    fun <T> get(cls: Class<T>): T? {
        val helper = helpers[cls.name] ?: Modules.all.firstOrNull { cls.isInstance(it) } ?: return null
        return cls.cast(helper)
    }

    inline fun <reified T> get(): T? = get(T::class.java)

    @JvmStatic
    fun registerPlugin(interfaceName: String, className: String) {
        val list = pluginClasses.getOrPut(interfaceName) { CopyOnWriteArrayList() }
        if (!list.contains(className)) list.add(className)
    }

    /** A Kotlin object is used as it is; other classes are made with their no-argument constructor. */
    @JvmStatic
    fun <T> plugins(cls: Class<T>): List<T> {
        val names = pluginClasses[cls.name] ?: return emptyList()
        return names.mapNotNull { name ->
            try {
                val c = Class.forName(name)
                val instance = try {
                    c.getField("INSTANCE").get(null)
                } catch (e: NoSuchFieldException) {
                    c.getDeclaredConstructor().newInstance()
                }
                cls.cast(instance)
            } catch (t: Throwable) {
                Logger.send("ErrorPlugin", t, name)
                null
            }
        }
    }
}
