package com.obvotor.meetup.model;

/**
 * The stored photo comment the server returns for postComment.
 */
public class PostCommentDetail extends PhotoComment {
}
