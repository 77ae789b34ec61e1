/*
 * Holds a single int theme value and nothing else.
 */
package com.renmelio.books.fastread.doudou.module.book.bean;

public class ReadTheme {
	public int theme;
}
