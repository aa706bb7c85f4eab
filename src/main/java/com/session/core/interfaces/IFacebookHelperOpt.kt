/*
 * Returns FacebookOpt as a nullable IFacebookHelper, named facebookHelperOpt for Java.
 */
package com.session.core.interfaces

@JvmName("facebookHelperOpt")
fun getFacebookOpt(): IFacebookHelper? = FacebookOpt
