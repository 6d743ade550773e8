/*
 * Builds the web page URLs the app opens by appending a fixed path to AppConfig's baseUrl, which
 * is read again on every call, so a config change affects the next URL built. It also holds a few
 * static fields as process-wide values that any caller may read or write. Two getters return
 * format templates rather than finished URLs. One getter returns a fixed address that does not
 * depend on the config.
 */
package app.util;

public abstract class ApiUrls {

    /**
     * Static, unsynchronized shared values that start as null; nothing in this class assigns them.
     */
    public static String rewardAssistantName;
    
    public static String rewardAssistantAvatar;
    
    public static String rewardAssistantId;
    
    /**
     * Starts false on every process start; nothing here changes it.
     */
    public static boolean privacyChecked = false;
    
    public static String getAgentSquareUrl() {
        // No separator is inserted, so any slash between the host and the path must already end
        // baseUrl.
        return AppConfig.getConfig().baseUrl + "agentsquare";
    }
    
    public static String getAiTeacherUrl() {
        return AppConfig.getConfig().baseUrl + "aiTeacher";
    }
    
    public static String getDetailUrl() {
        return AppConfig.getConfig().baseUrl + "detail";
    }
    
    /**
     * Maps an error code to a help page: -201 gives the take-photo demo page, and every other
     * code, -202 included, gives the incorrect-upload page.
     */
    public static String getErrorUrl(int errCode) {
        final StringBuilder sb = new StringBuilder();
        if (errCode == -201) {
            sb.append(getTakePhotoDemoUrl());
        } else if (errCode == -202) {
            sb.append(getIncorrectUploadUrl());
        } else {
            sb.append(getIncorrectUploadUrl());
        }
        return sb.toString();
    }
    
    public static String getFeedbackUrl() {
        return AppConfig.getConfig().baseUrl + "feedback";
    }

    public static String getFestivitiesScheduleUrl() {
        return AppConfig.getConfig().baseUrl + "FestivitiesSchedule?lang=zh";
    }
    
    public static String getForumPostsUrl() {
        // Template with one %s between forum and posts; callers must pass it through String.format
        // before use.
        return AppConfig.getConfig().baseUrl + "forum/%s/posts";
    }
    
    public static String getGDetailUrl() {
        return AppConfig.getConfig().baseUrl + "gdetail";
    }
    
    public static String getGlmsPlaygroundUrl() {
        return AppConfig.getConfig().baseUrl + "glmsPlayground";
    }
    
    public static String getIncorrectUploadUrl() {
        return AppConfig.getConfig().baseUrl + "incorrectUpload";
    }
    
    public static String getLicenseInfoUrl() {
        return AppConfig.getConfig().baseUrl + "licenseInformation";
    }
    
    public static String getMemoryIntroUrl() {
        return AppConfig.getConfig().baseUrl + "memoryIntroduction";
    }
    
    public static String getMyAgentsUrl() {
        return AppConfig.getConfig().baseUrl + "agents/mine";
    }
    
    public static String getPayGoodsUrl() {
        return AppConfig.getConfig().baseUrl + "pay/goods";
    }
    
    public static String getPayOrderUrl() {
        return AppConfig.getConfig().baseUrl + "pay/order";
    }
    
    public static String getPayQuestionUrl() {
        return AppConfig.getConfig().baseUrl + "pay/question";
    }
    
    public static String getPersonalAgreementsUrl() {
        return AppConfig.getConfig().baseUrl + "agreements/newPersonalList";
    }
    
    public static String getReportUrl() {
        return AppConfig.getConfig().baseUrl + "report";
    }
    
    public static String getTakePhotoDemoUrl() {
        return AppConfig.getConfig().baseUrl + "takePhotoDemo";
    }
    
    public static String getVideoDetailUrl() {
        // Template: %s takes a path segment and %d an integer, e.g. format(url, "abc", 2) ends in
        // video/detail/abc?type=2.
        return AppConfig.getConfig().baseUrl + "video/detail/%s?type=%d";
    }
    
    public static String getVideoUrl() {
        return AppConfig.getConfig().baseUrl + "video";
    }
    
    public static String getWelfareCenterUrl() {
        return AppConfig.getConfig().baseUrl + "activities/walfareCenter";
    }
    
    public static String getZhiqiPointsUrl() {
        return AppConfig.getConfig().baseUrl + "activities/zhiqiPoints";
    }
    
    public static String getZhiqiSdkListUrl() {
        // Ignores baseUrl, so it returns the same address in every configuration.
        return "https://app.example/legal/zhiqiSdkList";
    }
}
