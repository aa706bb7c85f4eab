/*
 * Answers role and posting-rights questions for the current user from the app type, test flags,
 * tags and the cached profile.
 */
package com.session.core.utils

import com.session.core.AppType
import com.session.core.api.RequestProfile
import com.session.core.data.isAdminRole
import com.session.core.data.isCashierRole
import com.session.core.data.isEditorRole

object RoleHelper {
	private val isBusiness get() = !AppType.current.isClient()

	/**
	 * Posting is allowed by the test flag, by client tags when the deny tag is unset and the grant
	 * tag is set, or by the editor role.
	 */
	fun canWritePost(): Boolean {
		return Tests.CreatePost || (AppType.current.isClient() &&
				(!Tags.TAG_NO_RIGHT_TO_POST.get() &&
						Tags.TAG_RIGHT_TO_POST.get())) || isEditorRole
	}

	/**
	 * Roles need a non-client app and a cached profile. The lambda calls the imported predicate
	 * that takes one argument.
	 */
	val isAdminRole: Boolean get() = isBusiness && RequestProfile.getCacheData()?.let { isAdminRole(it) } == true
	val isCashierRole: Boolean get() = isBusiness && RequestProfile.getCacheData()?.let { isCashierRole(it) } == true
	val isEditorRole: Boolean get() = isBusiness && RequestProfile.getCacheData()?.let { isEditorRole(it) } == true

	// Call forms of the same checks
	@JvmName("isAdminRoleFun")
	fun isAdminRole(): Boolean = isAdminRole
	@JvmName("isCashierRoleFun")
	fun isCashierRole(): Boolean = isCashierRole
	@JvmName("isEditorRoleFun")
	fun isEditorRole(): Boolean = isEditorRole

}
