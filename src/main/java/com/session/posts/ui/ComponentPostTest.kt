/*
 * While attached to a post screen, a timed task repeatedly builds a comment on that post with a
 * hard-coded author and sends it through the comment-add API twice, once by SendWithResult and
 * once by SendData. The task starts on attach and stops on detach.
 */
package com.session.posts.ui

import com.session.core.components.IComponentScreen
import com.session.core.data.DataPostComment
import com.session.core.data.DataPostUser
import com.session.core.ui.shell.nav.IScreen
import com.session.posts.api.PostsApi
import com.garraria.TimeUtils as DateUtils
import com.garraria.IntervalService as TimedTask

class ComponentPostTest : IComponentScreen() {
	private val service = object : TimedTask(){
		override fun process() {
			val comment = DataPostComment()
			comment.id = 0
			comment.post_id = postId
			comment.comment = "fake"
			comment.user = DataPostUser()
			with(comment.user){
				this.name = "Костя"
				this.surname = "Дзю"
				this.id = 123151235
			}
			comment.created = DateUtils.getNow()
			comment.user.photo = null
			PostsApi.getCommentAdd().SendWithResult(comment, null, postId, comment.comment, comment.parent)
			PostsApi.getCommentAdd().SendData(postId, comment.comment, comment.parent, comment)
		}
		override fun getTimeout(): Int {
			// Read back at attach as service.timeout and passed to start.
			return 10000
		}
	}
	private var postId: Int = 0
	override fun onAttachScreen(screen: IScreen) {
		super.onAttachScreen(screen)
		// A screen that is not a UIScreenPost gives postId 0, and the task still starts.
		postId = (screen as? UIScreenPost)?.getPostId() ?:0
		service.start(service.timeout);
	}

	override fun onDetachScreen() {
		super.onDetachScreen()
		service.stop()
	}
}
