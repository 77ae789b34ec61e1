package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * The numeric columns comment_time and comment_like_num are held as Strings, so readers must parse
 * them.
 */
public class CommentBean {
    public String book_id;
    public String book_title;
    public String id;
    public String user_id;//VARCHAR (50) NULL COMMENT '用户ID',
    public String user_name;//VARCHAR (200) NULL COMMENT '用户名称',
    public String comment_content;//VARCHAR (1000) NULL COMMENT '评论内容',
    public String comment_time;//INT (11) NULL COMMENT '评论的时间戳',
    public String comment_like_num;//INT NULL COMMENT '评论点赞数',
}
