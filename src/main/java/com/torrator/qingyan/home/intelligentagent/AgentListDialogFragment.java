/*
 * Shows a bottom-sheet dialog that lists assistants and filters them by a typed keyword.
 * onCreateDialog builds the dialog once per view lifecycle and calls initView, which wires the
 * close, clear and search controls and starts a search with an empty keyword. Every text change or
 * search-key press calls searchAgents, which asks OnlineAgentListDataSource for results and either
 * hands them to AgentListAdapter or shows the empty layout. searchSeq numbers the requests so that
 * only the latest reply changes the screen. While the search box has focus, the host activity's
 * soft input mode is changed, and onDismiss puts back the saved value.
 */
package com.torrator.qingyan.home.intelligentagent;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.agent.AgentListData;
import com.torrator.qingyan.bean.agent.Assistant;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.OnlineAgentListDataSource;

import java.util.List;

import app.home.ScreenUtils;
import app.util.CollectionUtils;
import logging.Logger2;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

public class AgentListDialogFragment extends DialogFragment {
    public boolean initialized = false;
    /**
     * Cached dialog. Non-null means the views below were already built by onCreateDialog.
     */
    public Dialog dialog;
    public View rootView;
    public ImageView closeButton;
    public EditText searchEdit;
    public ImageView deleteButton;
    public RecyclerView recyclerView;
    public LinearLayout emptyLayout;
    public ImageView emptyImage;
    public TextView emptyText;
    public AgentListAdapter adapter;
    /**
     * The host activity's soft input mode from before the search box first gained focus; null when
     * nothing is waiting to be restored.
     */
    private Integer savedSoftInputMode;
    /**
     * Incremented by every search. Each callback compares the value it captured against this field
     * to drop stale replies.
     */
    private int searchSeq;

    public final void initView(View view) {
        closeButton = view.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        deleteButton = view.findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged, which hides this button and reloads
                // the unfiltered list.
                searchEdit.setText("");
            }
        });
        searchEdit = view.findViewById(R.id.et_search);
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Changes the host activity's window, not the dialog's window.
                    Window window = getActivity().getWindow();
                    if (window != null) {
                        WindowManager.LayoutParams attrs = window.getAttributes();
                        if (attrs != null) {
                            // Only the first focus saves the mode, so later focus changes don't
                            // overwrite the original with the value set here.
                            if (savedSoftInputMode == null) {
                                savedSoftInputMode = attrs.softInputMode;
                            }
                            // ADJUST_NOTHING keeps the activity from resizing or panning behind
                            // the dialog while the keyboard is shown.
                            attrs.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
                            window.setAttributes(attrs);
                        }
                    }
                    ViewCompat.getWindowInsetsController(searchEdit).show(WindowInsetsCompat.Type.ime());
                } else {
                    ViewCompat.getWindowInsetsController(searchEdit).hide(WindowInsetsCompat.Type.ime());
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger2.info("AgentListDialogFragment  onEditorAction called. actionId:" + actionId);
                // On the search key, the box drops focus, the keyboard is hidden and the current
                // text is searched. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Logger2.info("AgentListDialogFragment  onEditorAction called. actionId:");
                    searchEdit.clearFocus();
                    ViewCompat.getWindowInsetsController(searchEdit).hide(WindowInsetsCompat.Type.ime());
                    // afterTextChanged has already searched this text. The sequence number ensures
                    // only the newer of the two requests is shown.
                    searchAgents(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger2.info("AgentListDialogFragment afterTextChanged, s:" + s);
                String text = s.toString();
                boolean empty = TextUtils.isEmpty(text);
                deleteButton.setVisibility(empty ? View.GONE : View.VISIBLE);
                // Searches on every edit, so each keystroke sends a request; searchSeq keeps only
                // the last one's result.
                searchAgents(text);
            }
        });
        recyclerView = view.findViewById(R.id.rv_agent_list);
        emptyLayout = view.findViewById(R.id.ll_agent_list_empty);
        // Hidden until a search fails or returns nothing.
        emptyLayout.setVisibility(View.GONE);
        emptyImage = view.findViewById(R.id.iv_agent_list_empty);
        emptyText = view.findViewById(R.id.tv_agent_list_empty);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new AgentListAdapter();
        adapter.setOnItemClickListener(new AgentListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Assistant assistant) {
                dismiss();
                if (assistant == null) {
                    return;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // With no item animator, diff updates swap rows without animation.
        recyclerView.setItemAnimator(null);
        // Touching the list drops the search focus and hides the keyboard
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEdit.clearFocus();
                ViewCompat.getWindowInsetsController(searchEdit).hide(WindowInsetsCompat.Type.ime());
                // Returning false lets the RecyclerView still handle the touch, so scrolling and
                // row clicks keep working.
                return false;
            }
        });
        // The empty keyword loads the initial list as soon as the views exist.
        searchAgents("");
    }

    public void searchAgents(String queryKeyword) {
        // Example: the initial empty search gets 1, then typing "a" and "ab" sends 2 and 3. A late
        // reply to 2 finds searchSeq at 3 and returns.
        final int seq = ++searchSeq;
        OnlineAgentListDataSource.INSTANCE.getRemoteAgentListData(queryKeyword, 40, new AMRetrofitCallback<AgentListData>() {
            @Override
            public void failed(int code, String msg) {
                // A failure of the latest search shows the empty layout. The adapter keeps its
                // previous rows.
                if (seq != searchSeq) {
                    return;
                }
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void success(AgentListData t) {
                // A null body or a response to an older search changes nothing on screen
                if (t == null || seq != searchSeq) {
                    return;
                }
                List<Assistant> list = t.getList();
                boolean isEmpty = CollectionUtils.isEmpty(list);
                // An empty result hides the list without clearing the adapter. The next non-empty
                // result replaces the rows through updateList.
                if (isEmpty) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    adapter.updateList(list);
                }
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without a host activity the dialog is dismissed; super still runs afterwards.
        if (getActivity() == null) {
            dismiss();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // The fragment instance is kept across activity recreation. onDestroyView drops the cached
        // dialog, so the new activity gets a new one
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Restores the activity's mode only if search focus changed it, then clears the saved
        // value so the next focus saves a fresh one.
        if (savedSoftInputMode != null && getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().setSoftInputMode(savedSoftInputMode);
            savedSoftInputMode = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dialog = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Views and listeners are built once per view lifecycle. Later calls return the same Dialog
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.BottomDialog);
            // Fullscreen and ADJUST_NOTHING on the dialog's own window keep the keyboard from
            // resizing the sheet.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            // Must come before setContentView below, because the framework rejects feature
            // requests once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View contentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_agent_list_dialog, null);
            ImageView closeBtn = contentView.findViewById(R.id.iv_close);
            closeBtn.setOnClickListener((v) -> {
                getDialog().dismiss();
            });

            dialog.setContentView(contentView);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.animate_dialog);

            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ScreenUtils.getScreenWidth(getActivity());
            // Height is 88% of the screen height, anchored to the bottom; on a 2000px screen that
            // is 1760px.
            params.height = (int) (ScreenUtils.getScreenHeight(getActivity()) * 0.88f);
            params.alpha = 1f;
            // Dims the activity behind to half.
            params.dimAmount = 0.5f;
            window.setAttributes(params);
            int screenHeight = ScreenUtils.getScreenHeight(getActivity());
            int dimenPixelSize = getContext().getResources().getDimensionPixelSize(R.dimen.dp_335);
            rootView = contentView;
            // Builds every view and listener and starts the first search. It runs once per cached
            // dialog.
            initView(contentView);
        }

        // Applied on every call, including when the cached dialog is returned, so the navigation
        // bar is hidden again each time.
        dialog.getWindow().getDecorView().setSystemUiVisibility(View
                .SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        return dialog;
    }

    public interface OnDismissListener {

    }

    public void setOnDismissListener(OnDismissListener listener) {

    }

    public interface OnAgentSelectedListener {

    }

    public void setOnAgentSelectedListener(OnAgentSelectedListener listener) {

    }
}
