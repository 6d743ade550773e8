package app.router;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torrator.qingyan.R;
import com.torrator.qingyan.home.HomeFragment;
import com.torrator.qingyan.home.intelligentagent.AIUIntelligentAgentFragment;
import com.torrator.qingyan.home.intelligentagent.ChatGLMIntelligentAgentFragment;
import com.torrator.qingyan.home.intelligentagent.FavoriteIntelligentAgentFragment;
import com.torrator.qingyan.home.intelligentagent.HaiPaiChatGLMIntelligentAgentFragment;
import com.torrator.qingyan.home.intelligentagent.NewsIntelligentAgentFragment;
import com.torrator.qingyan.home.intelligentagent.QingYingIntelligentAgentFragment;
import com.torrator.qingyan.llj.LLJChatGLMIntelligentAgentFragment;

import org.json.JSONObject;

import java.util.Iterator;

import logging.Logger2;

/**
 * Opens the agent page an action names ("bot_details_xiaozhi", "bot_details_news", ...) in the
 * chat pager's content frame, replacing the page shown there.
 */
public final class AgentRouter {
    private static final String TAG = "AgentRouter";
    private final String action;

    private AgentRouter(String action) {
        this.action = action;
    }

    public static AgentRouter of(String action) {
        return new AgentRouter(action);
    }

    private HomeFragment newFragment() {
        if (action == null) {
            return new ChatGLMIntelligentAgentFragment();
        }
        switch (action) {
            case "bot_details_news":
                return new NewsIntelligentAgentFragment();
            case "bot_details_aiu":
                return new AIUIntelligentAgentFragment();
            case "bot_details_qingying":
                return new QingYingIntelligentAgentFragment();
            case "bot_details_collect_list":
                return new FavoriteIntelligentAgentFragment();
            case "bot_details_hai_pai":
                return new HaiPaiChatGLMIntelligentAgentFragment();
            case "bot_details_llj":
                return new LLJChatGLMIntelligentAgentFragment();
            default:
                return new ChatGLMIntelligentAgentFragment();
        }
    }

    /**
     * The page gets the string values of the extras JSON as arguments, "model_bot_from" = the
     * params' from, and "model_id" = its assistant_id when the JSON has one.
     */
    public HomeFragment open(FragmentManager fm, String tag, NavigationParams params) {
        HomeFragment fragment = newFragment();
        Bundle args = new Bundle();
        if (params != null) {
            args.putString("model_bot_from", params.getFrom());
            if (!TextUtils.isEmpty(params.getExtras())) {
                try {
                    JSONObject json = new JSONObject(params.getExtras());
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = json.opt(key);
                        if (value instanceof String) {
                            args.putString(key, (String) value);
                        }
                    }
                    if (json.has("assistant_id")) {
                        args.putString("model_id", json.optString("assistant_id"));
                    }
                } catch (Exception e) {
                    Logger2.warn(TAG, "extras are not JSON: " + params.getExtras());
                }
            }
        }
        fragment.setArguments(args);
        if (params != null && isJson(params.getExtras())) {
            String from = params.getFrom();
            String data = params.getExtras();
            boolean[] entered = {false};
            // The page takes its entry data once its web page's bridge is ready (a reload reports
            // ready again; the entry runs once).
            fragment.setOnJsBridgeReadyListener((ready, load) -> {
                if (ready && !entered[0] && fragment.getView() != null) {
                    entered[0] = true;
                    enter(fragment, from, data);
                }
            });
        }
        Fragment old = fm.findFragmentByTag(tag);
        if (old != null) {
            fm.beginTransaction().remove(old).commitNowAllowingStateLoss();
        }
        fm.beginTransaction().replace(R.id.fl_content_cp, fragment, tag).commitNowAllowingStateLoss();
        return fragment;
    }

    /** The page's entry hook for where the user came from. */
    private static void enter(HomeFragment page, String from, String data) {
        switch (from == null ? "" : from) {
            case "router_from_index_page_global_history_to_bot_details":
                page.onHandleGlobalHistoryEntry(data);
                break;
            case "router_from_index_page_text_to_text_entry_click":
                page.onTextToTextEntry(data);
                break;
            case "router_from_index_page_text_to_image_entry_click":
                page.onPresetEntry(data);
                break;
            case "router_from_collect_list_details_card_click":
            case "router_from_index_page_collect_tab_entry_click":
                page.onHandlePageLoaded(data);
                break;
            default:
                page.onPageDataReceived(data);
        }
    }

    private static boolean isJson(String extras) {
        try {
            new JSONObject(extras);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
