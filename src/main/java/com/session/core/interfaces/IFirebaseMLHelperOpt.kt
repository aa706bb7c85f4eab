/*
 * Returns FirebaseMLOpt as a nullable IFirebaseMLHelper, named firebaseMLHelperOpt for Java.
 */
package com.session.core.interfaces

@JvmName("firebaseMLHelperOpt")
fun getFirebaseMLOpt(): IFirebaseMLHelper? = FirebaseMLOpt
