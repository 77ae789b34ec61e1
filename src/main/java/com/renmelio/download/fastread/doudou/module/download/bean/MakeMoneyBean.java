/*
 * Body of the download_make response: a beans count and a chapter id string.
 */
package com.renmelio.download.fastread.doudou.module.download.bean;

public class MakeMoneyBean {

   public int beans;
   public String chapter_ids;
}
