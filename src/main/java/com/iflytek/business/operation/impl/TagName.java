/*
 * Holds the string keys used to name fields and nodes, collected in an interface. Interface fields
 * are implicitly public static final, so the "final static" on each is redundant, and implementing
 * classes can use the names unqualified. Several constant names differ from their text, for
 * example logo is "logourl", py9 is "pinyin9", downloadFrom is "downfrom" and searchUrl is
 * "search_url". When matching text on the wire, search by value, not by constant name.
 */
package com.iflytek.business.operation.impl;

/**
 * 服务名称仓库。
 * <p>
 */

public interface TagName {

	// //////////////////////////////////////////////////////////
	// 公用名称
	// //////////////////////////////////////////////////////////
	/** 版本号 */
	final static String Version = "version";
	
	/**
	 * Its value is identical to its name, like most of the lowercase constants here.
	 */
	final static String log = "log";
	
	/** result节点名 */
	final static String result = "result";
	
	/** 返回码 */
	final static String Code = "code";
	
	/** 返回信息 */
	final static String Info = "info";
	
	/** 返回信息2 */
	final static String desc = "desc";
	
	/** update节点 */
	final static String needupdate = "needupdate";
	
	/** 版本 */
	final static String updateversion = "updateversion";
	
	/** updateinfo */
	final static String updateinfo = "updateinfo"; 
	
	/** base地址 */
	final static String base = "base";
	
	/** baseurl */
	final static String baseurl = "baseurl";
	
	/** skinid */
	final static String skinId = "skinid"; 
	
	/** 下载地址 */
	final static String downloadurl = "downloadurl";
	
	/** 广告文本 */
	final static String adscontent = "adscontent";
	
	/** 用户信息 */
	final static String userinfo = "userinfo";
	
	/** 用户代理 */
	final static String Ua = "ua";
	
	/** 应用ID */
	final static String Aid = "aid";
	
	/** 客户ID */
	final static String Uid = "uid";
	
	/** 用户IMEI */
	final static String IMEI = "imei";
	
	/** 用户IMSI */
	final static String IMSI = "imsi";
	
	/** OS */
	final static String os = "os";
	
	/** osid */
	final static String osid = "osid";
	
	/** 分辨率 */
	final static String resolution = "resolution";
	
	/** ap */
	final static String ap = "ap";
	
	/** sid */
	final static String sid = "sid";
	
	/** id */
	final static String id = "id";
	
	/** rawtext */
	final static String rawtext = "rawtext";
	
	/** focus */
	final static String focus = "focus";
	
	/** 动作 */
	final static String action = "action";
	
	/** 通讯录 */
	final static String Contact = "contact";
	
	/** caller */
	final static String Caller = "caller";
	
	/** name */
	final static String name = "name";
	
	/** username */
	final static String Username = "username";
	
	/** password */
	final static String password = "password";
	
	/** mode */
	final static String Mode = "mode";
	
	/** EMail */
	final static String EMail = "email";
	
	/** nickname */
	final static String Nickname = "nickname";
	
	/** sex */
	final static String Sex = "sex";
	
	/** number */
	final static String Number = "number";
	
	/** pinyin9 */
	final static String py9 = "pinyin9";
	
	/** pinyin26 */
	final static String py26 = "pinyin26";
	
	/** operation */
	final static String operation = "operation";
	
	/** type */
	final static String Type = "type";
	
	/** content */
	final static String content = "content";
	
	/** sms */
	final static String sms = "sms";
	
	/** recommend */
	final static String recommend = "recommend";
	
	/** total */
	final static String total = "total";
	
	/** status */
	final static String status = "status";
	
	/** date */
	final static String date = "date";
	
	/** datetime */
	final static String datetime = "datetime";
	
	/** dicturl */
	final static String dictURL = "dicturl";
	
	/** filename */
	final static String filename = "filename";
	
	/** logourl */
	final static String logo = "logourl";
	
	/** param */
	final static String param = "param";
	
	/** count */
	final static String count = "count";
	
	/** time */
	final static String time = "time";
	
	/** endtime */
	final static String Endtime = "endtime";
	
	/** starttime */
	final static String starttime = "starttime";
	
	/** biz_result */
	final static String biz_result = "biz_result";
	
	/** downfrom */
	final static String downloadFrom = "downfrom";
	
	/** adstitle */
	final static String adstitle = "adstitle";
	
	/** cmd */
	final static String cmd = "cmd";
	
	/** question */
	final static String question = "question";
	
	/** answer */
	final static String answer = "answer";
	
	/** feetype */
	final static String feeType = "feetype";
	
	/** feedesc */
	final static String feeDesc = "feedesc";
	
	/** feeurl */
	final static String feeUrl = "feeurl";
	
	/** isshowcontent */
	final static String isshowcontent = "isshowcontent";
	
	/** markcontent */
	final static String markcontent = "markcontent";
	
	/** marktitle */
	final static String marktitle = "marktitle";
	
	/** object */
	final static String object = "object";
	
	/** skin */
	final static String skin = "skin";
	
	/** hand9 */
	final static String hand9 = "hand9";
	
	/** hand26 */
	final static String hand26 = "hand26";
	
	/** success */
	final static String success = "success";
	
	/** abouttitle */
	final static String abouttitle = "abouttitle";
	
	/** upgradeinfo */
	final static String upgradeinfo = "upgradeinfo";
	
	/** sysmsg */
	final static String sysmsg = "sysmsg";
	
	/** downfromdesc */
	final static String downfromdesc = "downfromdesc";
	
	/** downfromname */
	final static String downfromname = "downfromname";
	
	/** linkurl */
	final static String linkurl = "linkurl";
	
	/** rdlinkurl */
	final static String rdlinkurl = "rdlinkurl";
	
	/** rddesc */
	final static String rddesc = "rddesc";
	
	/** rdtitle */
	final static String rdtitle = "rdtitle";
	
	/** imglinkurl */
	final static String imglinkurl = "imglinkurl";
	
	/** 类型 */
	final static String appType = "apptype";
	
	/** category */
	final static String category = "category";
	
	/** categorytype */
	final static String categorytype=  "categorytype";
	
	/** categoryid */
	final static String categoryid = "categoryid";
	
	/** categoryids */
	final static String categoryids = "categoryids"; 

	/** 申请者 */
	final static String request="request";

	/** 指定新闻id一次性播放的播放器 */
	final static String newsid="newsid";
	
	/** 新闻类型 */
	final static String newscategory="newscategory";
	
	/** smscategory参数用于控制移动基地分类播放短信 */
	final static String smscategory="smscategory";
	
	/** usedapp */
	final static String usedapp="usedapp";
	
	/** usetime */
	final static String usetime="usetime";
	
	/** haschild */
	final static String haschild="haschild";
	
	/** news */
	final static String news="news";
	
	/** title */
	final static String title="title";
	
	/** source */
	final static String source="source";
	
	/** sourceurl */
	final static String sourceUrl="sourceurl";
	
	/** 
	 * 全程导航搜索地址，
	 * 用于地图应用预抓取模板 
	 **/
	final static String searchUrl="search_url";
	
	/**
	 * This constant and the ones after it have no doc comment; their meaning rests only on their
	 * string values.
	 */
	final static String author="author";
	
	final static String landmark = "landmark";
	
	final static String toptitle = "toptitle";
	
	final static String language = "language";
	
	/**
	 * Unlike most values here, this one is mixed case ("hrefText"), so a case-sensitive lookup
	 * must use exactly this spelling.
	 */
	final static String hrefText = "hrefText";
	
	/**
	 * Its text differs from descinfo only in letter case. Under case-sensitive matching they are
	 * two separate keys, so the two constants cannot be merged without changing which key is used.
	 */
	final static String descInfo = "descInfo";
	
	final static String descinfo = "descinfo";
}
