/*
 * Shows the user's voice timbres and the official ones in a two-tab pager, and runs voice cloning
 * from here. Page 0 is the user's list and page 1 is the official list; the adapter keeps the
 * created fragments so this activity can reach them. An optional PARAM_TIMBRE_INFO_FROM intent
 * extra picks the default tab and the title, and sets the static sFromGLMS flag that chooses the
 * analytics category. The clone button starts CreateTimbreActivity for a result, and the returned
 * TimbreCloneItem is sent to the shared data source. The selection observed from
 * TimbreStateViewModel goes back to the caller as the result when the user leaves.
 */
package com.torrator.qingyan.setting.timbre;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.torrator.qingyan.R;
import com.torrator.qingyan.bean.tts.TimbreCloneItem;
import com.torrator.qingyan.bean.tts.TimbreInfoFrom;
import com.torrator.qingyan.bean.tts.TimbreItem;
import com.torrator.qingyan.network.datasource.OnlineTimbreDataSource;
import com.torrator.qingyan.network.datasource.TimbreDataSource;

import app.util.Analytics;
import app.util.AppConfig;
import app.util.ToastUtils;
import app.voice.VoiceCloudUploader;
import logging.Logger2;

public class TimbreSettingsActivity extends AppCompatActivity {

    private static final String TAG = "TimbreSettingsActivity";

    // 跳转到当前页面的跳转意图，用于指定默认的展示频道
    public static final String PARAM_TIMBRE_INFO_FROM = "param_timbre_info_from";

    // 创建音色页面返回的克隆参数
    public static final String PARAM_TIMBRE_CLONE_ITEM = "param_timbre_clone_item";

    // 返回给调用方的音色结果参数
    public static final String PARAM_TIMBRE_ITEM = "param_timbre_item";

    /**
     * Matched against TimbreInfoFrom.getFrom() in isFromAgent to choose the page title.
     */
    public static final String VALUE_SOURCE_AGENT = "agent";

    /**
     * Indexed by pager position, so the order must match the adapter: index 0 is the user's
     * voices, index 1 the official ones.
     */
    private final String[] tabTitles = {"我的声音", "官方声音"};

    private TabLayout tabLayout;

    private ViewPager2 viewPager;

    /**
     * Created in initView; its getFragment only returns pages the pager has already asked it to
     * create.
     */
    private TimbreSettingsFragmentAdapter mTimbreSettingsFragmentAdapter;

    // 从GLMS跳转到本页面的标识，如果为true，则把一些信息埋点埋为给GLMS用到，默认为false
    public static boolean sFromGLMS = false;

    // 跳转意图中携带的意图参数
    private TimbreInfoFrom mTimbreInfoFrom;

    /**
     * Activity-scoped instance, so it survives configuration changes; its LiveData is observed in
     * onCreate.
     */
    private TimbreStateViewModel mTimbreStateViewModel;

    private View mBack;
    private TextView mTvTitle;

    private ActivityResultLauncher<Intent> mCreateTimbreActivityResultLauncher;

    private TimbreDataSource mTimbreDataSource;

    /**
     * Latest timbre emitted by the view model; setResultForAgent returns it, and it stays null
     * until the first emission.
     */
    private TimbreItem mTimbreItem;

    private View mBtnCloneBimbre;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger2.d(TAG, "onCreate called.");

        setContentView(R.layout.activity_timbre_settings);

        setupFullscreenShow();

        if (savedInstanceState != null) {
            // Restores the extra saved in onSaveInstanceState, but parseIntentArg below reassigns
            // this field whenever an intent is present.
            this.mTimbreInfoFrom = savedInstanceState.getParcelable(PARAM_TIMBRE_INFO_FROM);
        }

        mTimbreStateViewModel = new ViewModelProvider(this).get(TimbreStateViewModel.class);

        // Must run before initView, because the title, the adapter arguments and the default tab
        // all read mTimbreInfoFrom.
        parseIntentArg();

        getTimbreDataSourceInstance();

        // registerForActivityResult must be called before the activity reaches STARTED, so it is
        // done here in onCreate.
        initActivityResultLauncher();

        initView();

        // Caches each selection so that pressing back or the back icon can return it to the
        // caller.
        mTimbreStateViewModel.getTimbreItemMutableLiveData().observe(this, new Observer<TimbreItem>() {
            @Override
            public void onChanged(TimbreItem s) {
                mTimbreItem = s;
            }
        });

        mTimbreStateViewModel.deleteAllMyTimbreMutableLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean deleted) {
                // After all user timbres are deleted, the pager moves to the official tab (unless
                // it is already there), and that page's fragment is told to downgradeMarker.
                if (deleted) {
                    if (viewPager.getCurrentItem() == 0) {
                        viewPager.setCurrentItem(1);
                    }
                    OfficialTimbreFragment timbreFragment = (OfficialTimbreFragment) mTimbreSettingsFragmentAdapter.getFragment(1);
                    timbreFragment.downgradeMarker();
                }
            }
        });

    }

    /* --- 内部功能实现 --- */

    private void initActivityResultLauncher() {
        mCreateTimbreActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // A cancelled or non-OK result from CreateTimbreActivity ends here without
                // changing state.
                if (result.getResultCode() != Activity.RESULT_OK) {
                    Logger2.d(TAG, "failed to cloneTimbre, onActivityResult resultCode isn't RESULT_OK");
                    return;
                }

                Intent data = result.getData();
                if (data == null) {
                    Logger2.d(TAG, "failed to cloneTimbre, onActivityResult data is null.");
                    return;
                }

                // A missing extra gives null, which cloneTimbre rejects before setting any state.
                TimbreCloneItem timbreCloneItem = data.getParcelableExtra(PARAM_TIMBRE_CLONE_ITEM);
                cloneTimbre(timbreCloneItem);
            }
        });
    }

    /**
     * In-flight guard read by the clone button and isIsCloning. It is set before the upload starts
     * and cleared on the UI thread in both callbacks, or right away when no fragment is found.
     */
    private boolean mIsCloning = false;
    private void cloneTimbre(TimbreCloneItem timbreCloneItem) {
        if (timbreCloneItem == null) {
            Logger2.d(TAG, "failed to cloneTimbre, timbreCloneItem is null.");
            return;
        }

        mIsCloning = true;

        // Clone results belong in the user's list, so the pager is forced to page 0 before that
        // fragment is looked up. For example, from the official tab, position 1 becomes 0.
        int position = viewPager.getCurrentItem();
        if (position != 0) {
            position = 0;
            viewPager.setCurrentItem(position);
        }

        // May be null if the adapter has not created page 0 yet; the flag is then released and
        // nothing is uploaded.
        final TimbreFragment fragment = mTimbreSettingsFragmentAdapter.getFragment(position);
        if (fragment == null) {
            mIsCloning = false;
            return;
        }

        // Puts the fragment into its adding state. On failure resetAdding undoes it; on success
        // the list is reloaded instead.
        fragment.setAdding();

        // The analytics category is "createglms" when the page was opened with a TimbreInfoFrom
        // extra, and "detail" otherwise. The same rule is used for the other events.
        if (sFromGLMS) {
            Analytics.getInstance().trackPf("createglms", "record_success");
        } else {
            Analytics.getInstance().trackPf("detail", "record_success");
        }


        mTimbreDataSource.cloneTimbre(timbreCloneItem.getAudioPath(),
                timbreCloneItem.getContent(),
                timbreCloneItem.getAsrContent(),
                "assistant",
                new VoiceCloudUploader.UploadCallback() {
                    @Override
                    public void onFail(Throwable throwable) {
                        Logger2.e(TAG, "failed to cloneTimbre", throwable);

                        // runOnUiThread runs the block at once when already on the main thread and
                        // posts it otherwise, so the fragment and the flag are always changed on
                        // the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToastAsync("音色合成失败，请重试");

                                fragment.resetAdding();

                                mIsCloning = false;
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        if (sFromGLMS) {
                            Analytics.getInstance().trackPf("createglms", "voice_create_success");
                        } else {
                            Analytics.getInstance().trackPf("detail", "voice_create_success");
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToastAsync("音色合成成功");

                                fragment.getTimbreList();
                                mIsCloning = false;
                            }
                        });
                    }
                });
    }

    private void getTimbreDataSourceInstance() {
        // All instances of this page use the one shared OnlineTimbreDataSource object.
        mTimbreDataSource = OnlineTimbreDataSource.INSTANCE;
    }

    @Override
    public void onBackPressed() {
        Logger2.d("BackTest", "onBackPressed: Activity triggered");
        // The result must be set before super.onBackPressed() finishes the activity, or the caller
        // gets no data.
        setResultForAgent();

        // 调用默认实现
        super.onBackPressed();
    }

    // 解析跳转意图里的参数
    private void parseIntentArg() {
        // The flag is static and outlives earlier instances of this page, so it is reset on every
        // creation. It becomes true only when the intent carries the extra.
        sFromGLMS = false;

        Intent intent = getIntent();

        if (intent == null) {
            return;
        }

        mTimbreInfoFrom = intent.getParcelableExtra(PARAM_TIMBRE_INFO_FROM);

        if (mTimbreInfoFrom != null) {
            sFromGLMS = true;
        } else {
            sFromGLMS = false;
        }

    }

    private void initView() {
        mTvTitle = findViewById(R.id.tv_title);
        // The title is the agent-library one only when getFrom() equals VALUE_SOURCE_AGENT.
        mTvTitle.setText(isFromAgent() ? "我的音色库" : "音色设置");

        mBack = findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultForAgent();
                finish();
            }
        });

        mBtnCloneBimbre = findViewById(R.id.btn_go_to_clone_timbre);
        mBtnCloneBimbre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second clone is refused while one is uploading; the user gets a toast and
                // nothing is launched.
                if (mIsCloning) {
                    ToastUtils.showToastAsync("音色合成中，请稍等");
                    return;
                }

                if (sFromGLMS) {
                    Analytics.getInstance().trackClick("createglms", "voice_create");
                } else {
                    Analytics.getInstance().trackClick("detail", "voice_create");
                }

                startCreateTimbreActivity();
            }
        });

        // 初始化 TabLayout 和 ViewPager2
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);

        // 设置 ViewPager2 的适配器
        mTimbreSettingsFragmentAdapter = new TimbreSettingsFragmentAdapter(this, mTimbreInfoFrom);
        viewPager.setAdapter(mTimbreSettingsFragmentAdapter);
        // With only two pages, this keeps the neighbouring page created as well as the visible
        // one.
        viewPager.setOffscreenPageLimit(2);

        // 绑定 TabLayout 和 ViewPager2
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            // 设置自定义 tab 视图
            tab.setCustomView(createTabView(TimbreSettingsActivity.this, tabTitles[position], R.drawable.icon_timbre_unselected));
        }).attach();


        // 初始化已存在的 Tab 的状态
        TabLayout.Tab tab = tabLayout.getTabAt(0); // 获取第一个 tab
        // The listener is attached only after this point, so the initial tab 0 would never get the
        // selected style without this manual update.
        if (tab != null && tab.getCustomView() != null) {
            updateTabView(tab, true); // 更新样式为选中状态
        }

        // 监听 Tab 选中状态的变化
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 确保对应的 view 被加载完后再进行更新 tab 视图
                tab.view.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTabView(tab, true);
                    }
                });
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // 确保对应的 view 被加载完后再进行更新 tab 视图
                tab.view.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTabView(tab, false);
                    }
                });
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });



        // 根据来源或当前选择的音色决定是否默认进入官方音色页面
        if (isDefaultEnterOfficialTab()) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * With a TimbreInfoFrom extra, the official tab opens only when its type is "official".
     * Without it, the official tab opens when a current timbre exists and is not a person type, so
     * a null current timbre opens the user's tab.
     */
    private boolean isDefaultEnterOfficialTab() {
        if (mTimbreInfoFrom != null) {
            return TextUtils.equals(mTimbreInfoFrom.getType(), "official");
        }

        TimbreItem timbreItem = AppConfig.getInstance().getCurrentTimbreItem();

        return timbreItem != null && !timbreItem.isPersonType();
    }

    private boolean isFromAgent() {
        if (mTimbreInfoFrom == null) {
            return false;
        }

        return TextUtils.equals(mTimbreInfoFrom.getFrom(), VALUE_SOURCE_AGENT);
    }

    /**
     * Always reports RESULT_OK; when no timbre was observed, the intent carries no
     * PARAM_TIMBRE_ITEM extra.
     */
    private void setResultForAgent() {
        Intent intentData = new Intent();

        if (mTimbreItem != null) {
            intentData.putExtra(PARAM_TIMBRE_ITEM, mTimbreItem);
        }

        setResult(Activity.RESULT_OK, intentData);
    }

    /**
     * Indexed by tab position in updateTabView, so it needs at least as many entries as the
     * adapter's two pages.
     */
    private int[] iconsSelected = {
            R.drawable.icon_timbre_selected,
            R.drawable.icon_timbre_selected,
            R.drawable.icon_timbre_selected
    };
    private int[] iconsUnselected = {
            R.drawable.icon_timbre_unselected,
            R.drawable.icon_timbre_unselected,
            R.drawable.icon_timbre_unselected
    };

    // 创建自定义的 tab 视图
    private View createTabView(Context context, String tabName, int iconResId) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.tab_custom_view_tembre_settings, null);
        ImageView tabIcon = tabView.findViewById(R.id.tab_icon);
        TextView tabTitle = tabView.findViewById(R.id.tab_title);

        tabIcon.setImageResource(iconResId); // 设置图标
        tabTitle.setText(tabName); // 设置标题

        return tabView;
    }

    // 更新自定义 tab 视图的状态
    private void updateTabView(TabLayout.Tab tab, boolean isSelected) {
        View tabView = tab.getCustomView();
        if (tabView == null) return;

        ImageView tabIcon = tabView.findViewById(R.id.tab_icon);
        TextView tabTitle = tabView.findViewById(R.id.tab_title);

        // 获取当前 tab 的位置并更新图标
        int position = tab.getPosition();
        // The position from tab.getPosition() indexes the icon arrays directly; a third page would
        // still have icons, but a fourth would throw.
        tabIcon.setImageResource(isSelected ? iconsSelected[position] : iconsUnselected[position]);

        // 更新文字颜色和样式
        tabTitle.setTextColor(ContextCompat.getColor(tabView.getContext(),
                isSelected ? R.color.tab_selected_color : R.color.tab_unselected_color));
        // setTypeface(typeface, style) keeps the current family and only switches between bold and
        // normal.
        Typeface typeface = tabTitle.getTypeface();
        if (isSelected) {
            tabTitle.setTypeface(typeface, Typeface.BOLD); // 字体变为加粗
        } else {
            tabTitle.setTypeface(typeface, Typeface.NORMAL); // 字体变为普通
        }
    }

    private void startCreateTimbreActivity() {
        Intent intent = new Intent(this, CreateTimbreActivity.class);

        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_in_up, R.anim.slide_out_down);

        // Goes through the registered launcher, so the clone result arrives in the callback set up
        // by initActivityResultLauncher.
        mCreateTimbreActivityResultLauncher.launch(intent, options);
    }

    /**
     * FLAG_TRANSLUCENT_STATUS is added and then cleared, so only FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
     * remains in effect. That flag is required for setStatusBarColor to take effect.
     */
    private void setupFullscreenShow() {
        Window window = getWindow();
        // 添加FLAG_TRANSLUCENT_STATUS旗标
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 添加FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS旗标，代表window对象将负责管理系统列的背景
        window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 清除FLAG_TRANSLUCENT_STATUS旗标
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 隐藏导航栏，内容区域扩展到状态栏位置，状态栏使用深色图标
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        );

        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so the restore branch in onCreate can read it after recreation.
        outState.putParcelable(PARAM_TIMBRE_INFO_FROM, mTimbreInfoFrom);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /* --- 封装属性访问 --- */

    public boolean isIsCloning() {
        // Lets other classes check whether a clone upload is still in flight.
        return mIsCloning;
    }

}
