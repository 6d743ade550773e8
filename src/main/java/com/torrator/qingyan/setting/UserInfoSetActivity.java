/*
 * Shows and edits the signed-in user's profile: nickname, avatar, gender, age group and job.
 * getUserInfo fetches the profile and fills the views through upDateNickName and upDateAvatar. It
 * runs at creation and again after the nickname or avatar screen reports back. Gender, age and job
 * are picked in a tagged dialog. onClick records which field is being edited in type before
 * opening the dialog, and upDateProfile reads type to build the request. ageData and jobData map
 * display labels to server values: they are read forward when sending and in reverse, through
 * getKeyByValue, when displaying.
 */
package com.torrator.qingyan.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.torrator.qingyan.BaseActivity;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.UserProfile;
import com.torrator.qingyan.core.widget.image.CircleImageView;
import com.torrator.qingyan.network.AMRetrofitCallback;
import com.torrator.qingyan.network.AMServer;

import app.util.WindowUtils;
import app.util.ToastUtils;
import app.util.Analytics;
import app.util.AppConfig;
import java.util.HashMap;
import java.util.Map;

import app.dialog.LoadingDialogManager;
import org.json.JSONObject;

public class UserInfoSetActivity extends BaseActivity implements View.OnClickListener {


    /**
     * The nickname and avatar screens share this one launcher, so its callback tells them apart by
     * result code, not by which screen was launched.
     */
    private ActivityResultLauncher<Intent> mModifyNickName;
    private TextView mTvNickName;
    private TextView mTvGender;
    private TextView mTvAge;
    private TextView mTvjob;
    private RelativeLayout mAvatarLl;
    private RelativeLayout mTvNickNameLl;
    /**
     * The avatar URL and status from the last profile fetch that had an avatar are passed on to
     * the avatar screen, and stay null until such a fetch succeeds.
     */
    private String mAvatarUrl;
    private String status;

    /**
     * Each map goes from display label to server value, e.g. "18-25岁" to "18-25". The labels are
     * what the text views and the dialog show.
     */
    private HashMap ageData;
    private HashMap jobData;

    /**
     * Field edited by the open dialog: 1 gender, 2 age group, 3 job. onClick sets it before
     * calling showDialogFragment, and it is 0 before any pick.
     */
    private int type = 0;

    private CircleImageView mAvatarModify;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signout);
        WindowUtils.setStatusBarColor(this, R.color.background_gray);
        ImageView back = findViewById(R.id.iv_setting_back);
        mTvNickNameLl = findViewById(R.id.rl_nickname_modify);
        mTvNickName = findViewById(R.id.tv_nickname);
        mAvatarLl = findViewById(R.id.rl_avatar);
        mAvatarModify = findViewById(R.id.iv_modify_avatar);
        back.setOnClickListener(this);
        mTvNickNameLl.setOnClickListener(this);
        mAvatarLl.setOnClickListener(this);

        findViewById(R.id.rl_gender).setOnClickListener(this);
        findViewById(R.id.rl_age).setOnClickListener(this);
        findViewById(R.id.rl_job).setOnClickListener(this);
        mTvGender = findViewById(R.id.tv_gender);
        mTvAge = findViewById(R.id.tv_age);
        mTvjob = findViewById(R.id.tv_job);
        ageData = new HashMap();
        ageData.put("18岁以下", "0-18");
        ageData.put("18-25岁", "18-25");
        ageData.put("26-30岁", "26-30");
        ageData.put("31-40岁", "31-40");
        ageData.put("41-50岁", "41-50");
        ageData.put("50岁以上", "50-100");

        jobData = new HashMap();
        jobData.put("在校学生", "student");
        jobData.put("企业上班族", "employee");
        jobData.put("体制内公职人员（含医生教师）", "government");
        jobData.put("自媒体从业者", "we_media");
        jobData.put("全职创作者（作家画家摄影师等）", "artist");
        jobData.put("自由职业者", "freelance");
        jobData.put("其他", "other");

        getUserInfo();
        // RESULT_OK, from either screen, only refetches the profile. Code 100 carries the chosen
        // avatar id in the "avatar" extra, which is submitted while a loading dialog shows. Any
        // other code, or 100 without the extra, does nothing.
        mModifyNickName = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                getUserInfo();
            } else if (result.getResultCode() == 100) {
                Intent data = result.getData();
                String avatarID = null;
                if (data != null) {
                    avatarID = data.getStringExtra("avatar");
                }
                if (avatarID != null) {
                    LoadingDialogManager.getInstance().showWithMessage(getFragmentManager(), "审核中...");
                    upDateAvatarServer(avatarID);
                }
            }
        });
    }

    /**
     * Opens the option dialog for one field, preselects the text now shown in tvGander, and writes
     * the choice back into that same view.
     */
    private void showDialogFragment(String title, TextView tvGander) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // An earlier dialog under the "info" tag is dismissed and removed synchronously, so the
        // new one can be added under the same tag straight away.
        InfoSelectDialogFragment dialogFragment = (InfoSelectDialogFragment) fragmentManager.findFragmentByTag("info");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (transaction != null) {
                transaction.remove(dialogFragment).commitNow();
            }
        }
        dialogFragment = InfoSelectDialogFragment.newInstance(title, tvGander.getText().toString());
        dialogFragment.showNow(fragmentManager, "info");
        // An empty value or the "暂不选择" option leaves both the view and the server untouched. Any
        // other value is shown at once, before the server confirms it, and then sent using the
        // current type.
        dialogFragment.setOnDismissListener(value -> {
            if (!TextUtils.isEmpty(value) && !"暂不选择".equals(value)) {
                tvGander.setText(value);
                upDateProfile(value);
            }
        });
    }

    /**
     * Skips image loading once the activity is finishing. With no avatar in the profile,
     * mAvatarUrl and status keep their previous values and a default icon is shown.
     */
    private void upDateAvatar(UserProfile userProfile) {
        if (isFinishing()) {
            return;
        }
        if (userProfile.avatar != null) {
            mAvatarUrl = userProfile.avatar.show_value;
            status = userProfile.avatar.status;
            // Loads a quarter-size thumbnail first and caps the decoded image at 1024x1024 pixels.
            Glide.with(this).load(mAvatarUrl).thumbnail(0.25f).override(1024, 1024).into(mAvatarModify);
        } else {
            Glide.with(this).load(R.drawable.ic_title_user).into(mAvatarModify);
        }
    }

    /**
     * Submits a new avatar id. Both outcomes dismiss the loading dialog that the result callback
     * showed, and success refetches the profile so the new image appears.
     */
    private void upDateAvatarServer(String avatar) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("avatar", avatar);
        } catch (Exception e) {
        }
        AMServer.upDateAvatar(jsonObject, new AMRetrofitCallback<Object>() {
            @Override
            public void success(Object data) {
                LoadingDialogManager.getInstance().dismiss();
                getUserInfo();
            }

            @Override
            public void failed(int errCode, String errMeg) {
                LoadingDialogManager.getInstance().dismiss();
                // Code 40001 shows the server's own message and is tracked as a failed machine
                // review. Other codes show a generic retry toast.
                if (errCode == 40001) {
                    HashMap data = new HashMap();
                    data.put("ct", "album_toast");
                    data.put("ctvl", "机审不通过");
                    Analytics.getInstance().trackPageView("gerenye", data);
                    ToastUtils.showToastOnMain(UserInfoSetActivity.this, errMeg);
                } else {
                    ToastUtils.showToastOnMain(UserInfoSetActivity.this, "头像修改失败，请重新尝试");
                }
            }
        });
    }


    /**
     * Fills nickname, gender, age and job, then sets how the nickname row reacts to clicks based
     * on its status. A null nickname returns early, so the other fields also stay as they were.
     */
    private void upDateNickName(UserProfile userProfile) {
        if (userProfile.nickname == null) {
            return;
        }
        mTvNickName.setText(userProfile.nickname.show_value);
        int sex = userProfile.gender;
        // A value of 1 shows 男 and any other positive value shows 女. A value of 0 or below leaves
        // the text unchanged.
        if (sex > 0) {
            mTvGender.setText(sex == 1 ? "男" : "女");
        }
        if (!TextUtils.isEmpty(userProfile.age_group)) {
            // Reverse lookup: the server value "26-30" gives the label "26-30岁". An unknown value
            // leaves the view as it was.
            Object ageLabel = getKeyByValue(ageData, userProfile.age_group);
            if (ageLabel != null) {
                mTvAge.setText(ageLabel.toString());
            }
        }
        if (!TextUtils.isEmpty(userProfile.job)) {
            Object jobLabel = getKeyByValue(jobData, userProfile.job);
            if (jobLabel != null) {
                mTvjob.setText(jobLabel.toString());
            }
        }
        // The uneditable and unaudited statuses replace the row's listener with one that only
        // toasts and tracks the status. Any other status restores the normal click handler and
        // saves current_value in AppConfig. Each fetch reassigns the listener, so a later status
        // change takes effect.
        if ("uneditable".equals(userProfile.nickname.status)) {
            mTvNickNameLl.setEnabled(true);
            mTvNickNameLl.setOnClickListener(v -> {
                ToastUtils.showToastOnMain(this, "系统升级中，暂不支持修改");
                HashMap data = new HashMap();
                data.put("ct", "edit_nickname");
                data.put("ctvl", userProfile.nickname.status);
                Analytics.getInstance().trackClickWithParams("gerenye", data);
            });
        } else if ("unaudited".equals(userProfile.nickname.status)) {
            mTvNickNameLl.setEnabled(true);
            mTvNickNameLl.setOnClickListener(v -> {
                ToastUtils.showToastOnMain(this, "审核中，暂时无法修改");
                HashMap data = new HashMap();
                data.put("ct", "edit_nickname");
                data.put("ctvl", userProfile.nickname.status);
                Analytics.getInstance().trackClickWithParams("gerenye", data);
            });

        } else {
            mTvNickNameLl.setEnabled(true);
            mTvNickNameLl.setOnClickListener(this);
            AppConfig.getInstance().setNickName(userProfile.nickname.current_value);
        }


    }

    /**
     * A linear scan returns the first key whose value equals the argument, or null if none does.
     * equals is called on each stored value, so values must be non-null. The values in ageData and
     * jobData are all distinct, so iteration order does not change the result there.
     */
    public <K, V> K getKeyByValue(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * A failed fetch is ignored, and the views keep their current contents.
     */
    public void getUserInfo() {
        AMServer.getUserProfile(new AMRetrofitCallback<UserProfile>() {
            @Override
            public void success(UserProfile data) {
                upDateNickName(data);
                upDateAvatar(data);
            }

            @Override
            public void failed(int errCode, String errMeg) {
            }
        });
    }

    /**
     * System back returns RESULT_OK without the nickname extra that the on-screen back button
     * adds.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_setting_back) {
            Intent intent = new Intent();
            intent.putExtra("nickname", mTvNickName.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (v.getId() == R.id.rl_nickname_modify) {
            HashMap data = new HashMap();
            data.put("ct", "edit_nickname");
            data.put("ctvl", "default");
            Analytics.getInstance().trackClickWithParams("gerenye", data);
            Intent intent = new Intent(this, NickNameModifyActivity.class);
            mModifyNickName.launch(intent);
        } else if (v.getId() == R.id.rl_avatar) {
            Analytics.getInstance().trackClick("gerenye", "portrait");
            Intent intent = new Intent(this, AvatarModifyActivity.class);
            // The avatar screen gets the current URL and status. Its result arrives in the shared
            // launcher callback.
            intent.putExtra("avatar", mAvatarUrl);
            intent.putExtra("status", status);
            mModifyNickName.launch(intent);
        } else if (v.getId() == R.id.rl_gender) {
            // type must be set before the dialog opens, because the dialog's dismiss callback
            // calls upDateProfile, which reads type.
            type = 1;
            showDialogFragment("性别", mTvGender);
        } else if (v.getId() == R.id.rl_age) {
            type = 2;
            showDialogFragment("年龄段", mTvAge);
        } else if (v.getId() == R.id.rl_job) {
            type = 3;
            showDialogFragment("职业", mTvjob);
        }
    }

    /**
     * Builds a one-field request from type. For 1, "男" sends gender 1 and any other value sends 2.
     * For 2, the label is mapped through ageData. Any other type maps it through jobData, e.g.
     * "自由职业者" becomes "freelance". A label missing from the map gives null.
     */
    public void upDateProfile(String value) {
        JSONObject jsonObject = new JSONObject();

        try {
            if (type == 1) {
                jsonObject.put("gender", TextUtils.equals(value, "男") ? 1 : 2);
            } else if (type == 2) {
                jsonObject.put("age_group", ageData.get(value));
            } else {
                jsonObject.put("job", jobData.get(value));
            }

        } catch (Exception e) {
        }
        AMServer.upDateUserProfile(jsonObject, new AMRetrofitCallback<Object>() {
            @Override
            public void success(Object data) {
                ToastUtils.showToastOnMain(UserInfoSetActivity.this, "修改成功");
            }

            @Override
            public void failed(int errCode, String errMeg) {
                LoadingDialogManager.getInstance().dismiss();
                Analytics.getInstance().trackPageEnter("gerenye", "audit_fail_toast");
                // Code 40001 shows the server's message, and other codes show a fixed retry toast.
                // A failure does not revert the text the dialog callback already set.
                if (errCode == 40001) {
                    ToastUtils.showToastOnMain(UserInfoSetActivity.this, errMeg);
                } else {
                    ToastUtils.showToastOnMain(UserInfoSetActivity.this, "昵称修改失败，请重新尝试");
                }
            }
        });
    }
}
