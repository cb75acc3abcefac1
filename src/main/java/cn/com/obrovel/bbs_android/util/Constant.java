/*
 * Holds app-wide static settings: file paths under external storage, two mutable slots for a
 * post's title and content, and lookup tables for forum boards. Each board pairs an ordered
 * ArrayList of display labels with a HashMap from the same label to a numeric ID string. Static
 * initializers fill these once at class load. The lists set display order, and the maps turn a
 * chosen label into its ID. Some lists end with "" entries that have no map key, so a map lookup
 * on them returns null.
 */
package cn.com.obrovel.bbs_android.util;

import android.os.Environment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Constant {
	/**
	 * Environment is queried once, during class initialization, so every path below is fixed to
	 * the storage root found at that moment.
	 */
	public static final String APP_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/.obrovel.cn/bbs";
	public static final String IMAGE_DOWN_DIR = APP_DIR + "/" + "imagedown";
	/**
	 * APP_DOWNLOAD_DIR is the parent of APP_DIR but is not final. Reassigning it later does not
	 * change post_photographFile, which was concatenated when the class loaded.
	 */
	public static String APP_DOWNLOAD_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/.obrovel.cn";
	/**
	 * These path fields are built by string concatenation at load time. They name fixed files that
	 * are reused, so each new write replaces the previous one.
	 */
	public static String photographFile = APP_DIR + "/"
			+ "photograph_file.jpg";
	/**
	 * Unlike photographFile and shareingFile, this name carries no ".jpg" extension.
	 */
	public static String post_photographFile = APP_DOWNLOAD_DIR + "/"
			+ "post_photograph_file";
	public static String shareingFile = APP_DIR + "/" + "shareing_file.jpg";
	/**
	 * post_title and post_content start as null and are shared static state, so any reader must
	 * handle null until some caller assigns them.
	 */
	public static String post_title;
	public static String post_content;
	public static final String NOTICE_CHANGE = "notice_change";
	public static final String LOGIN_CODE = "hers.bbs.mobile.key";

	/**
	 * Each map is keyed by the exact label text used in its matching list. A lookup only succeeds
	 * if the label string is identical, including the backslashes in the lzqy labels.
	 */
	public static Map<String, String> lzqyMap = new HashMap<String, String>();
	public static Map<String, String> snMap = new HashMap<String, String>();
	public static Map<String, String> qgMap = new HashMap<String, String>();
	public static Map<String, String> xnMap = new HashMap<String, String>();
	public static Map<String, String> cityMap = new HashMap<String, String>();
	public static Map<String, String> babyMap = new HashMap<String, String>();
	public static Map<String, String> foodMap = new HashMap<String, String>();
	public static Map<String, String> travelMap = new HashMap<String, String>();
	public static Map<String, String> DigitalMap = new HashMap<String, String>();
	public static Map<String, String> tbclbMap = new HashMap<String, String>();
	public static Map<String, String> zytuanMap = new HashMap<String, String>();

	public static Map<String, String> postMap = new HashMap<String, String>();

	/**
	 * Field initializers run before the static blocks below because Java runs them in textual
	 * order, so every list and map is non-null when the blocks add to it.
	 */
	public static ArrayList<String> postList = new ArrayList<String>();
	public static ArrayList<String> lzqyList = new ArrayList<String>();
	public static ArrayList<String> snList = new ArrayList<String>();
	public static ArrayList<String> xnList = new ArrayList<String>();
	public static ArrayList<String> cityList = new ArrayList<String>();
	public static ArrayList<String> qgList = new ArrayList<String>();
	public static ArrayList<String> babyList = new ArrayList<String>();
	public static ArrayList<String> foodList = new ArrayList<String>();
	public static ArrayList<String> travelList = new ArrayList<String>();
	public static ArrayList<String> DigitalList = new ArrayList<String>();
	public static ArrayList<String> tbclbList = new ArrayList<String>();
	public static ArrayList<String> zytuanList = new ArrayList<String>();

	// 自由团
	static {
		// Seven labels here have zytuanMap keys; the trailing "" added below has none.
		zytuanList.add("全部");
		zytuanList.add("团购");
		zytuanList.add("箱包");
		zytuanList.add("饰品");
		zytuanList.add("已截团");
		zytuanList.add("服装");
		zytuanList.add("鞋子");
		zytuanList.add("");
	}

	// 淘宝潮流榜
	static {
		tbclbList.add("全部");
		tbclbList.add("店铺推荐");
		tbclbList.add("单品分享");
		tbclbList.add("");
	}
	// 数码
	static {
		DigitalList.add("全部");
		DigitalList.add("资讯");
		DigitalList.add("教程技巧");
		DigitalList.add("壁纸");
		DigitalList.add("求助");
		DigitalList.add("摄影作品");
		DigitalList.add("新奇酷品");
		DigitalList.add("数字生活");
	}

	// 旅行
	static {
		travelList.add("全部");
		travelList.add("周末闪游");
		travelList.add("旅游资讯");
		travelList.add("自驾游");
		travelList.add("蜜月游");
		travelList.add("境外");
		travelList.add("境内");
		travelList.add("旅游攻略");
	}
	// 美食
	static {
		foodList.add("全部");
		foodList.add("专题");
		foodList.add("私家菜");
		foodList.add("烘焙教室");
		foodList.add("每日一餐");
		foodList.add("网购零食");
		foodList.add("异国美食");
		foodList.add("其他");
	}

	// 宝宝
	static {
		babyList.add("全部");
		babyList.add("孕前准备");
		babyList.add("十月怀胎");
		babyList.add("生产经历");
		babyList.add("妈咪心情");
		babyList.add("Baby秀场");
		babyList.add("早期教育");
		babyList.add("母婴用品淘");
		babyList.add("提问");
		babyList.add("育儿经验");
		babyList.add("月子那些事");
		babyList.add("");
	}

	// 新娘
	static {
		xnList.add("全部");
		xnList.add("西式婚礼");
		xnList.add("中式婚礼");
		xnList.add("户外婚礼");
		xnList.add("个性婚礼");
		xnList.add("影楼");
		xnList.add("工作室");
		xnList.add("婚礼服饰");
		xnList.add("婚礼用品");
		xnList.add("婚事攻略");
		xnList.add("求助&讨论");
		xnList.add("");

	}

	// 情感
	static {
		qgList.add("全部");
		qgList.add("恋爱");
		qgList.add("婚姻");
		qgList.add("婆媳");
		qgList.add("明星");
		qgList.add("第三种情感");
		qgList.add("投票&测试");
		qgList.add("其他");
	}

	// 森女
	static {
		snList.add("全部");
		snList.add("森女搭配");
		snList.add("手作DIY");
		snList.add("森女");
		snList.add("森活");
		snList.add("手作步骤");
		snList.add("");
		// snList ends with two "" entries. Neither has a key in snMap, which holds only the six
		// real labels.
		snList.add("");
	}

	// 靓妆前沿
	static {
		lzqyList.add("全部");
		lzqyList.add("护肤手札");
		lzqyList.add("祛痘");
		lzqyList.add("眼部护理");
		// The Java escape "\\" yields a single backslash, so the label reads 黑头\毛孔. The key at the
		// matching lzqyMap entry uses the same escape.
		lzqyList.add("黑头\\毛孔");
		lzqyList.add("美体\\香氛");
		lzqyList.add("妆品分享");
		lzqyList.add("发型");
		lzqyList.add("编发");
		lzqyList.add("靓妆活动帖");
		lzqyList.add("其它");
		lzqyList.add("");
	}

	// 自由团
	static {
		// "全部" maps to "", unlike xnMap, where the same label maps to a real ID.
		zytuanMap.put("全部", "");
		zytuanMap.put("团购", "17");
		zytuanMap.put("箱包", "35");
		zytuanMap.put("饰品", "38");
		zytuanMap.put("已截团", "40");
		zytuanMap.put("服装", "279");
		zytuanMap.put("鞋子", "280");
	}
	// 淘宝潮流榜
	static {
		tbclbMap.put("全部", "");
		tbclbMap.put("店铺推荐", "168");
		tbclbMap.put("单品分享", "169");
	}
	// 数码
	static {
		DigitalMap.put("全部", "");
		DigitalMap.put("资讯", "105");
		DigitalMap.put("教程技巧", "106");
		DigitalMap.put("壁纸", "153");
		DigitalMap.put("求助", "109");
		DigitalMap.put("摄影作品", "147");
		DigitalMap.put("新奇酷品", "151");
		DigitalMap.put("数字生活", "152");

	}

	// 旅行
	static {
		travelMap.put("全部", "");
		travelMap.put("周末闪游", "111");
		travelMap.put("旅游资讯", "112");
		travelMap.put("自驾游", "113");
		travelMap.put("蜜月游", "114");
		travelMap.put("境外", "116");
		travelMap.put("境内", "117");
		travelMap.put("旅游攻略", "129");
	}
	// 美食
	static {
		foodMap.put("全部", "");
		foodMap.put("专题", "161");
		foodMap.put("私家菜", "123");
		foodMap.put("烘焙教室", "126");
		foodMap.put("每日一餐", "127");
		foodMap.put("网购零食", "128");
		foodMap.put("异国美食", "272");
		foodMap.put("其他", "273");
	}

	// 宝宝
	static {
		babyMap.put("全部", "");
		babyMap.put("孕前准备", "46");
		babyMap.put("十月怀胎", "47");
		babyMap.put("生产经历", "48");
		babyMap.put("妈咪心情", "49");
		babyMap.put("Baby秀场", "50");
		babyMap.put("早期教育", "51");
		babyMap.put("母婴用品淘", "52");
		babyMap.put("提问", "103");
		babyMap.put("育儿经验", "102");
		babyMap.put("月子那些事", "110");
	}

	// 新娘
	static {
		// Here "全部" maps to "36", which is also the ID postMap gives "新娘". Selecting "all" in this
		// board therefore resolves to the top-level board ID rather than "".
		xnMap.put("全部", "36");
		xnMap.put("西式婚礼", "647");
		xnMap.put("中式婚礼", "648");
		xnMap.put("户外婚礼", "649");
		xnMap.put("个性婚礼", "650");
		xnMap.put("影楼", "645");
		xnMap.put("工作室", "654");
		xnMap.put("婚礼服饰", "653");
		xnMap.put("婚礼用品", "652");
		xnMap.put("婚事攻略", "651");
		xnMap.put("求助&讨论", "646");
	}

	// 城市
	static {
		// The city list has no "全部" entry. Its ten city labels each have a cityMap key, and the
		// two trailing "" entries do not.
		cityList.add("北京");
		cityList.add("上海");
		cityList.add("广州");
		cityList.add("深圳");
		cityList.add("厦门");
		cityList.add("南京");
		cityList.add("武汉");
		cityList.add("成都");
		cityList.add("国外");
		cityList.add("其它城市");
		cityList.add("");
		cityList.add("");

		cityMap.put("北京", "212");
		cityMap.put("上海", "213");
		cityMap.put("广州", "214");
		cityMap.put("深圳", "215");
		cityMap.put("厦门", "216");
		cityMap.put("南京", "217");
		cityMap.put("武汉", "218");
		cityMap.put("成都", "219");
		cityMap.put("国外", "220");
		cityMap.put("其它城市", "221");

	}

	// 情感
	static {
		qgMap.put("全部", "");
		qgMap.put("恋爱", "54");
		qgMap.put("婚姻", "55");
		qgMap.put("婆媳", "56");
		qgMap.put("明星", "57");
		qgMap.put("第三种情感", "58");
		qgMap.put("投票&测试", "59");
		qgMap.put("其他", "60");
	}

	// 森女
	static {
		snMap.put("全部", "");
		snMap.put("森女搭配", "130");
		snMap.put("手作DIY", "132");
		snMap.put("森女", "134");
		snMap.put("森活", "135");
		snMap.put("手作步骤", "285");
	}

	// 靓妆前沿
	static {
		lzqyMap.put("全部", "");
		lzqyMap.put("护肤手札", "97");
		lzqyMap.put("祛痘", "155");
		lzqyMap.put("眼部护理", "156");
		lzqyMap.put("黑头\\毛孔", "157");
		lzqyMap.put("美体\\香氛", "98");
		lzqyMap.put("妆品分享", "96");
		lzqyMap.put("发型", "99");
		lzqyMap.put("编发", "160");
		lzqyMap.put("靓妆活动帖", "274");
		lzqyMap.put("其它", "275");
	}

	// 论坛板块(显示)
	static {
		// postList has 14 labels, each also a key in postMap below, so a lookup from any entry of
		// this list returns a non-null ID. Four of them have no sub-category list or map in this
		// class.
		postList.add("爱物秀场");
		postList.add("靓妆前沿");
		postList.add("森女");
		postList.add("情感");
		postList.add("新娘");
		postList.add("宝宝");
		postList.add("美食");
		postList.add("旅行");
		postList.add("数码");
		postList.add("淘宝潮流榜");
		postList.add("我是淘宝掌柜");
		postList.add("自由团");
		postList.add("爱山寨");
		postList.add("shopping voice");
	}

	// 论坛发帖
	static {
		// These IDs are the top-level board values, distinct from the sub-category IDs in the
		// per-board maps above. For example, choosing "美食" gives "179", while its sub-category
		// "私家菜" gives "123".
		postMap.put("爱物秀场", "10");
		postMap.put("靓妆前沿", "4");
		postMap.put("森女", "637");
		postMap.put("情感", "630");
		postMap.put("新娘", "36");
		postMap.put("宝宝", "629");
		postMap.put("美食", "179");
		postMap.put("旅行", "202");
		postMap.put("数码", "162");
		postMap.put("淘宝潮流榜", "6");
		postMap.put("我是淘宝掌柜", "634");
		postMap.put("自由团", "38");
		postMap.put("爱山寨", "635");
		postMap.put("shopping voice", "15");
	}
}
