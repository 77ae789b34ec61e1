/*
 * Shared constants for the book module: gender codes, screen-on durations, string keys that
 * identify book city modules and banners, and tab indices. Because this is an interface, its int
 * fields are implicitly public static final and the nested classes are implicitly public and
 * static, so callers reach them as BookConstants.ScreenOnParams and so on. Most module keys carry
 * a channel prefix: nvpin_ for female, nanpin_ for male, jingxuan_ for the selected channel and
 * faxianye_ for the find page.
 */
package com.renmelio.books.fastread.doudou.module.book.constants;

public interface BookConstants {
	/**
	 * Gender codes. RankingListFragment sends its site as an int turned into a string and defaults
	 * it to 1, the same value as MALE.
	 */
	int UNKNOWN = 0;
	int MALE = 1;
	int FEMALE = 2;

	/**
	 * Screen-on durations in minutes, as the names say; SCREEN_ON_OFTEN is a value far larger than
	 * any of the real choices.
	 */
	final class ScreenOnParams {
		public static final int SCREEN_ON_3_MIN = 3;
		public static final int SCREEN_ON_5_MIN = 5;
		public static final int SCREEN_ON_10_MIN = 10;
		public static final int SCREEN_ON_OFTEN = 10000; //常亮
	}

	final class BookCityModuleType {
		/* 女频 */
		public static final String TYPE_FEMALE_QUANBEN = "nvpin_quanben";//全本模块
		public static final String TYPE_FEMALE_JIAKONGLISHI = "nvpin_jiakonglishi";//架空历史模块
		public static final String TYPE_FEMALE_ZONGCAIHAOMEN = "nvpin_zongcaihaomen";//总裁豪门模块
		public static final String TYPE_FEMALE_RENQI = "nvpin_renqizhuanqu";//人气专区模块
		public static final String TYPE_FEMALE_LIJIAN = "nvpin_lijian";
		public static final String TYPE_FEMALE_JINGDIAN = "nvpin_jingdian";//精典模块
		public static final String TYPE_FEMALE_REMENBIAOQIAN = "nvpin_remenbiaoqian";//热门标签模块
		public static final String TYPE_FEMALE_GONGWEIQINGCHOU = "nvpin_gongweiqingchou";//宫闱情仇模块
		public static final String TYPE_FEMALE_BENZHOURESOU = "nvpin_benzhouresou";//本周热搜模块
		public static final String TYPE_FEMALE_REMENFENLEI = "nvpin_remenfenlei";//热门分类模块
		public static final String TYPE_FEMALE_HUANFENLEI1 = "nvpin_huanfenlei_1";
		public static final String TYPE_FEMALE_HUANFENLEI2 = "nvpin_huanfenlei_2";
		public static final String TYPE_FEMALE_HUANFENLEI3 = "nvpin_huanfenlei_3";
		/**
		 * Unlike the other female keys, this one carries the jingxuan_ prefix.
		 */
		public static final String TYPE_FEMALE_FINISHED = "jingxuan_nvpinrenqiwanben";//女频完本模块




		/* 男频 */
		public static final String TYPE_MALE_DUSHISHENGHUO = "nanpin_dushishenghuo";//都市生活模块
		public static final String TYPE_MALE_WANJIEJINGDIAN = "nanpin_wanjiejingdian";//完结精典模块
		public static final String TYPE_MALE_SIRENDINGZHI = "nanpin_sirendingzhi";//私人订制模块
		public static final String TYPE_MALE_NANPINJINGDIAN = "nanpin_nanpinjingdian";//男频精典模块
		public static final String TYPE_MALE_REMENBIAOQIAN = "nanpin_remenbiaoqian";//热门标签模块
		public static final String TYPE_MALE_BENZHOURESOU = "nanpin_benzhouresou";//本周热搜模块
		public static final String TYPE_MALE_REMENFENLEI = "nanpin_remenfenlei";//热门分类模块
		/**
		 * HUANFENLEI1 holds the _2 key and HUANFENLEI2 holds the _1 key, the reverse of the female
		 * constants; go by the string value, not the constant name.
		 */
		public static final String TYPE_MALE_HUANFENLEI1 = "nanpin_huanfenlei_2";
		public static final String TYPE_MALE_HUANFENLEI2 = "nanpin_huanfenlei_1";
		public static final String TYPE_MALE_HUANFENLEI3 = "nanpin_huanfenlei_3";
		public static final String TYPE_MALE_RENQIZHUANQU = "nanpin_renqizhuanqu";//人气专区模块
		/**
		 * Like the female completed key, this one uses the jingxuan_ prefix instead of nanpin_.
		 */
		public static final String TYPE_MALE_FINISHED = "jingxuan_nanpinrenqiwanben";//男频完本模块
		public static final String TYPE_MALE_XUANHUANKEHUAN = "nanpin_xuanhuankehuan";//玄幻科幻模块



		/*精选频道*/
		//搜索热门
		public static final String TYPE_SEARCH_HOT = "search_remenbiaoqian";
		public static final String TYPE_TOPIC_BANNER = "jingxuan_zhuantihuodong";
		//专题
		public static final String TYPE_SELECTED_ZHUANTI = "jingxuan_zhuanti_large";
		public static final String TYPE_SELECTED_BENZHOUQIANGTUI = "jingxuan_benzhouqiangtui";
		public static final String TYPE_SELECTED_WANJIEJINGDIAN = "jingxuan_wanjiejingdian";
		public static final String TYPE_SELECTED_QUANZHANCHANGDU = "jingxuan_quanzhanchangdu";
		public static final String TYPE_SELECTED_JINGXUANHAOSHU = "jingxuan_jingxuanhaoshu";
		public static final String TYPE_SELECTED_RENQIZHUANQU = "jingxuan_renqizhuanqu";
		public static final String TYPE_SELECTED_ZHONGJIYOUHUO = "jingxuan_zhongjiyouhuo";
		/**
		 * The value is spelled "tuijan", unlike the constant name; any equals comparison uses the
		 * value exactly as written.
		 */
		public static final String TYPE_SELECTED_ZHONGBANGTUIJIAN = "jingxuan_zhongbangtuijan";
		public static final String TYPE_SElECTED_REMENBIAOQIAN = "jingxuan_remenbiaoqian";
		/**
		 * Despite its name this maps to the small topic key, while TYPE_SELECTED_ZHUANTI maps to
		 * the large one.
		 */
		public static final String TYPE_SElECTED_SIREMDINGZHI = "jingxuan_zhuanti_small";
		public static final String TYPE_SELECTED_XINSHUQIANGXIAN = "jingxuan_xinshuqiangxian";

		/* 发现页 */
		public static final String TYPE_FIND_LIST = "faxianye_shudanliebiao";
		public static final String TYPE_FIND_BANNER = "faxianye_huodongzhuanqu";

	}

	/**
	 * Banner keys use the same channel prefixes as the module keys, each followed by lunbotu.
	 */
	final class BookCityBannerType {
		public static final String TYPE_MALE = "nanpin_lunbotu";
		public static final String TYPE_FEMALE = "nvpin_lunbotu";
		public static final String TYPE_SELECTED = "jingxuan_lunbotu";

	}




	/**
	 * Tab indices from 0 to 2 with the selected tab first; the male and female values equal MALE
	 * and FEMALE above.
	 */
	final class BookCityTabType {
		public static final int TYPE_SELECTED = 0;
		public static final int TYPE_MALE = 1;
		public static final int TYPE_FEMALE = 2;

	}


}
