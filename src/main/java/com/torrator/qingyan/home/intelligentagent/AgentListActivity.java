/*
 * A full-screen picker that searches agents online and returns the chosen one to the caller. Each
 * text change and the keyboard search action call searchAgents. Its sequence counter makes only
 * the most recent request update the list, so responses that arrive late cannot overwrite newer
 * ones. Results either fill the adapter or show the empty layout. Picking an item logs analytics
 * and returns the agent under key_action_agent with RESULT_OK, while back and close return
 * RESULT_OK with no data. parseArguments must run before the page-view event and initView, because
 * both read pageSource and isSwitchAgent.
 */
package com.torrator.qingyan.home.intelligentagent;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.agent.AgentListData;
import com.torrator.qingyan.bean.agent.Assistant;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.OnlineAgentListDataSource;

import app.util.Analytics;
import app.util.AppContext;
import app.util.CollectionUtils;
import app.util.WindowUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.home.ScreenUtils;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import logging.Logger2;

public class AgentListActivity extends BaseActivity {

    public EditText searchInput;
    public AgentListAdapter adapter;
    public boolean isSearching = false;
    public ImageView clearButton;
    public RecyclerView listView;
    public LinearLayout emptyLayout;
    public ImageView emptyImage;
    public TextView emptyText;
    public ImageView closeButton;
    public String pageSource = "index_glm4";
    public boolean isSwitchAgent = false;
    public View shareLayout;
    /**
     * Incremented for each request. A callback acts only if the value it captured still equals
     * this field.
     */
    private int searchSeq = 0;


    public void searchAgents(String keyword) {
        // A keyword longer than 20 characters does nothing. The current list stays on screen, and
        // because the counter is not bumped, an earlier request still in flight can still update
        // it.
        if (keyword.length() > 20) {
            return;
        }

        // Example: typing "a" then "ab" sends requests 1 and 2. If response 1 arrives after
        // response 2, its seq 1 no longer equals searchSeq 2, so it is ignored.
        final int seq = ++searchSeq;
        OnlineAgentListDataSource.INSTANCE.getRemoteAgentListData(keyword, 40, new AMRetrofitCallback() {
            @Override
            public void success(Object data) {
                if (seq != searchSeq) {
                    return;
                }
                handleAgentList((AgentListData) data);
            }

            @Override
            public void failed(int errCode, String errInfo) {
                // A failure of the latest request hides the list and shows the empty layout.
                if (seq != searchSeq) {
                    return;
                }
                listView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }

            public void handleAgentList(AgentListData data) {
                // A null payload leaves the screen unchanged.
                if (data == null) {
                    return;
                }
                List<Assistant> list = data.getList();
                // For an empty result the list is hidden rather than cleared, and the empty search
                // is logged with the keyword prefixed by "@".
                if (CollectionUtils.isEmpty(list)) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    Map<String, String> map = new HashMap<>();
                    map.put("ct", "at_list_empty");
                    map.put("ctvl", "@" + keyword);
                    map.put("pds", pageSource);
                    Analytics.getInstance().trackClickWithParams("chat", map);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    adapter.updateList(list);
                }


            }
        });

    }

    @Override
    public void finish() {
        super.finish();
        // Applied after finish so the picker slides down when it closes.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The status bar is made transparent before super.onCreate and setContentView run.
        WindowUtils.setTransparentStatusBar(getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_list);
        parseArguments();
        Map<String, String> map = new HashMap<>();
        map.put("ct", isSwitchAgent ? "at_switch_list_pop" : "at_list_pop");
        map.put("pds", pageSource);
        Analytics.getInstance().trackPageView("chat", map);
        initView();
        // Back returns RESULT_OK without an intent, the same as the close button. A pick differs
        // from a dismissal only by the key_action_agent extra.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) { // true 表示启用此回调
            @Override
            public void handleOnBackPressed() {
                // 在这里处理返回键事件
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    public final void initView() {
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("ct", isSwitchAgent ? "at_switch_list_close" : "at_list_close");
                map.put("pds", pageSource);
                Analytics.getInstance().trackClickWithParams("chat", map);
                setResult(RESULT_OK);
                finish();
            }
        });

        clearButton = findViewById(R.id.iv_delete);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text triggers afterTextChanged, which hides this button and
                // searches with an empty keyword.
                searchInput.setText("");
            }
        });

        searchInput = findViewById(R.id.et_search);
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The keyboard follows focus: it is shown when the field gains focus and
                    // hidden when it loses it.
                    ViewCompat.getWindowInsetsController(searchInput).show(WindowInsetsCompat.Type.ime());
                } else {
                    ViewCompat.getWindowInsetsController(searchInput).hide(WindowInsetsCompat.Type.ime());
                }
            }
        });
        // Returning true consumes the search action. Any other action is left to the default
        // handling.
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            Logger2.debug("AgentListActivity onEditorAction called. actionId:" + actionId);
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Logger2.debug("AgentListActivity onEditorAction called. actionId:");
                searchInput.clearFocus();
                ViewCompat.getWindowInsetsController(searchInput).hide(WindowInsetsCompat.Type.ime());
                searchAgents(searchInput.getText().toString());
                return true;
            }
            return false;
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger2.debug("AgentListActivityafterTextChanged, s:" + s);
                String keyword = s.toString();
                clearButton.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
                // Every edit sends a request with no delay between them. The sequence check in
                // searchAgents keeps only the latest response.
                searchAgents(keyword);
            }
        });

        listView = (RecyclerView) findViewById(R.id.rv_agent_list);

        emptyLayout = findViewById(R.id.ll_agent_list_empty);
        emptyLayout.setVisibility(View.GONE);
        emptyImage = findViewById(R.id.iv_agent_list_empty);
        emptyText = findViewById(R.id.tv_agent_list_empty);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);

        // Adds 40 dp of space after the last item only.
        int bottomSpacing = ScreenUtils.dp2px(AppContext.getInstance().getContext(), 40.0f);
        // 创建一个ItemDecoration来添加空白间距
        SpacingDecoration spacingDecoration = new SpacingDecoration(bottomSpacing);
        listView.addItemDecoration(spacingDecoration);

        adapter = new AgentListAdapter();
        adapter.setOnItemClickListener(new AgentListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Assistant data) {
                if (data == null) {
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("ct", isSwitchAgent ? "at_switch_list_click" : "at_list_click");
                map.put("ctvl", data.getAssistant_id());
                map.put("pds", pageSource);
                map.put("extra", data.getView_type());
                Analytics.getInstance().trackClickWithParams("chat", map);
                Intent intent = new Intent();
                intent.putExtra("key_action_agent", data);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        listView.setAdapter(adapter);
        // With no item animator, updateList changes appear immediately, with no change animation.
        listView.setItemAnimator(null);
        // Touching the list clears focus and hides the keyboard. Returning false lets scrolling
        // and item clicks continue as normal.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchInput.clearFocus();
                ViewCompat.getWindowInsetsController(searchInput).hide(WindowInsetsCompat.Type.ime());
                return false;
            }
        });

        int screenHeight = ScreenUtils.getScreenHeight(this);
        shareLayout = findViewById(R.id.layout_intelligent_agent_share);
        ViewGroup.LayoutParams layoutParams = shareLayout.getLayoutParams();
        // Sizes the sheet to 88 percent of the screen height.
        layoutParams.height = (int) (screenHeight * 0.88f);
        shareLayout.setLayoutParams(layoutParams);

        shareLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchInput.clearFocus();
                ViewCompat.getWindowInsetsController(searchInput).hide(WindowInsetsCompat.Type.ime());
                return false;
            }
        });
        // Requests the list with an empty keyword before the user types anything.
        searchAgents("");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void parseArguments() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Replaces the "index_glm4" default even when the extra is absent; in that case pageSource
        // becomes null.
        pageSource = intent.getStringExtra("key_pds");
        isSwitchAgent = intent.getBooleanExtra("key_is_at_agent_switch", false);
    }

    // 定义一个ItemDecoration来添加间距
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        public int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // 仅在最后一项添加底部间距
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = spacing;
            } else {
                outRect.bottom = 0;
            }
        }
    }

}
