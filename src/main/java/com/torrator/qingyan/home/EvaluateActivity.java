/*
 * Screen where the user rates an agent with stars and an optional review of up to 100 characters.
 * On creation it reads the agent ID from the intent and builds the views. It then loads any
 * earlier feedback behind a loading dialog and fills the form from it. Submitting needs at least
 * one whole star, skips the request when nothing changed since the loaded feedback, and otherwise
 * sends score and text, closing shortly after success. Every close through finishActivity hides
 * the keyboard, and finish adds the slide animation.
 */
package com.torrator.qingyan.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.AppCompatRatingBar;

import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.agent.AssistantFeedbackInfo;
import com.torrator.qingyan.bean.agent.AssistantFeedbackInfoWrapper;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.datasource.AssistantFeedbackDataSource;

import app.dialog.LoadingDialogManager;
import app.util.Analytics;
import app.util.AppContext;
import app.util.MainHandler;
import app.util.ToastUtils;
import app.util.WindowUtils;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

public class EvaluateActivity extends BaseActivity {
    public ImageView cancelIcon;
    public TextView descView;
    public AppCompatRatingBar ratingBar;
    public AppCompatRatingBar errorRatingBar;
    public EditText evaluateInput;
    public TextView submitView;
    public String agentId;
    public String agentName;
    public StarTooltip ratingPopupHelper;
    /**
     * Swallows exactly one rating change: it is set just before a restored positive score is
     * applied and cleared by the next change the listener sees.
     */
    public boolean ignoreRating = false;
    /**
     * Feedback loaded at start; it stays null when loading fails or returns nothing, and submit
     * then compares against a zero score and empty text.
     */
    public AssistantFeedbackInfo feedbackInfo;
    /**
     * Carries only the tooltip-dismiss task, so onDestroy can cancel it.
     */
    public MainHandler handler = new MainHandler();
    /**
     * Hides the star tooltip 3 seconds after the last rating change, so it may fire after the
     * screen is gone, hence both guards.
     */
    public Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDestroyed()) {
                return;
            }
            if (null == ratingPopupHelper) {
                return;
            }
            ratingPopupHelper.dismissTooltip();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        parseArguments();
        // Tapping the placeholder view closes the screen, like the cancel icon.
        findViewById(R.id.view_placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        initView();
        // Back hides the keyboard before closing, the same steps as finishActivity.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                ViewCompat.getWindowInsetsController(evaluateInput).hide(WindowInsetsCompat.Type.ime());
                finishActivity();
            }
        });
        WindowUtils.setStatusBarColor(this, R.color.transparent);
        // The dialog stays up until the request ends; on failure it is only dismissed and the form
        // stays empty.
        LoadingDialogManager.getInstance().showWithMessage(getFragmentManager(), "加载中...");
        AssistantFeedbackDataSource.INSTANCE.assistantFeedbackInfo(agentId, new AMRetrofitCallback<AssistantFeedbackInfoWrapper>() {
            @Override
            public void success(AssistantFeedbackInfoWrapper data) {
                onFeedbackInfoLoaded(data);
            }

            @Override
            public void failed(int code, String msg) {
                LoadingDialogManager.getInstance().dismiss();
            }
        });
        Analytics.getInstance().trackPageEnter("glms", "glms_rate_pop");
    }

    /**
     * The loading dialog is dismissed before the null checks; missing data leaves the stars, text
     * and button label as the layout set them.
     */
    private void onFeedbackInfoLoaded(AssistantFeedbackInfoWrapper data) {
        LoadingDialogManager.getInstance().dismiss();
        if (null == data) {
            return;
        }
        feedbackInfo = data.getInfo();
        if (null == feedbackInfo) {
            return;
        }
        int score = feedbackInfo.getScore();
        String content = feedbackInfo.getContent();
        // The score is applied 300 ms later on a separate handler that onDestroy does not clear,
        // hence the destroyed check. Only a positive score sets ignoreRating, so the restored
        // stars show no tooltip.
        new MainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                if (score > 0) {
                    ignoreRating = true;
                }
                ratingBar.setRating(score);
            }
        }, 300);
        // setText runs the length watcher, so loaded text over 100 characters is cut; the cursor
        // is then put at the end.
        evaluateInput.setText(content);
        evaluateInput.setSelection(evaluateInput.getText().length());
        // A saved positive score means earlier feedback exists, so the button reads as a
        // resubmission.
        if (score > 0) {
            submitView.setText("重新提交");
        } else {
            submitView.setText("提交");
        }
    }
    /**
     * Without an intent, agentId and agentName stay null; agentId is passed as-is to both
     * requests.
     */
    public final void parseArguments() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        agentId =  intent.getStringExtra("agent_id");
        agentName = intent.getStringExtra("agent_name");
    }
    public final void initView() {
        cancelIcon = (ImageView)findViewById(R.id.iv_cancel);
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        descView = (TextView)findViewById(R.id.tv_desc);
        descView.setText("结合您的真实使用体验，请为该智能体打分，分值越高代表您使用体验越好");
        ratingBar = (AppCompatRatingBar)findViewById(R.id.ratingBar);
        errorRatingBar = (AppCompatRatingBar)findViewById(R.id.ratingBar_error);
        ratingPopupHelper = new StarTooltip(this);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating restored from the saved feedback shows no popup
                if (ignoreRating) {
                    ignoreRating = false;
                    return;
                }
                // Tooltip x is the star width times the rating: a 500 px bar with 5 stars at
                // rating 3 gives 500 / 5 = 100, times 3 = 300. The width division is integer
                // division and happens before the float multiply.
                int xP = (int)(ratingBar.getWidth() / ratingBar.getNumStars() * rating);
                int[] position = new int[2];
                ratingBar.getLocationOnScreen(position);
                // The y position is the top of the bar on screen.
                int yP = position[1];
                if (!isFinishing() && !isDestroyed()) {
                    ratingPopupHelper.showTooltip(ratingBar, (int)rating, xP, yP);
                }
                // Removing before posting restarts the timer, so the tooltip hides 3 seconds after
                // the last change rather than the first.
                handler.removeRunnable(dismissRunnable);
                handler.postDelayed(dismissRunnable, 3000L);
            }
        });
        // The error bar replaces the main bar after a zero-star submit. The first star given there
        // swaps the bars back and copies the rating, which also runs the main bar's listener and
        // shows its tooltip.
        errorRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating > 0.0f) {
                    errorRatingBar.setVisibility(View.GONE);
                    EvaluateActivity.this.ratingBar.setVisibility(View.VISIBLE);
                    EvaluateActivity.this.ratingBar.setRating(rating);
                }
            }
        });
        submitView = (TextView)findViewById(R.id.tv_submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exact zero is stopped here; a rating such as 0.5 passes and is refused
                // in submitEvaluate after truncation to 0.
                float rating = ratingBar.getRating();
                if (rating == 0.0f) {
                    // Resetting the error bar to zero makes the next star on it a real change,
                    // which triggers the swap back.
                    errorRatingBar.setRating(rating);
                    errorRatingBar.setVisibility(View.VISIBLE);
                    ratingBar.setVisibility(View.GONE);
                    ToastUtils.showToastOnMain(getApplicationContext(),
                            "请您完成评分后再提交！");
                    return;
                }
                submitEvaluate();
            }
        });
        evaluateInput = (EditText)findViewById(R.id.et_evaluate);
        evaluateInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = evaluateInput.getText().toString();
                // Cutting to 100 characters and calling setText reenters this watcher, but the
                // text is then exactly 100 long, so it stops after one pass.
                if (input.length() > 100) {
                    input = input.substring(0, 100);
                    evaluateInput.setText(input);
                    evaluateInput.setSelection(evaluateInput.getText().length());
                }
            }
        });
        // Focusing the review field and asking for the keyboard lets the user type as soon as the
        // screen appears.
        evaluateInput.setFocusableInTouchMode(true);
        evaluateInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(evaluateInput, InputMethodManager.SHOW_IMPLICIT);
    }
    public final void submitEvaluate() {
        // The cast drops fractions: 3.5 stars becomes grade 3 and 0.5 becomes 0, which is refused
        // below.
        int grade = (int)ratingBar.getRating();
        String content = evaluateInput.getText().toString();
        if (grade <= 0) {
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "请您完成评分后再提交！");
            return;
        }
        int existGrade = 0;
        String existContent = "";
        // Without loaded feedback the baseline is zero and empty text; since grade is at least 1
        // here, the request is then always sent.
        if (null != feedbackInfo) {
            existGrade = feedbackInfo.getScore();
            existContent = feedbackInfo.getContent();
        }
        // A stored null review never equals the input, because getText().toString() is never null,
        // so such feedback is always resent.
        if (TextUtils.equals(content, existContent) && grade == existGrade) {
            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(),
                    "您未对评分和评价进行修改，评分将不会更新");
            finishDelayed();
            return;
        }
        // On failure the screen stays open so the user can retry; error code 10002 gets its own
        // message instead of the general one.
        AssistantFeedbackDataSource.INSTANCE.submitAssistantEvaluate(agentId,
                grade, content, new AMRetrofitCallback<Object>() {
                    @Override
                    public void success(Object data) {
                        Analytics.getInstance().trackClick("glms", "glms_rate_cl");
                        ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "感谢您的评分！");
                        finishDelayed();
                    }

                    @Override
                    public void failed(int errCode, String errMsg) {
                        if (errCode == 10002) {
                            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(),
                                    "您刚刚进行过评分，请稍后再进行修改~");
                        } else {
                            ToastUtils.showToastOnMain(AppContext.getInstance().getContext(), "系统开小差啦，请稍后重试~");
                        }
                    }
                });
    }
    /**
     * Closes 200 ms later through a fresh handler that onDestroy does not cancel.
     */
    public final void finishDelayed() {
        MainHandler mainHandler = new MainHandler();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishActivity();
            }
        }, 200);
    }
    @Override
    public void finish() {
        // Every finish call, from any close path, gets the slide-up and slide-down transition.
        super.finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }
    public final void finishActivity() {
        // Hides the keyboard through the review field before finishing, so evaluateInput must
        // already be set by initView.
        ViewCompat.getWindowInsetsController(evaluateInput).hide(WindowInsetsCompat.Type.ime());
        finish();
    }

    @Override
    public void onDestroy() {
        // Only the tooltip dismiss is cancelled; the delayed rating restore and finishDelayed run
        // on other handlers, and the restore checks isDestroyed itself.
        super.onDestroy();
        if (null == handler) {
            return;
        }
        handler.removeRunnable(dismissRunnable);
        dismissRunnable = null;
    }
}
