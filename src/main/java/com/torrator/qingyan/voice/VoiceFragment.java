/*
 * Hosts the voice-input overlay: it inflates a layout and wires a VoiceInputView, an edit panel
 * and a keyboard-height layout to a fragment-scoped VoiceViewModel. While resumed, it reacts to
 * VoiceEvent messages from the EventBus. Recognition results come from the view model's LiveData
 * and go into the VoiceInputView, or into the EditText in edit mode. The shared flags editMode,
 * keyboardInput and keyboardShown decide whether the voice panel, the send button or the keyboard
 * is visible. enterEditMode and exitEditMode switch modes, and updateInputType brings the views in
 * line with keyboardInput.
 */
package com.torrator.qingyan.voice;

import android.Manifest;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.R;

import app.util.Analytics;
import app.util.AppContext;
import app.util.AppUtils;
import app.util.ToastUtils;
import app.util.WindowUtils;

import app.home.StringUtils;

import app.events.VoiceEvent;
import app.events.VoiceViewModel;

import logging.Logger2;

import pub.devrel.easypermissions.EasyPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceFragment extends Fragment {
    public VoiceViewModel                    viewModel;
    public VoiceInputView                    voiceInputView;
    public KeyboardLayout keyboardLayout;
    public LinearLayout                      editView;
    public EditText                          editText;      // 编辑模式时的编辑器
    public String                            initialText;   // 初始化时传入的文本
    /**
     * True between enterEditMode and exitEditMode; while it is false, keyboard height changes are
     * ignored and recognition results go to voiceInputView instead of the editor.
     */
    public boolean editMode = false;
    public boolean keyboardInput = false;       // 如果有处于编辑模式，是否是键盘输入模式
    /**
     * Mirrors the last keyboard state reported by keyboardLayout (-3 sets it, -2 clears it); while
     * it is true, updateInputType keeps the voice panel hidden.
     */
    public boolean keyboardShown = false;
    /**
     * Latches to true the first time setViewHeight gets a height that differs from the layout's
     * current height; from then on every call applies its height.
     */
    public boolean heightSet = false;
    public ImageView                         inputTypeIcon; // 输入类型图标（切换语音和文本）；
    public LinearLayout                      inputTypeLayout; // 输入类型切换布局
    public View rootView;
    public View editPaddingView;
    public LinearLayout sendLayout;
    /**
     * Set when edit mode is entered from a voice event and cleared by the next text change, so
     * only that first change is recorded as keyboard input.
     */
    public boolean fromVoiceEdit = false;
    /**
     * Time in milliseconds of the last length-limit toast; used to show it at most once per 2000
     * ms.
     */
    public long lastToastTime;
    public boolean forceLight = false;
    public String logTag = "VoiceFragment ";

    /**
     * The text is stored under "param1"; onCreate reads it back into initialText, which is later
     * sent as data with the send analytics event.
     */
    public static VoiceFragment newInstance(String initialText) {
        VoiceFragment fragment = new VoiceFragment();
        Bundle args = new Bundle();
        args.putString("param1", initialText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also stores forceLight, which onCreateView uses to apply the light theme to voiceInputView.
     */
    public static VoiceFragment newInstanceWithForceLight(String initialText, boolean forceLight) {
        VoiceFragment fragment = new VoiceFragment();
        Bundle args = new Bundle();
        args.putString("param1", initialText);
        args.putBoolean("forceLight", forceLight);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requesting focus can fire the focus listener, which sets keyboardInput and calls
     * updateInputType, and that already posts a keyboard toggle; comparing the flag before and
     * after makes sure the keyboard is toggled here only when that path did not run.
     */
    private void focusEditText() {
        editText.setFocusable(true);
        boolean wasKeyboardInput = keyboardInput;
        editText.requestFocus();
        editText.findFocus();
        if (wasKeyboardInput == keyboardInput) {
            WindowUtils.toggleKeyboard(getActivity());
        }
    }

    /**
     * Returns early when called before onCreateView has created rootView. Otherwise it restores
     * the dark background and white navigation bar and hides the keyboard, then shows the voice
     * panel again and resets the view model's selection to -1.
     */
    public void exitEditMode() {
        if (rootView == null) return;
        rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.voice_fragement_dark_bg));
        // The text is read before setText("") below, so voiceInputView.setEditMode gets what the
        // user had in the editor.
        String oldText = editText.getText().toString();
        WindowUtils.hideKeyboard(rootView.getContext(), getActivity());
        WindowUtils.setNavigationBarColor(getActivity(), Color.parseColor("#FFFFFF"));
        editMode = false;
        voiceInputView.setEditMode(false, oldText);
        editView.setVisibility(View.GONE);
        editPaddingView.setVisibility(View.VISIBLE);
        editText.setText("");
        voiceInputView.setVisibility(View.VISIBLE);
        viewModel.setSelectIndex(-1);
    }

    /**
     * Reconciles the views with keyboardInput. Keyboard mode hides the voice panel and shows the
     * send button. Voice mode hides the send button and shows the voice panel only when the
     * keyboard is not up. The speak buttons follow whether the editor has text.
     */
    public final void updateInputType() {
        Logger2.log(logTag + "onInputTypeChange: " + keyboardInput);
        if (keyboardInput) {
            // 切换到键盘输入，隐藏语音输入框
            voiceInputView.setVisibility(View.GONE);
            inputTypeIcon.setImageResource(R.drawable.ic_voice_btn);
            sendLayout.setVisibility(View.VISIBLE);
        } else {
            // 切换到语音输入，显示语音输入框
            if (!keyboardShown) {  // 如果键盘已经隐藏，显示语音输入框
                voiceInputView.setVisibility(View.VISIBLE);
            }
            sendLayout.setVisibility(View.GONE);
            inputTypeIcon.setImageResource(R.drawable.ic_input);
        }
        if (!StringUtils.isEmptyFlag(editText.getText().toString())) {
            voiceInputView.updateSpeakButtons(true);
        } else {
            voiceInputView.updateSpeakButtons(false);
        }
        // Posted to the main looper so the keyboard is toggled or hidden after this call returns
        // and the visibility changes above are already in place.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (keyboardInput) {
                    WindowUtils.toggleKeyboard(getActivity());
                } else {
                    WindowUtils.hideKeyboard(rootView.getContext(), getActivity());
                }
            }
        });
    }

    public void setTransparentBackground() {
        if (rootView == null) return;
        rootView.setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * The analytics event is recorded before the rootView check, so it fires even when the view
     * does not exist yet. The rest resets the overlay: full height, a half-transparent backdrop,
     * an empty editor and voice mode. Voice state 0 is then replaced by state 1 or 2 from
     * checkRecordPermission.
     */
    public void showVoiceInput() {
        Analytics.getInstance().trackPageEnter("yuyin", "voice_tb");
        if (rootView == null) return;
        ViewGroup.LayoutParams params = keyboardLayout.getLayoutParams();
        Logger2.log(logTag + "setViewHeight: " + keyboardLayout.getHeight());
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        keyboardLayout.setLayoutParams(params);
        rootView.setBackgroundColor(Color.parseColor("#80000000"));
        // 清空识别结果
        editText.setText("");
        exitEditMode();
        voiceInputView.setVoiceState(0);
        checkRecordPermission();
    }

    /**
     * Example: layout height 800, call with 800 leaves heightSet false and changes nothing; a call
     * with 600 sets heightSet and applies 600; after that, even a call with 800 is applied.
     */
    public void setViewHeight(int height) {
        if (keyboardLayout == null) return;
        if (!heightSet) {
            Logger2.log(logTag + "setViewHeight: " + heightSet + ", " + keyboardLayout.getHeight() + ", new: " + height);
            if (keyboardLayout.getHeight() != height) {
                heightSet = true;
            }
        }
        if (heightSet) {
            ViewGroup.LayoutParams params = keyboardLayout.getLayoutParams();
            Logger2.log(logTag + "setViewHeight: " + keyboardLayout.getHeight() + ", new: " + height);
            params.height = height;
            keyboardLayout.setLayoutParams(params);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, initialText stays null and forceLight stays false.
        if (getArguments() != null) {
            initialText = getArguments().getString("param1", "");
            forceLight = getArguments().getBoolean("forceLight", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局
        rootView = inflater.inflate(R.layout.fragment_voice, container, false);
        // Returning true consumes every touch that reaches the root, so taps on the overlay
        // background do not fall through to views beneath it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 拦截所有触摸事件
                return true;
            }
        });

        WindowUtils.setNavigationBarColor(getActivity(), Color.parseColor("#FFFFFF"));
        rootView.setFitsSystemWindows(true);
        // Scoped to this fragment, so the same view model instance is returned when the view is
        // recreated.
        viewModel = new ViewModelProvider(this).get(VoiceViewModel.class);

        // 初始化VoiceInputView
        keyboardLayout = rootView.findViewById(R.id.kl_voice_input);
        voiceInputView = rootView.findViewById(R.id.vv_voiceinput_view);
        if (forceLight) {
            voiceInputView.applyLightTheme();
        }
        voiceInputView.setViewModel(viewModel);
        editView = rootView.findViewById(R.id.ll_voice_edit_view);
        editText = rootView.findViewById(R.id.et_voice_edit);
        voiceInputView.setEditView(editText);
        inputTypeIcon = rootView.findViewById(R.id.iv_voice_input_type);
        inputTypeLayout = rootView.findViewById(R.id.ll_voice_input_type);
        inputTypeLayout.setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_voice_edit_cancle).setOnClickListener(clickListener);
        editPaddingView = rootView.findViewById(R.id.v_vioce_edit_padding);
        rootView.findViewById(R.id.ll_voice_edit_title).setOnClickListener(clickListener);
        sendLayout = rootView.findViewById(R.id.ll_voice_edit_send);
        sendLayout.setOnClickListener(clickListener);
        // 观察识别结果
        viewModel.getVoiceResult().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String result) {
                // 处理识别中间结果
                Logger2.log(logTag + "on voice result change length: " + (TextUtils.isEmpty(result) ? 0 : result.length()) + (editMode ? "edit mode: 1" : "edit mode: 0") + result);
                if (editMode) {
                    if (!TextUtils.isEmpty(result)) {
                        editText.setText(result);
                        // An index of 0 or more from the view model places the cursor there.
                        // Otherwise the cursor goes to the end. The exception is a result over
                        // 20000 characters: the text watcher has already cut the text to 20000
                        // during setText, so result.length() would point past its end.
                        int selectIndex = viewModel.getNewSelectIndex();
                        if (selectIndex >= 0) {
                            editText.setSelection(selectIndex);
                        } else {
                            if (result.length() > 20000) {
                                // 忽略这次结果
                            } else {
                                editText.setSelection(result.length());
                            }
                        }
                    } else {
                        // An empty result in edit mode empties the editor and sets voice state 1.
                        editText.setText("");
                        voiceInputView.setVoiceState(1);
                    }
                } else {
                    voiceInputView.setVoiceResult(result);
                }
                // Runs after either branch: when the view model marks the last sentence while the
                // voice view is still active, recognition is ended there.
                if (viewModel.isLastSentence() && voiceInputView.isVoiceActive()) {
                    voiceInputView.onRecognitionEnd();
                }
            }
        });

        // 观察音量变化
        viewModel.getVolume().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer volume) {
                voiceInputView.onVolumeChange(volume);
            }
        });
        // Prefixes the layout's own log tag with this fragment's tag, so its log lines can be told
        // apart.
        keyboardLayout.logTag = logTag + keyboardLayout.logTag;
        // Acts only in edit mode, and each case checks keyboardShown, so repeated reports of the
        // same state do nothing. State -3 (shown) forces keyboard mode and swaps the voice panel
        // for the send button. State -2 (hidden) shows the voice panel again only when the user is
        // not in keyboard mode.
        keyboardLayout.setOnkbdStateListener(new KeyboardLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChange(int state, int oldHeight) {
                // 监听到键盘高度发生变化，这里可以做相应的处理
                if (!editMode) {
                    return;
                }
                switch (state) {
                    case -3:
                        if (!keyboardShown) {
                            keyboardShown = true;
                            Logger2.log(logTag + "KEYBOARD_STATE_SHOW");
                            if (!keyboardInput) {
                                keyboardInput = true;
                            }
                            voiceInputView.setVisibility(View.GONE);
                            inputTypeIcon.setImageResource(R.drawable.ic_voice_btn);
                            sendLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case -2:
                        if (keyboardShown) {
                            keyboardShown = false;
                            Logger2.log(logTag + "KEYBOARD_STATE_HIDE");
                            if (!keyboardInput) {
                                voiceInputView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
            }
        });
        // Gaining focus while in voice mode switches to keyboard mode through updateInputType; the
        // focus listener in focusEditText's path relies on this.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger2.log(logTag + "mEdit onFocusChange: " + hasFocus);
                // 这时编辑框处于编辑状态
                if (hasFocus && !keyboardInput) {
                    keyboardInput = true;
                    updateInputType();
                }
            }
        });
        // The view starts in voice mode with an empty editor and cleared view-model results; the
        // watcher is added last, so these initial resets do not trigger it.
        exitEditMode();
        viewModel.resultClean();
        addEditTextWatcher();
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(VoiceEvent event) {
        String name = event.getName();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (name.equals("start_voice_listen")) {
            // 开始录音
            Logger2.log(logTag + "START_VOICE_LISTENING");
            if (editMode) {
                // The editor text and cursor are handed to the view model before listening starts.
                // Example: for "abc", a cursor at 1 is passed as 1, while a cursor at 3 (the end)
                // becomes -1, meaning append. Inserting "" leaves the text unchanged.
                int selectIndex = editText.getSelectionStart();
                Editable editable = editText.getEditableText();
                if (selectIndex >= 0 && selectIndex < editable.length()) {
                    editable.insert(selectIndex, "");
                } else {
                    selectIndex = -1; // 标记结果无效, 插入到最后
                }
                viewModel.setCurResult(editText.getText().toString(), selectIndex);
            }
            viewModel.startListening(getActivity());
        } else if (name.equals("voice_listening")) {
            // 录音中
            voiceInputView.setVoiceState(3);
        } else if (name.equals("stop_voice_listen")) {
            // 停止录音
            Logger2.log(logTag + "STOP_VOICE_LISTENING");
            viewModel.stopListening();
            voiceInputView.setVoiceState(6);
        } else if (name.equals("up_glide_and_stop_voice_listen")) {
            // 上滑停止录音
            Logger2.log(logTag + "UP_GLIDE_STOP_VOICE_LISTENING");
            // Ignored unless a recording is active, so there is no vibration, analytics event or
            // state 7 without one.
            if (!viewModel.isListening()) {
                return;
            }
            AppUtils.vibrate(AppContext.getInstance().getContext());
            Analytics.getInstance().trackClick("yuyin", "voice_up_input");
            viewModel.stopListening();
            voiceInputView.setVoiceState(7);
        } else if (name.equals("voice_error")) {
            // 语音错误
            voiceInputView.onRecognitionError(event.getCode(), event.getMessage());
        } else if (name.equals("enter_edit_mode")) {
            Logger2.log(logTag + "ENTER_EDIT_MODE");
            fromVoiceEdit = true;
            // The event argument becomes the editor text, and the extra becomes the cursor index.
            enterEditMode(event.getArgument(), event.getExtra());
        } else if (name.equals("clear_voice_input_result")) {
            // 清空VoiceViewModel中的识别结果
            viewModel.resultClean();
        } else if (name.equals("hide_voice_input_view")) {
            // 无需处理
        }
    }

    @Override
    public void onPause() {
        // Unregisters here and registers in onResume, so events are only handled while the
        // fragment is resumed.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Each resume also puts the voice view back into state 1.
        voiceInputView.setVoiceState(1);
    }

    /**
     * Only checks the permission and does not request it. State 1 means RECORD_AUDIO is granted;
     * state 2 shows the permission guide and records its page view.
     */
    public void checkRecordPermission() {
        // 检查录音权限
        String[] perms = {
                Manifest.permission.RECORD_AUDIO
        };
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            voiceInputView.setVoiceState(1);
        } else {
            // 波形效果展示权限引导页
            voiceInputView.setVoiceState(2);
            Analytics.getInstance().trackPageEnter("yuyin", "voice_guide");
        }
    }

    /**
     * A selectIndex of 0 or less leaves the default cursor from setText and the view model's index
     * unchanged. Focusing is posted so it happens after the edit panel has been made visible.
     */
    public void enterEditMode(String words, int selectIndex) {
        Logger2.log(logTag + "enterEditMode");
        Analytics.getInstance().trackPageEnter("bianji", "voice_edit");
        editMode = true;
        editView.setVisibility(View.VISIBLE);
        editPaddingView.setVisibility(View.GONE);
        voiceInputView.setVisibility(View.GONE);
        voiceInputView.setEditMode(true, "");
        editText.setText(words);
        if (selectIndex > 0) {
            editText.setSelection(selectIndex);
            viewModel.setSelectIndex(selectIndex);
        }
        rootView.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        new Handler(Looper.getMainLooper()).post(() -> focusEditText());
    }

    public void addEditTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Logger2.logWithTag(logTag, "afterTextChanged: " + editText.getText().length());
                if (!TextUtils.isEmpty(editable)) {
                    // Example: pasting up to 20005 characters shows the toast if in edit mode and
                    // more than 2 s have passed, then resets the text to the first 20000 with the
                    // cursor at 20000. That setText re-enters this method with length exactly
                    // 20000; no toast follows because lastToastTime was just updated, and no cut
                    // is needed.
                    if (editable.length() >= 20000) {
                        if (editMode && System.currentTimeMillis() - lastToastTime > 2000) {
                            lastToastTime = System.currentTimeMillis();
                            ToastUtils.showToastOnMain(getActivity(), "最多可以输入2万字");
                        }
                        if (editable.length() > 20000) {
                            String newStr = editable.toString().substring(0, 20000);
                            editText.setText(newStr);
                            editText.setSelection(20000);
                        }
                    }
                }
                if (fromVoiceEdit) {
                    fromVoiceEdit = false;
                    Analytics.getInstance().trackClick("bianji", "keyboard_input");
                }
                // The speak buttons follow whether the editor is empty after any truncation above.
                if (!TextUtils.isEmpty(editable)) {
                    voiceInputView.updateSpeakButtons(true);
                } else {
                    voiceInputView.updateSpeakButtons(false);
                }
            }
        });
    }

    // 点击事件：退出编辑、切换输入模式、发送
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_voice_edit_cancle) {
                // 退出语音编辑
                WindowUtils.setNavigationBarColor(getActivity(), getResources().getColor(com.torrator.qingyan.R.color.bottom_background));
                exitEditMode();
            } else if (v.getId() == R.id.ll_voice_input_type) {
                // Flips between keyboard and voice mode, and updateInputType then shows or hides
                // the panels and the keyboard to match.
                keyboardInput = !keyboardInput;
                updateInputType();
                Analytics.getInstance().trackClick("bianji", keyboardInput ? "keyboard_toggle" : "voice_toggle");
            } else if (v.getId() == R.id.ll_voice_edit_send) {
                // 发送语音识别的文本
                Analytics.getInstance().trackPageEnterWithData("bianji", "voice_send", initialText);
                // Posts the current editor text as a "search_from_voice_input" TreeItem on the
                // EventBus; edit mode is left unchanged here.
                String editString = editText.getText().toString();
                EventBus.getDefault().post(new TreeItem("search_from_voice_input", editString));
                WindowUtils.setNavigationBarColor(getActivity(), getResources().getColor(com.torrator.qingyan.R.color.bottom_background));
            }
        }
    };
}
