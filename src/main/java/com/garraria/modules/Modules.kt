package com.garraria.modules

import com.garraria.Logger
import java.util.concurrent.CopyOnWriteArrayList

/** The app's modules: class names are registered, then initAll creates and loads them. */
object Modules {
    private val classNames = LinkedHashSet<String>()
    private val loaded = CopyOnWriteArrayList<IModuleLoader>()

    /** The loaded modules in the order they were registered. */
    @JvmStatic
    val all: List<IModuleLoader>
        get() = loaded

    @JvmStatic
    fun register(className: String) {
        synchronized(classNames) { classNames.add(className) }
    }

    /**
     * Creates every registered module not created yet and calls its onLoad. A module that fails
     * to load is logged and left out.
     */
    @JvmStatic
    fun initAll() {
        val names = synchronized(classNames) { classNames.toList() }
        for (name in names) {
            if (loaded.any { it.javaClass.name == name }) continue
            try {
                val module = Class.forName(name).getDeclaredConstructor().newInstance() as IModuleLoader
                module.onLoad()
                loaded.add(module)
            } catch (t: Throwable) {
                Logger.send("ErrorModule", t, name)
            }
        }
    }
}
