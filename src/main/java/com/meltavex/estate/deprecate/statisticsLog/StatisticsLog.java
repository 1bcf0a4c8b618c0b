/*
 * Enumerates the statistics event kinds, each carrying the identifier string that is stored and
 * uploaded for it. Calling log() on a constant starts a StatisticsItem.Builder stamped with the
 * current time and that identifier. getWifiLogByKey maps an identifier back to its constant.
 */
package com.meltavex.estate.deprecate.statisticsLog;

public enum StatisticsLog {

  /**
   * Keys must stay distinct, since getWifiLogByKey returns the first match.
   * StatisticsManager.recordItem routes the ADD_FRIEND, REGISTER, PUSH, CMAPUS_EVENT and
   * RECALL_PUSH keys to its separate in-memory recall queue.
   */
  MOOD("mood"), VOIP_SEND("voip-send"), VOIP_RECEIVE("voip-receive"), REPLY(
      "reply"), SHARE("share"), STORE("store"), DELETE("delete"), AT("at"), FRIEND_FEED_CLICK(
      "friendFeedClick"), HOT_FEED_CLICK("hotFeedClick"), NEWS_FEED_RENDER(
      "newsfeedrender"), NEWS_FEED_REFRESH("newsfeedrefresh"), LOAD_IMAGE(
      "loadImage"), RELATION_BAR("relationBar"), REGISTER("register"), UPLOAD_PICS(
      "uploadPics"), NOTIFY("notify"), PUSH("push"), ADD_FRIEND("addFriend"), PAGE_DISPATH(
      "pageDispatch"), SEARCH("search"), LBSPROFILE("lbsprofile"),WATERMARK("watermark"), HEADLINE(
      "headline"), IMAGE_CHECK("imagecheck"), NEW_GROUP("newgroup"), SETTINGS(
      "settings"), GAME_FEED("game-launch"),QQ_BROWSER("qq_browser"),
      NAMECARD("namecard"),NEARFRIEND("nearfriend"),PROFILE("personal"),
      ACTIVITY("gactivity"),PUBLISH_PHOTO_CLICK("publishPhotoClick"),SQUARE("square"),LBSGPAGE("gpage"),LBSGALBUM("galbum"),
      PUBLISH_RECENT_PHOTO_COUNT("recommandphoto"),NEWSFEED_FILTER("filter"),
      NEWSFEED_PAGEBAR("horizbar"), // 新鲜事bar点击量
      INSERT_NEWSFEED("horiznews"), // 广告在flipper中的的展现量
      CAMPUS_INSERT_NEWSFEED("caminsertnews"),
      INSERT_SIMI("simi"), // 搜索推人的统计
      PUB_PAGE("pubpage"),
      DIY_PAGE("diyemo"),
      QR_CODE("dynbin"),
      SHORT_VIDEO("svideo"),
      PHOTOGRAPHER_PLAN("photographer"),
      SHARE_SINAANDWX("outshare"),
      APP_INVITE("appinvite"),
      SEARCH_CLICK("search-click"),
      REMIND_PHOTO_UPLOAD_TIP_SHOW("remind_photo_upload_tip_show"), //提醒上传个人真实照片的view 出现的统计
      TOP_NAVIGATE_BAR("tnb"), //顶部导航栏统计信息
      WELCOME_HOT_SPOT_SHOW("newlogin"), //欢迎页热点导流按钮统计
      CAMPUS_TERMINAL_ORIGIN("camtm"), //校内终端统计量，区分小组
      WORLD_TAB("worldtab"), // 世界页标签统计
      PUBLISH_STATUS("publish_status"), // 文字状态
      PUBLISH_PHOTO("publish_photo"), // 上传照片
      PUBLISH_BLOG("publish_blog"), // 发blog
      CMAPUS_EVENT("camevent"),
      TAKE_A_LOOK_EVENT("takealook"), //来瞧一瞧统计，运营项目
      PHOTO_SELECT("photo_select"), // 从相册选取
      PHOTO_PUB("photo_pub"), // 起床我要发动态
      CLUB_NEWS("clubnews"),
      CLUB_LIST("clublist"),
      VIPENTRANCE("vipentrance"),
      VIPHEADCLICK("vipheadclick"),
      VIPCOVERCLICK("vipcoverclick"),
      CAMHEADCLICK("camheadclick"),
      PPNAVIGATE("ppnavigate"), // 人品统计
      PPACTION("ppaction"), // 人品用户操作统计
      NEWPHOTOACTION("newphotoaction"),
      NEWPHOTOFILTER("newphotofilter"),
      CAMCHECKFP("camcheckfp"),
      TAGCLICK("camclicktag"),
      DISCOVER_TAB_CLICK("exploretabvisit"), //"发现"tab点击
      DISCOVER_FEED_CLICK("explorefeedtodetail"), // "发现"feed点入实体页
      DISCOVER_HEAD_CILCK("disc-avator"),
      RECALL_PUSH("recallpush"),
      FEED_TO_DETAIL("feed_to_detail"),
      ACTIVITY_INVITE_FRIEND("mass-date"),
      PUBLISHER_BUTTON_CLICK("pub-btnclick"),
      PUBLISHER_TO_CAMERA("pub-camera"),
      PUBLISHER_USE_STAMP("pub-stamp"),
      PUBLISHER_USE_FILTER("pub-filter"),

      FEED_TAB("feed-tab"),
      FRIEND_LIST("friend-list"),
      PROFILE_TAB("prof-tab");
  
  
  /**
   * Identifier written into every item built from this constant. It is public and mutable, and
   * each constant is a single shared instance, so a change affects all later logs of it.
   */
  public String key = "";
  /**
   * Flag handed to each builder from log(). It is false unless set and, like key, it is shared by
   * every user of the constant.
   */
  public boolean logMark=false;
  StatisticsLog(String key) {
    this.key = key;
  }
  
  private Long getTimeStamp(){
    return System.currentTimeMillis();
  }
  
  /**
   * Scans values() in order and returns null when no constant has this key. The key must not be
   * null, since equals is called on it. Example: "svideo" gives SHORT_VIDEO.
   */
  public static StatisticsLog getWifiLogByKey(String key){
    for(StatisticsLog log:StatisticsLog.values()){
      if(key.equals(log.key))return log;
    }
    return null;
  }
  
  public StatisticsItem.Builder log(){

    // Milliseconds since the epoch, taken when log() is called rather than later when the builder
    // is used.
    Long timeStamp = getTimeStamp();
    StatisticsItem.Builder builder = new StatisticsItem.Builder(timeStamp,key,logMark);

    return builder;
  }

}
