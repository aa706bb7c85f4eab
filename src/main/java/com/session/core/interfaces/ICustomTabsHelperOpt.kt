/*
 * Returns CustomTabs as a nullable ICustomTabsHelper, named customTabsHelper for Java.
 */
package com.session.core.interfaces

@JvmName("customTabsHelper")
fun getCustomTabs(): ICustomTabsHelper? = CustomTabs
