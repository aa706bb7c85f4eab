package com.session.posts.api

import com.session.core.api.SimpleRequestDynamic
import com.garraria.updater.EMethod
import com.garraria.updater.Request
import com.session.posts.api.BaseRequestPosts.Companion.query

/**
 * The requests of posts and communities. Feeds are answered as {"posts": [...]}, the others as
 * dynamic results.
 */
object PostsApi {

    /** Posts of a calendar period (args: first and last day, "yyyy-MM-dd"). */
    class RequestPostsByInterval : BaseRequestPosts("PostsByInterval", "no_posts", { a ->
        "posts/calendar" + query("date_from" to a.getOrNull(0), "date_to" to a.getOrNull(1))
    }) {
        fun Args(date1: String, date2: String): Array<Any> = arrayOf(date1, date2)
    }

    /** The feed (args: community id, checks only / no checks, category id; each may be null). */
    private val posts = BaseRequestPosts("Posts", "no_posts") { a ->
        "posts" + query("community_id" to a.getOrNull(0), "checks" to a.getOrNull(1), "category_id" to a.getOrNull(2))
    }

    /** Posts of a user (args: user id, checks only / no checks or null). */
    private val postsByUser = BaseRequestPosts("PostsByUser", "posts_by_user_empty") { a ->
        "posts/user/" + a[0] + query("checks" to a.getOrNull(1))
    }

    /** Posts of a company (arg: company id). */
    private val postsByCompany = BaseRequestPosts("PostsByCompany", "no_posts") { a -> "posts/company/" + a[0] }

    private val postsPopularChecks = BaseRequestPosts("PostsPopularChecks", "no_posts") { "posts/popular_checks" }

    /** Found posts (args: text, category id or null). */
    private val postsSearch = BaseRequestPosts("PostsSearch", "no_posts") { a ->
        "posts/search" + query("query" to a.getOrNull(0), "category_id" to a.getOrNull(1))
    }

    private val postsByInterval = RequestPostsByInterval()

    /** Cheque posts of a store waiting for moderation (args: store id, status). */
    @JvmField
    val postsModerateReceipts = BaseRequestPosts("PostsModerateReceipts", "no_posts") { a ->
        "posts/moderate/" + a[0] + query("status" to a.getOrNull(1))
    }

    @JvmField
    val post = RequestPost()

    private val commentAdd = RequestCommentAdd()

    /** Likes and comments counts of posts (arg: ids joined by commas), as "items" with "id". */
    @JvmField
    val postsStat = SimpleRequestDynamic(name = "PostsStat", apiMethodName = "posts/stat?ids=%0", isRelevantGroup = false)

    /** Likes or unlikes a post (args: post id, true to like). */
    @JvmField
    val postLike = SimpleRequestDynamic(name = "PostLike", apiMethodName = "posts/%0/like", method = EMethod.Put,
        contentTemplate = "{\"is_like\": \"%1\"}", isRelevantGroup = false, pathArgumentsCount = 1)

    /** Saves a new post (arg: its JSON). */
    @JvmField
    val postCreate = SimpleRequestDynamic(name = "PostCreate", apiMethodName = "posts", method = EMethod.Post,
        contentTemplate = "%0", isRelevantGroup = false)

    /** Saves a post (args: post id, its JSON). */
    @JvmField
    val postEdit = SimpleRequestDynamic(name = "PostEdit", apiMethodName = "posts/%0", method = EMethod.Put,
        contentTemplate = "%1", isRelevantGroup = false, pathArgumentsCount = 1)

    /** The categories of posts, as "items" with "id" and "title". */
    @JvmField
    val postsCategories = SimpleRequestDynamic(name = "PostsCategories", apiMethodName = "posts/categories")

    /** All communities, as "items" of {"community": {...}, "subscribe"}. */
    @JvmField
    val communities = SimpleRequestDynamic(name = "Communities", apiMethodName = "communities")

    /** Found communities (arg: text), as the list of communities. */
    @JvmField
    val communitiesSearch = SimpleRequestDynamic(name = "CommunitiesSearch", apiMethodName = "communities/search?query=%0",
        isRelevantGroup = false)

    /** Saves a new community (arg: its JSON). */
    @JvmField
    val communityCreate = SimpleRequestDynamic(name = "CommunityCreate", apiMethodName = "communities", method = EMethod.Post,
        contentTemplate = "%0", isRelevantGroup = false)

    /** Saves a community (args: community id, its JSON). */
    @JvmField
    val communityEdit = SimpleRequestDynamic(name = "CommunityEdit", apiMethodName = "communities/%0", method = EMethod.Put,
        contentTemplate = "%1", isRelevantGroup = false, pathArgumentsCount = 1)

    @JvmStatic
    fun getPosts(): BaseRequestPosts = posts

    @JvmStatic
    fun argsPosts(communityId: Int?, checks: Boolean?, categoryId: Int?): Array<Any> = Request.Args(communityId, checks, categoryId)

    @JvmStatic
    fun getPostsByUser(): BaseRequestPosts = postsByUser

    @JvmStatic
    fun getPostsByCompany(): BaseRequestPosts = postsByCompany

    @JvmStatic
    fun getPostsPopularChecks(): BaseRequestPosts = postsPopularChecks

    @JvmStatic
    fun getPostsSearch(): BaseRequestPosts = postsSearch

    @JvmStatic
    fun getPostsByInterval(): RequestPostsByInterval = postsByInterval

    @JvmStatic
    fun getPostsModerateReceipts(): BaseRequestPosts = postsModerateReceipts

    @JvmStatic
    fun getCommentAdd(): RequestCommentAdd = commentAdd
}
