package com.renmelio.personal.fastread.doudou.module.personal.bean;

/**
 * 常见问题分类
 */
public class QuestionCategory {
}
