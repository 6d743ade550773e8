/*
 * Shows a full-screen editor for a prompt passed in through intent extras, and hands the edited
 * text back to the caller through setResult using the same extra keys. onCreate reads the content,
 * cursor position, length limit, condition list and improve flag, wires the buttons, then installs
 * a TextWatcher that toggles the clear icon and trims text past the limit. Tapping a condition
 * chip appends its title and content to the prompt and keeps that string as improvedContent. Send
 * and cancel both finish with result code -1 and are told apart by the input_prompt_success_key
 * extra; only cancel returns the condition list and the improve flag, which are the same extras
 * onCreate reads.
 */
package com.torrator.qingyan.home;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.texthint.Condition;
import com.torrator.qingyan.core.widget.prompt.PromptSlotEditText;

import app.util.CollectionUtils;
import app.util.ToastUtils;
import app.util.WindowUtils;

import app.aitools.ConditionAdapter;

import app.home.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class InputPromptActivity extends BaseActivity {

    public PromptSlotEditText promptEditText;
    public ImageView clearButton;
    public View conditionLayout;
    public View cancelButton;
    public View sendButton;
    public RecyclerView conditionRecyclerView;
    public ConditionAdapter conditionAdapter;

    /**
     * Integer.MAX_VALUE means no limit unless the caller sends input_prompt_length_limit; the
     * watcher compares the whole string length against it.
     */
    public int lengthLimit = Integer.MAX_VALUE;
    public List conditionList = new ArrayList<>();
    /**
     * Null until a condition chip is tapped, and sent back only by the send path under
     * improve_input_prompt_content, so a send with no chip tapped returns null there.
     */
    public String improvedContent = null;
    /**
     * Starts from the caller's can_request_improve extra (default true), is cleared by any
     * condition tap, and is returned only by the cancel path.
     */
    public boolean canRequestImprove = false;

    @Override
    public void onCreate(Bundle bundle) {
        WindowUtils.hideNavigationBar(getWindow());
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_input_prompt);
        promptEditText = (PromptSlotEditText) findViewById(R.id.et_prompt_edit);
        clearButton = (ImageView) findViewById(R.id.iv_del);
        
        String resetContent = getIntent().getStringExtra("input_prompt_content");
        // Without the selection extra the cursor defaults to one before the end, e.g. index 4 for
        // "hello".
        int resetCursorPosition = getIntent().getIntExtra("input_prompt_selection", resetContent.length() - 1);
        lengthLimit = getIntent().getIntExtra("input_prompt_length_limit", lengthLimit);
        // The intent's list replaces the empty list created at the field, and setupConditionList
        // decides from it whether the chip row appears.
        conditionList = getIntent().getParcelableArrayListExtra("input_prompt_condition_list");
        canRequestImprove = getIntent().getBooleanExtra("can_request_improve", true);
        
        promptEditText.setSelectionFromOut(resetCursorPosition);
        promptEditText.requestFocus();
        promptEditText.setText(resetContent);
        
        cancelButton = findViewById(R.id.ll_prompt_edit_cancel);
        cancelButton.setOnClickListener(view -> {
            returnResult();
        });
        
        sendButton = findViewById(R.id.ll_prompt_edit_send);
        sendButton.setOnClickListener(view -> {
            sendImprovedPrompt();
        });
        
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptEditText.setText("");
            }
        });
        
        // setupConditionList changes this view's visibility in both branches, so it must be looked
        // up before that call.
        conditionLayout = findViewById(R.id.layout_condition);
        setupConditionList();
        
        // The watcher is added only below, so the setText above did not run it and the clear
        // icon's first state is set here by hand; for the same reason, initial content longer than
        // lengthLimit is not trimmed until the next edit.
        if (promptEditText.getText().toString().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
        
        promptEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // 空函数 - 什么也不做
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // 简单的开关切换逻辑
                if (promptEditText.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            public void afterTextChanged(Editable editable) {
                String currentText = promptEditText.getText().toString();
                // Calling setText here fires the watcher again, but the second pass sees exactly
                // lengthLimit characters and stops. Example: with a limit of 10 and 12 characters
                // typed, the text is cut to its first 10, a toast names the limit, and the cursor
                // goes to index 10.
                if (currentText.length() > lengthLimit) {
                    promptEditText.setText(currentText.substring(0, lengthLimit));
                    ToastUtils.showToastOnMain(InputPromptActivity.this, "" + "最多可以输入" + lengthLimit + "字");
                    promptEditText.setSelection(lengthLimit);
                }
            }
        });
    }

    public final void setupConditionList() {
        if (CollectionUtils.isEmpty(conditionList)) {
            conditionLayout.setVisibility(View.GONE);
        } else {
            conditionLayout.setVisibility(View.VISIBLE);
            conditionRecyclerView = (RecyclerView) findViewById(R.id.rv_condition);
            conditionRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            conditionRecyclerView.setItemAnimator(null);
            
            // Built only when conditions exist, so conditionAdapter and conditionRecyclerView stay
            // null when the list is empty.
            conditionAdapter = new ConditionAdapter(R.drawable.item_condition_bg);
            conditionRecyclerView.setAdapter(conditionAdapter);
            conditionAdapter.updateList(conditionList);
            
            conditionAdapter.setOnItemClickListener(new ConditionAdapter.ConditionClickListener() {
                @Override
                public void onConditionClick(Condition condition) {
                    canRequestImprove = false;
                    // The chip text goes on a new line after the current prompt, e.g. "a cat" with
                    // title "Style" and content "oil" gives "a cat", a line break, then "Style:
                    // oil", before replaceSpacesWithMarkers runs on it.
                    String newContent = new StringBuilder(promptEditText.getText().toString())
                            .append("\n").append(condition.getTitle()).append(": ")
                            .append(condition.getContent()).toString();

                    improvedContent = StringUtils.replaceSpacesWithMarkers(newContent);
                    // setText runs the length watcher, so the shown text can be trimmed to
                    // lengthLimit while improvedContent keeps the full string.
                    promptEditText.setText(improvedContent);
                    // Puts the cursor after the appended condition rather than where the user left
                    // it.
                    promptEditText.setSelection(promptEditText.getText().length());
                }
            });
        }
    }

    public final void sendImprovedPrompt() {
        String currentText = promptEditText.getText().toString();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("input_prompt_success_key", "input_prompt_success");
        resultIntent.putExtra("input_prompt_content", currentText);
        // The selection end goes back under the same key onCreate reads, so passing it in again
        // restores the cursor.
        resultIntent.putExtra("input_prompt_selection", promptEditText.getSelectionEnd());
        resultIntent.putExtra("improve_input_prompt_content", improvedContent);
        setResult(-1, resultIntent);
        finish();
    }

    public final void returnResult() {
        String currentText = promptEditText.getText().toString();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("input_prompt_success_key", "input_prompt_return_value");
        resultIntent.putExtra("input_prompt_content", currentText);
        resultIntent.putExtra("input_prompt_selection", promptEditText.getSelectionEnd());
        resultIntent.putExtra("can_request_improve", canRequestImprove);
        resultIntent.putParcelableArrayListExtra("input_prompt_condition_list", (ArrayList) conditionList);
        setResult(-1, resultIntent);
        finish();
    }

    /**
     * Both buttons leave through here, so the slide-down transition applies to each exit path.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }
}
