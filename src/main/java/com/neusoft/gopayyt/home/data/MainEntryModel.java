/*
 * Holds one home-screen entry: title, subtitle, an icon key, domains, event type and content, an
 * order value and the city it belongs to. The full constructor stamps the entry with the current
 * city from CityUtils, while the no-arg constructor leaves every field empty for setters or
 * Jackson to fill. headerId and checked are marked @JsonIgnore, so they exist only in memory.
 * compare matches entries on three fields instead of equals, clone makes a field-by-field copy,
 * and getIconResId turns the icon key into a bundled drawable with a default fallback.
 */
package com.neusoft.gopayyt.home.data;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.neusoft.gopayyt.R;
import com.neusoft.gopayyt.base.utils.StrUtil;
import com.neusoft.gopayyt.city.utils.CityUtils;

import java.io.Serializable;

public class MainEntryModel implements Serializable, Cloneable{
  /**
   * Fixed value, so Java serialization accepts stored instances as long as the fields stay
   * compatible.
   */
  private static final long serialVersionUID = 1239367483949873457L;

  private String id;
  private String title;
  private String subtitle;
  private String icon;

// 作用域
  private String domains;

// 事件内容
  private String eventContent;

// 事件类型
  private String eventType;
  /**
   * Plain int, so it is 0 when the no-arg constructor is used and no setter runs.
   */
  private int orders;
  /**
   * 每个城市都有不同的主页积木
   */
  private Long cityId;

  /**
   * Ignored by Jackson in both directions: it stays 0 after deserialization unless setHeaderId is
   * called.
   */
  @JsonIgnore
  private long headerId;

  /**
   * Also excluded from JSON, so every deserialized entry starts unchecked.
   */
  @JsonIgnore
  private boolean checked = false;

  public MainEntryModel() {

  }

  /**
   * The context is used only to read the current city id, which is boxed through Long.valueOf. id
   * is not set here and stays null until setId is called.
   */
  public MainEntryModel(Context context, String title, String subtitle, String icon, String domains, String eventContent, String eventType, int orders) {
    super();
    this.title = title;
    this.subtitle = subtitle;
    this.icon = icon;
    this.domains = domains;
    this.eventContent = eventContent;
    this.eventType = eventType;
    this.orders = orders;
    this.cityId = Long.valueOf(CityUtils.getCityId(context));
  }

  /**
   * Only title, icon and eventContent take part, so two entries that differ just in subtitle,
   * orders or cityId still compare true. This entry's three fields must be non-null and model must
   * not be null, or a NullPointerException is thrown. A null field on model only makes the result
   * false.
   */
  public boolean compare(MainEntryModel model) {
    if (this.title.equals(model.getTitle())
        && this.icon.equals(model.getIcon())
        && this.eventContent.equals(model.getEventContent())
        ){
      return true;
    }
    return false;
  }

  /**
   * Object.clone copies each field as is, giving a shallow copy. All reference fields are String
   * or Long, which cannot be changed in place, so later setters on the copy do not affect the
   * original.
   */
  @Override
  public Object clone() {
    MainEntryModel model = null;
    // The class implements Cloneable, so super.clone succeeds. If the exception were ever thrown,
    // the trace is printed and null is returned.
    try {
      model = (MainEntryModel)super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return model;
  }

  /**
   * 功能模块: 根据服务端传的图标标识获取本地图片文件
   */
  public int getIconResId() {
    // Keys that StrUtil.isEmpty rejects get the default image before the switch is reached.
    if(StrUtil.isEmpty(icon)){
      return R.drawable.ico_homemenu_default;
    }
    // Matching is exact string equality: "1" gives ico_homemenu_001, but "01" or " 1" matches no
    // case and falls to the default at the end. The key set has gaps, so for example "10" and "30"
    // are not mapped.
    switch (icon){
      // Key "0" is the only one that maps to the "more" image rather than a numbered one.
      case "0":
        return R.drawable.ico_homemenu_more;
      case "1":
        return R.drawable.ico_homemenu_001;
      case "2":
        return R.drawable.ico_homemenu_002;
      case "3":
        return R.drawable.ico_homemenu_003;
      case "4":
        return R.drawable.ico_homemenu_004;
      case "5":
        return R.drawable.ico_homemenu_005;
      case "6":
        return R.drawable.ico_homemenu_006;
      case "7":
        return R.drawable.ico_homemenu_007;
      case "8":
        return R.drawable.ico_homemenu_008;
      case "9":
        return R.drawable.ico_homemenu_009;
      case "11":
        return R.drawable.ico_homemenu_011;
      case "20":
        return R.drawable.ico_homemenu_020;
      case "21":
        return R.drawable.ico_homemenu_021;
      case "22":
        return R.drawable.ico_homemenu_022;
      case "23":
        return R.drawable.ico_homemenu_023;
      case "24":
        return R.drawable.ico_homemenu_024;
      case "25":
        return R.drawable.ico_homemenu_025;
      case "26":
        return R.drawable.ico_homemenu_026;
      case "27":
        return R.drawable.ico_homemenu_027;
      case "28":
        return R.drawable.ico_homemenu_028;
      case "29":
        return R.drawable.ico_homemenu_029;

      case "40":
        return R.drawable.ico_homemenu_040;
      case "41":
        return R.drawable.ico_homemenu_041;

      case "50":
        return R.drawable.ico_homemenu_050;
      case "51":
        return R.drawable.ico_homemenu_051;
      case "52":
        return R.drawable.ico_homemenu_052;

      case "60":
        return R.drawable.ico_homemenu_060;
      case "61":
        return R.drawable.ico_homemenu_061;
      case "62":
        return R.drawable.ico_homemenu_062;
      case "63":
        return R.drawable.ico_homemenu_063;
      case "64":
        return R.drawable.ico_homemenu_064;

      case "70":
        return R.drawable.ico_homemenu_070;
      case "71":
        return R.drawable.ico_homemenu_071;
      case "72":
        return R.drawable.ico_homemenu_072;
      case "73":
        return R.drawable.ico_homemenu_073;
      case "74":
        return R.drawable.ico_homemenu_074;

      case "80":
        return R.drawable.ico_homemenu_080;
      case "81":
        return R.drawable.ico_homemenu_081;
      case "82":
        return R.drawable.ico_homemenu_082;
      case "83":
        return R.drawable.ico_homemenu_083;
      case "84":
        return R.drawable.ico_homemenu_084;
      case "85":
        return R.drawable.ico_homemenu_085;
      case "86":
        return R.drawable.ico_homemenu_086;
      case "87":
        return R.drawable.ico_homemenu_087;
      case "88":
        return R.drawable.ico_homemenu_088;
      case "89":
        return R.drawable.ico_homemenu_089;
      case "90":
        return R.drawable.ico_homemenu_090;
      case "91":
        return R.drawable.ico_homemenu_091;
      case "92":
        return R.drawable.ico_homemenu_092;
      // "177" sits among the 80s and 90s here, but order inside a switch has no effect on which
      // case matches.
      case "177":
        return R.drawable.ico_homemenu_177;

      case "100":
        return R.drawable.ico_homemenu_100;
      case "101":
        return R.drawable.ico_homemenu_101;
      case "103":
        return R.drawable.ico_homemenu_103;
      case "104":
        return R.drawable.ico_homemenu_104;
      case "106":
        return R.drawable.ico_homemenu_106;
      case "107":
        return R.drawable.ico_homemenu_107;
      case "108":
        return R.drawable.ico_homemenu_108;
      case "109":
        return R.drawable.ico_homemenu_109;

      case "120":
        return R.drawable.ico_homemenu_120;
      case "121":
        return R.drawable.ico_homemenu_121;
      case "122":
        return R.drawable.ico_homemenu_122;
      case "123":
        return R.drawable.ico_homemenu_123;
      case "124":
        return R.drawable.ico_homemenu_124;
      case "125":
        return R.drawable.ico_homemenu_125;
      case "126":
        return R.drawable.ico_homemenu_126;
      case "127":
        return R.drawable.ico_homemenu_127;
      case "128":
        return R.drawable.ico_homemenu_128;
      case "129":
        return R.drawable.ico_homemenu_129;

      case "140":
        return R.drawable.ico_homemenu_140;
      case "141":
        return R.drawable.ico_homemenu_141;
      case "142":
        return R.drawable.ico_homemenu_142;

      case "150":
        return R.drawable.ico_homemenu_150;
      case "151":
        return R.drawable.ico_homemenu_151;
      case "152":
        return R.drawable.ico_homemenu_152;
      case "153":
        return R.drawable.ico_homemenu_153;
      case "160":
        return R.drawable.ico_homemenu_160;

      case "170":
        return R.drawable.ico_homemenu_170;
      case "171":
        return R.drawable.ico_homemenu_171;
      case "172":
        return R.drawable.ico_homemenu_172;
      case "190":
        return R.drawable.ico_homemenu_190;
      case "192":
        return R.drawable.ico_homemenu_192;
      case "193":
        return R.drawable.ico_homemenu_193;
      case "194":
        return R.drawable.ico_homemenu_194;

      case "220":
        return R.drawable.ico_homemenu_220;
      case "221":
        return R.drawable.ico_homemenu_221;
      case "222":
        return R.drawable.ico_homemenu_222;
      case "223":
        return R.drawable.ico_homemenu_223;
      case "224":
        return R.drawable.ico_homemenu_224;
      case "225":
        return R.drawable.ico_homemenu_225;
      case "226":
        return R.drawable.ico_homemenu_226;
      case "227":
        return R.drawable.ico_homemenu_227;
      case "228":
        return R.drawable.ico_homemenu_228;

      // Keys from "1002" to "1012" select ico_homeentry_* drawables instead of the ico_homemenu_*
      // series.
      case "1002":
        return R.drawable.ico_homeentry_tzgg;
      case "1003":
        return R.drawable.ico_homeentry_xwdt;
      case "1004":
        return R.drawable.ico_homeentry_zckj;
      case "1005":
        return R.drawable.ico_homeentry_bszn;
      case "1006":
        return R.drawable.ico_homeentry_zhencfg;
      case "1007":
        return R.drawable.ico_homeentry_minsrd;
      case "1008":
        return R.drawable.ico_homeentry_search;
      case "1009":
        return R.drawable.ico_homeentry_wsgy;
      case "1010":
        return R.drawable.ico_homeentry_zhst;
      case "1011":
        return R.drawable.ico_homeentry_gssx;
      case "1012":
        return R.drawable.ico_homeentry_scbh;
    }
    // Any key without a case, such as "105" or "300", returns the same default as an empty key.
    return R.drawable.ico_homemenu_default;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public String getDomains() {
    return domains;
  }

  public void setDomains(String domains) {
    this.domains = domains;
  }

  public String getEventContent() {
    return eventContent;
  }

  public void setEventContent(String eventContent) {
    this.eventContent = eventContent;
  }

  public String getEventType() {
    return eventType;
  }

  public void setEventType(String eventType) {
    this.eventType = eventType;
  }

  public int getOrders() {
    return orders;
  }

  public void setOrders(int orders) {
    this.orders = orders;
  }

  /**
   * Boxed Long that is null for entries built with the no-arg constructor until setCityId runs.
   * Unboxing it in that state throws.
   */
  public Long getCityId() {
    return cityId;
  }

  /**
   * Overwrites the city stamped by the full constructor. compare does not look at this value.
   */
  public void setCityId(Long cityId) {
    this.cityId = cityId;
  }

  public long getHeaderId() {
    return headerId;
  }

  public void setHeaderId(long headerId) {
    this.headerId = headerId;
  }

  /**
   * Starts false for every new or deserialized instance. clone copies the current value, so a copy
   * of a checked entry is checked too.
   */
  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }
}
