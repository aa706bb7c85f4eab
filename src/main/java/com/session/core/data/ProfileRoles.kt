package com.session.core.data

/** Values of DataResultProfile.business_company_role. */
private const val ROLE_ADMIN = 1
private const val ROLE_CASHIER = 2
private const val ROLE_EDITOR = 3

fun isAdminRole(profile: DataResultProfile): Boolean = profile.business_company_role == ROLE_ADMIN

/** Admins can do what cashiers do. */
fun isCashierRole(profile: DataResultProfile): Boolean =
    profile.business_company_role == ROLE_CASHIER || isAdminRole(profile)

/** Admins can do what editors do. */
fun isEditorRole(profile: DataResultProfile): Boolean =
    profile.business_company_role == ROLE_EDITOR || isAdminRole(profile)
