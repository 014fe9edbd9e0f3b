/*
 * Retrofit service for the neighbour feed. Every method is a POST that sends its parameter object
 * as a JSON body. NeighborHandleParam is the body for sharing, liking, reporting, deleting and
 * reading one post. Replies arrive wrapped in MessageTo, and the Void ones are read as null by the
 * mapper in ApiClient.
 */
package com.mivilia.common.api;

import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.neighbor.NeighborCommentFindParam;
import com.mivilia.ihome.module.neighbor.NeighborCommentHandleParam;
import com.mivilia.ihome.module.neighbor.NeighborCommentParam;
import com.mivilia.ihome.module.neighbor.NeighborCommentTo;
import com.mivilia.ihome.module.neighbor.NeighborHandleParam;
import com.mivilia.ihome.module.neighbor.NeighborLikeTo;
import com.mivilia.ihome.module.neighbor.NeighborMessageParam;
import com.mivilia.ihome.module.neighbor.NeighborPostFindParam;
import com.mivilia.ihome.module.neighbor.NeighborPostParam;
import com.mivilia.ihome.module.neighbor.NeighborPostTo;
import com.mivilia.ihome.module.neighbor.NeighborUserCommentTo;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * The neighbours' post feed: posts, comments, likes, shares and reports. Results arrive wrapped in MessageTo.
 */
public interface NeighborApi {
	/**
	 * New comments on the user's posts, selected by NeighborMessageParam.
	 */
	@POST("/api/v1/neighbor/find_neighbor_post_user_new_comment")
	public void findNeighborPostUserNewComment(@Body NeighborMessageParam param, Callback<MessageTo<List<NeighborUserCommentTo>>> callback);

	/**
	 * The post list that NeighborPostFindParam selects.
	 */
	@POST("/api/v1/neighbor/find_topic_list")
	public void findTopicList(@Body NeighborPostFindParam param, Callback<MessageTo<List<NeighborPostTo>>> callback);

	/**
	 * Records a share; the payload is Void, so success yields null.
	 */
	@POST("/api/v1/neighbor/add_shared")
	public void addShared(@Body NeighborHandleParam param, Callback<MessageTo<Void>> callback);

	/**
	 * Unlike share and report, a like returns data, as a NeighborLikeTo.
	 */
	@POST("/api/v1/neighbor/add_neighbor_like")
	public void addNeighborLike(@Body NeighborHandleParam param, Callback<MessageTo<NeighborLikeTo>> callback);

	/**
	 * Reports a post; no payload is returned.
	 */
	@POST("/api/v1/neighbor/report_neighbor_post")
	public void reportNeighborPost(@Body NeighborHandleParam param, Callback<MessageTo<Void>> callback);

	/**
	 * Comments on a post, as a list of NeighborCommentTo.
	 */
	@POST("/api/v1/neighbor/find_comment")
	public void findComment(@Body NeighborCommentFindParam param, Callback<MessageTo<List<NeighborCommentTo>>> callback);

	/**
	 * Deletes a post with the same body type used for likes and reports.
	 */
	@POST("/api/v1/neighbor/del_neighbor_post")
	public void delNeighborPost(@Body NeighborHandleParam param, Callback<MessageTo<Void>> callback);

	/**
	 * Adds a comment and returns the stored NeighborCommentTo.
	 */
	@POST("/api/v1/neighbor/add_neighbor_comment")
	public void addNeighborComment(@Body NeighborCommentParam param, Callback<MessageTo<NeighborCommentTo>> callback);

	/**
	 * Deleting a comment returns a String payload, not Void as the post delete does.
	 */
	@POST("/api/v1/neighbor/del_comment")
	public void delComment(@Body NeighborCommentHandleParam param, Callback<MessageTo<String>> callback);

	/**
	 * Creates a post from NeighborPostParam; the stored post comes back as NeighborPostTo.
	 */
	@POST("/api/v1/neighbor/add_neighbor_post")
	public void addNeighborPost(@Body NeighborPostParam param, Callback<MessageTo<NeighborPostTo>> callback);

	/**
	 * Reads a single post, selected by a NeighborHandleParam body.
	 */
	@POST("/api/v1/neighbor/find_neighbor_post")
	public void findNeighborPost(@Body NeighborHandleParam param, Callback<MessageTo<NeighborPostTo>> callback);
}
