package app.assistant;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.AgentSharePanelType;
import com.torrator.qingyan.bean.share.AgentSharePanelConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the agent share and manage panel for each panel status (AgentSharePanelType):
 * links are shared as links, images and cards as images, and the user's own agents also get the
 * management entries. The keys are the ones AgentManagerDialogFragment.dispatchShareKey handles.
 */
public final class PanelConfigRepository {
    public static final PanelConfigRepository INSTANCE = new PanelConfigRepository();

    private PanelConfigRepository() {
    }

    public List<AgentSharePanelConfig> getPanelConfigs(String status) {
        List<AgentSharePanelConfig> configs = new ArrayList<>();
        if (status == null) {
            return configs;
        }
        switch (status) {
            case AgentSharePanelType.AGENT_AUDIT:
            case AgentSharePanelType.AGENT_AUDIT_FAIL:
                add(configs, "edit", "delete");
                break;
            case AgentSharePanelType.AGENT_PUBLIC:
            case AgentSharePanelType.AGENT_DETAIL_SHARE:
            case AgentSharePanelType.QINGYING_AGENT_DETAIL_SHARE:
                add(configs, "chat", "WXOnline", "weibo", "card", "copyLink", "addHome");
                break;
            case AgentSharePanelType.AGENT_MY_PUBLIC_NO_ADD_HOME_PAGE:
                add(configs, "chat", "WXOnline", "weibo", "card", "copyLink", "addToHomePage", "addHome", "edit", "delete");
                break;
            case AgentSharePanelType.AGENT_MY_PUBLIC_HAD_ADD_HOME_PAGE:
                add(configs, "chat", "WXOnline", "weibo", "card", "copyLink", "deleteFromHomePage", "addHome", "edit", "delete");
                break;
            case AgentSharePanelType.AGENT_MY_NO_PUBLIC_NO_ADD_HOME_PAGE:
                add(configs, "addToHomePage", "addHome", "edit", "delete");
                break;
            case AgentSharePanelType.AGENT_MY_NO_PUBLIC_HAD_ADD_HOME_PAGE:
                add(configs, "deleteFromHomePage", "addHome", "edit", "delete");
                break;
            case AgentSharePanelType.AGENT_BUSINESS_CARD:
            case AgentSharePanelType.AGENT_CONTENT_IMAGE_CARD:
            case AgentSharePanelType.ONLINE_ALBUM_SHARE_PANEL:
            case AgentSharePanelType.BIG_IMAGE_SHARE:
            case AgentSharePanelType.CHAT_SCREENSHOT_SHARE:
                add(configs, "chat_image", "WXOnline_image", "xhs", "weibo", "saveImage");
                break;
            default:
                // Videos, web pages, PPTs, activity pages and personal pages are shared as links.
                add(configs, "chat", "WXOnline", "weibo", "copyLink");
                break;
        }
        return configs;
    }

    private static void add(List<AgentSharePanelConfig> configs, String... keys) {
        for (String key : keys) {
            configs.add(new AgentSharePanelConfig(key, title(key), icon(key)));
        }
    }

    private static String title(String key) {
        switch (key) {
            case "chat":
            case "chat_image":
                return "微信好友";
            case "WXOnline":
            case "WXOnline_image":
                return "朋友圈";
            case "xhs":
                return "小红书";
            case "weibo":
                return "微博";
            case "card":
                return "生成名片";
            case "copyLink":
                return "复制链接";
            case "addHome":
                return "添加到桌面";
            case "addToHomePage":
                return "添加到主页";
            case "deleteFromHomePage":
                return "从主页移除";
            case "edit":
                return "编辑";
            case "delete":
                return "删除";
            case "saveImage":
                return "保存图片";
            default:
                return key;
        }
    }

    private static int icon(String key) {
        switch (key) {
            case "chat":
            case "chat_image":
                return R.drawable.icon_chat_share;
            case "WXOnline":
            case "WXOnline_image":
                return R.drawable.icon_agent_share;
            case "xhs":
                return R.drawable.icon_big_image_share;
            case "weibo":
                return R.drawable.icon_intelligent_agent_share;
            case "card":
                return R.drawable.share_icon;
            case "copyLink":
                return R.drawable.ic_copy;
            case "addHome":
            case "addToHomePage":
                return R.drawable.icon_add_agent_to_homepage;
            case "edit":
                return R.drawable.ic_rtc_edit;
            case "delete":
            case "deleteFromHomePage":
                return R.drawable.icon_agent_delete;
            case "saveImage":
                return R.drawable.ic_video_history_download;
            default:
                return R.drawable.icon_more_share;
        }
    }
}
