/*
 * Turns the home-page JSON reply into one HomeData object through the static parse method. parse
 * fills the scalar fields, then the banner list, the best live entries, a module flag, the
 * continue target, the item list and an optional important message, in that order. HomeLink is the
 * entry type shared by banners, items and the message. parse returns null when the text is not
 * valid JSON. Otherwise the getters and setters only copy fields, and addItem grows the item list
 * on demand.
 */
package com.belrefen.home.model;

import com.belrefen.common.stat.CommonUtils;
import com.belrefen.glive.model.LiveInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeData {
    private String headline;
    private String subtitle;
    private String appStatus;
    private String bdPic;
    private String layer;
    private String serviceQq;
    private boolean isSign;
    private boolean pushLiveSet;
    private int accuracy;
    private long studyTime;
    private int itemNum;
    private int yhqNum;
    private int countdownData;
    private int signNum;
    private int systemMessageNum;
    private int noteNum;
    private boolean yicuotijiEnabled = false;
    private int continuePdId;
    private int continueType;

    /**
     * Missing keys fall back to the opt defaults of 0, false or an empty string. Nested sections
     * are read only when present, except the banner and best live lists, which are always created.
     */
    public static final HomeData parse(String jsonStr) {

        try {
            JSONObject ret = new JSONObject(jsonStr);
            HomeData homeData = new HomeData();
            homeData.setAccuracy(ret.optInt("accuracy"));
            homeData.setStudyTime(ret.optLong("study_time"));
            homeData.setItemNum(ret.optInt("item_num"));
            homeData.setCountdownData(ret.optInt("countdown_data"));
            homeData.setAppStatus(ret.optString("app_status"));
            // is_sign counts as signed only when it equals 1. push_live_set is true only for 2, so
            // 1 or a missing key both give false.
            homeData.setIsSign(1 == ret.optInt("is_sign"));
            homeData.setSignNum(ret.optInt("sign_num"));
            homeData.setYhqNum(ret.optInt("yhq_num"));
            homeData.setSystemMessageNum(ret.optInt("system_message_num"));
            homeData.setBdPic(ret.optString("bdpic"));
            homeData.setPushLiveSet(2 == ret.optInt("push_live_set"));
            homeData.layer = ret.optString("layer");
            homeData.serviceQq = ret.optString("service_qq");
            homeData.noteNum = ret.optInt("note_num");

            {
                // The banner list therefore holds one more entry than ad_pic: two ad_pic objects
                // give a list of three, with the placeholder at index 0 carrying only its type.
                homeData.banners = new ArrayList<>();

                // 首位放入一个类型为177的占位条目
                HomeLink homeLinkSpace = new HomeLink();
                homeLinkSpace.setType(177);
                homeData.banners.add(homeLinkSpace);

                JSONArray banners = ret.optJSONArray("ad_pic");
                if ((banners != null) && (banners.length() > 0)) {
                    for (int i = 0; i < banners.length(); i++) {
                        HomeLink homeLink = new HomeLink();
                        JSONObject jsonObj = banners.optJSONObject(i);
                        // isurl counts as true only when it equals 1.
                        homeLink.setIsUrl(1 == jsonObj.optInt("isurl"));
                        homeLink.setPicUrl(jsonObj.optString("pic"));
                        homeLink.setTitle(jsonObj.optString("title"));
                        homeLink.setUrl(jsonObj.optString("url"));
                        homeLink.setType(jsonObj.optInt("type"));
                        homeData.banners.add(homeLink);
                    }
                }
            }
            // 最佳直播
            {
                JSONArray glives = ret.optJSONArray("best_glive");
                // bestGlives is created before the shape check, so it is never null after parse,
                // and an empty array leaves it empty.
                homeData.bestGlives = new ArrayList<>();
                if (glives == null) {
                    // When best_glive is not an array it is read as one object, and exactly one
                    // LiveInfo is added from it if it is an object; otherwise none is added.
                    JSONObject obj = ret.optJSONObject("best_glive");
                    if (obj != null) {
                        homeData.bestGlives.add(new LiveInfo(obj));
                    }
                } else if (glives.length() > 0) {
                    for (int i = 0; i < glives.length(); i++) {
                        JSONObject jsonObj = glives.optJSONObject(i);
                        homeData.bestGlives.add(new LiveInfo(jsonObj));
                    }
                }
            }

            {
                JSONObject obj = ret.optJSONObject("module_info_status");
                if (obj != null) {
                    // The flag turns on only for the exact string y. A missing module_info_status
                    // or any other value leaves it false.
                    homeData.yicuotijiEnabled = "y".equals(obj.optString("yicuotiji"));
                }
            }

            JSONObject obj = ret.optJSONObject("continue_do");
            // Without continue_do, both continuePdId and continueType stay 0.
            if (obj != null) {
                homeData.continuePdId = obj.optInt("pdid");
                homeData.continueType = obj.optInt("type");
            }

            JSONArray homes = ret.optJSONArray("live_one");

            // Non-object entries are skipped. Type 1 entries are dropped unless the array has
            // exactly one element; in that case a blank link with the default type 0 is added.
            // Type 2 also reads isurl and url, type 3 reads course_id, and every kept entry gets
            // its type and pic. Example: [{type:1},{type:3,course_id:5,pic:a}] yields one item of
            // type 3 with course 5.
            if ((homes != null) && (homes.length() > 0)) {
                int len = homes.length();
                JSONObject jsonObj;
                for (int i = 0; i < len; i++) {
                    jsonObj = homes.optJSONObject(i);

                    if (jsonObj == null) {
                        continue;
                    }

                    HomeLink homeLink = new HomeLink();
                    // type defaults to 0 when missing, which takes the generic branch that keeps
                    // only type and pic.
                    int temp = jsonObj.optInt("type");
                    if (temp == 1) {
                        // len counts all elements, not the kept ones, so two type 1 entries add
                        // nothing and items stays null.
                        if (len == 1) {
                            homeLink.setPicUrl("");
                            homeData.addItem(homeLink);
                        }
                        continue;
                    }
                    if (temp == 2) {
                        homeLink.setIsUrl(jsonObj.optInt("isurl") == 1);
                        homeLink.setUrl(jsonObj.optString("url"));
                    } else if (temp == 3) {
                        homeLink.setCourseId(jsonObj.optInt("course_id"));
                    }
                    homeLink.setType(temp);
                    homeLink.setPicUrl(jsonObj.optString("pic"));
                    homeData.addItem(homeLink);
                }
            } else {
                // A missing or empty live_one still yields one blank link, so callers see a single
                // placeholder item.
                HomeLink homeLink = new HomeLink();
                homeLink.setPicUrl("");
                homeData.addItem(homeLink);
            }
            JSONObject importMsg = ret.optJSONObject("import_mess");
            if (importMsg != null) {
                String importUrl = importMsg.optString("url");
                // url不为空时才解析重要信息
                if (!CommonUtils.isNullOrEmpty(importUrl)) {
                    // When import_mess is absent or its url is empty, importMessage stays null, so
                    // callers of getImportMessage must check for null.
                    homeData.importMessage = new HomeLink();
                    homeData.importMessage.setType(importMsg.optInt("type"));
                    homeData.importMessage.setTitle(importMsg.optString("title"));
                    homeData.importMessage.setUrl(importUrl);
                    homeData.importMessage.setSysId(importMsg.optInt("sys_id"));
                }
            }
            return homeData;
        } catch (JSONException e) {
        }
        // Reached only when the JSON text fails to parse; any partly built HomeData is discarded.
        return null;
    }

    /**
     * Link entry shared by banners, items and the important message. Each parse branch sets only
     * the fields its source provides and leaves the rest at Java defaults.
     */
    public static class HomeLink {
        private int id;
        private String title;
        private String picUrl;
        private int type;
        private String url;
        private int sysId;
        private boolean isUrl;

        private int courseId;

        public int getId() {
            return id;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public void setIsUrl(boolean isUrl) {
            this.isUrl = isUrl;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setCourseId(int courseId) {
            this.courseId = courseId;
        }

        public String getUrl() {
            return url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSysId(int sysId) {
            this.sysId = sysId;
        }

        public boolean isUrl() {
            return isUrl;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public int getSysId() {
            return sysId;
        }
    }

    public int getAccuracy() {
        return accuracy;
    }


    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setStudyTime(long studyTime) {
        this.studyTime = studyTime;
    }

    /**
     * Creates the item list on first use, so getItems returns null until at least one item has
     * been added.
     */
    public void addItem(HomeLink item) {
        if (items == null) {
            items = new ArrayList<HomeLink>();
        }
        items.add(item);
    }

    public void setIsSign(boolean isSign) {
        this.isSign = isSign;
    }

    public long getStudyTime() {
        return studyTime;
    }

    public void setCountdownData(int countdownData) {
        this.countdownData = countdownData;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }

    public void setPushLiveSet(boolean pushLiveSet) {
        this.pushLiveSet = pushLiveSet;
    }

    public int getCountdownData() {
        return countdownData;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setItemNum(int itemNum) {
        this.itemNum = itemNum;
    }

    public void setSignNum(int signNum) {
        this.signNum = signNum;
    }

    public int getItemNum() {
        return itemNum;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setYhqNum(int yhqNum) {
        this.yhqNum = yhqNum;
    }

    public String getHeadline() {
        return headline;
    }

    public void setBdPic(String bdPic) {
        this.bdPic = bdPic;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSystemMessageNum(int systemMessageNum) {
        this.systemMessageNum = systemMessageNum;
    }

    public int getSystemMessageNum() {
        return systemMessageNum;
    }

    public boolean isPushLiveSet() {
        return pushLiveSet;
    }

    @Override
    public String toString() {
        return "";
    }
    /**
     * Filled only through addItem; see the live_one step in parse for when it stays null.
     */
    private List<HomeLink> items;
    private HomeLink importMessage;
    private ArrayList<HomeLink> banners;
    private List<LiveInfo> bestGlives;

    public List<HomeLink> getItems() {
        return items;
    }

    public HomeLink getImportMessage() {
        return importMessage;
    }

    public List<LiveInfo> getBestGlives() {
        return bestGlives;
    }
}
