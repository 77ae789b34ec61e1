/*
 * Plain data holder for one chapter of a book, with public fields read and written directly. It
 * nests a summary of the book and short summaries of the chapters before and after this one.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

public class ChapterBean {

	public String book_id;
	public String order;
	public String content_id;
	public String title;
	public String createtime;
	public String creator;
	public String words_count;
	public String content;
	public String book_title;
	public int org_price;
    public int is_can_cache;
	public int price;
	public int is_user_payed;
	/**
	 * These two flags are strings, while is_user_payed, is_online and the other flags here are
	 * ints, so comparing them needs a conversion.
	 */
	public static final String BOOK_IS_OFFLINE = "0";
	public static final String BOOK_IS_PAYED = "1";
	public BookInfoBean book_info;
	public CpEntity cp_info;
	public int is_buy;
	public LastChapterBean last_chapter;
	public NextChapterBean next_chapter;

	public static class BookInfoBean {

		public String category_id_1;
		public String chapter_count;
		public String join_bookcase;
		public String writing_process;
		public String author_name;
		public String author_id;
		public String is_delete;
		public String book_title;
		public String book_id;
		public int is_online;
		public String book_title_spell;
	}

	/**
	 * Same fields as LastChapterBean: order, price, title, content_id and word count of an
	 * adjacent chapter.
	 */
	public static class NextChapterBean {

		public String order;
		public int price;
		public String title;
		public String content_id;
		public String words_count;

	}

	public static class LastChapterBean {
		public String order;
		public int price;
		public String title;
		public String content_id;
		public String words_count;

	}
}
