package com.session.core.interfaces

import com.session.core.data.DataPost
import com.session.core.data.DataPosts

/**
 * A post tile whose first file is a playable video.
 */
class DataItemPostSmallVideo(post: DataPost, file: DataPosts.DataPostFile?) : DataItemPostSmall(post, file)
