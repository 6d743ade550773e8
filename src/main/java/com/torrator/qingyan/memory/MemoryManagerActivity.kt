/*
 * Lists, adds, edits, deletes and clears the user's stored memories for the "main_chat" scope, and
 * switches whether new memories are saved at all, through AMServer calls. onCreate wires the views
 * and the adapter listener, then initData fetches the list together with the save switch. Most
 * successful changes end by calling initData again, which recomputes the add button's limit state
 * and the search and clear visibility from the server result. New facts come back from InputDialog
 * and pass through the privacy prompt in confirmSaveMemory before submitMemory sends them.
 * memorySaveState is shared by toggleSaveState and initData.
 */
package com.torrator.qingyan.memory

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.aitools.MemoryAdapter
import app.binding.MemoryManagerBinding
import decoration.SpaceItemDecoration
import app.dialog.LoadingDialogManager
import app.home.NetworkUtils
import app.util.Analytics
import app.util.ApiUrls
import app.util.ClickThrottle
import app.util.DarkModeUtils
import app.util.ToastUtils
import app.util.WindowUtils
import app.util.throttleClick
import com.torrator.qingyan.BaseActivity
import com.torrator.qingyan.FullScreenWebViewContainerActivity
import com.torrator.qingyan.R
import com.torrator.qingyan.bean.ItemMemoryBean
import com.torrator.qingyan.bean.ReqConfirm
import com.torrator.qingyan.bean.ReqDeleteAllMemory
import com.torrator.qingyan.bean.ReqDeleteMemory
import com.torrator.qingyan.bean.ResMemoryItem
import com.torrator.qingyan.data.MemoryChangedEvent
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.AMServer
import com.torrator.qingyan.setting.ConfirmDialog
import logging.Logger2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import popup.MemoryItemPopup

/**
 * 记忆管理页面
 */
class MemoryManagerActivity : BaseActivity() {
    /**
     * When the fetched list holds this many entries or more, the add button is dimmed to 0.5 alpha
     * and disabled; for example, deleting one of 100 items leaves 99, which is below the limit, so
     * deleteMemory enables the button again.
     */
    private val memoryLimit = 100


    /**
     * Assigned at the start of onCreate; every server callback below reads it, so none of them may
     * run before onCreate.
     */
    private lateinit var binding: MemoryManagerBinding
    /**
     * Created on first access, which is the setListener call in onCreate, so the same adapter
     * instance serves the listener and the RecyclerView.
     */
    private val memoryAdapterHolder: MemoryAdapter by lazy {
        MemoryAdapter()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MemoryManagerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // With a transparent status bar the content draws beneath it, so the title's top margin is
        // set to the status bar height to keep it visible; this only happens when the title sits
        // in a ConstraintLayout.
        WindowUtils.setTransparentStatusBar(this.window)
        val statusBarHeight = WindowUtils.getStatusBarHeight(this)

        if (binding.tvTitle.layoutParams is ConstraintLayout.LayoutParams) {
            val layoutParams: ConstraintLayout.LayoutParams =
                binding.tvTitle.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = statusBarHeight
            binding.tvTitle.layoutParams = layoutParams
        }
        // In night mode the status bar is told not to use light-mode icons, so the icons keep
        // contrast against the dark background.
        val darkModeStatus = DarkModeUtils.isNightModeActive(this)
        WindowUtils.setLightStatusBarEnabled(this@MemoryManagerActivity.window, !darkModeStatus)

        // Records a click event with the memory_learn_click label, then opens the memory
        // introduction page in the full-screen web view, passing its address under the "url"
        // extra.
        binding.ivDescribes.setOnClickListener {
            val map = HashMap<String, String>()
            map["ct"] = "memory_learn_click"
            map["bt"] = "cl"
            Analytics.getInstance().trackClickWithParams("", map)
            val intent = Intent(this, FullScreenWebViewContainerActivity::class.java)
            intent.putExtra("url", ApiUrls.getMemoryIntroUrl())
            startActivity(intent)
        }

        binding.ivBack.setOnClickListener {
            finish()
        }
        // The switch icon uses throttleClick rather than a plain listener; each accepted tap flips
        // the state and sends one server request.
        binding.ivMemorySaveState.throttleClick {

            toggleSaveState()
        }
        binding.ivMemberSearch.setOnClickListener {
            startActivity(  Intent(this, SearchActivity::class.java))
        }
        // Clearing needs two steps: this tap only records analytics and opens the confirmation;
        // the request is sent from onOkClick.
        binding.tvMemoryClear.setOnClickListener {
            val map = HashMap<String, String>()
            map["ct"] = "memory_clear_click"
            map["bt"] = "cl"
            Analytics.getInstance().trackClickWithParams("", map)
            ConfirmDialog(this, this)
                .setTitle("智启将忘记其记忆的有关您的聊天的所有信息，此操作无法撤销。是否确认清空记忆？")
                .setOkText("确认清空")
                .setCancelTextColor(R.color.text_b1)
                .setOnClickListener(object : ConfirmDialog.Listener {
                    override fun onOkClick() {
                        // When ClickThrottle reports the tap as throttled, neither the analytics
                        // event nor the clear request happens.
                        if (!ClickThrottle.isThrottled()) {
                            val map = HashMap<String, String>()
                            map["ct"] = "memory_clearcheck_click"
                            map["bt"] = "cl"
                            Analytics.getInstance().trackClickWithParams("", map)
                            clearAllMemory()
                        }
                    }

                    override fun onCancelClick() {

                    }
                })
                .show()
        }
        binding.tvMemoryAdd.setOnClickListener {
            val map = HashMap<String, String>()
            map["ct"] = "memory_add_click"
            map["bt"] = "cl"
            Analytics.getInstance().trackClickWithParams("", map)
            showMemoryInputDialog(true)
        }

        // Picks the add button's text color for the current mode and applies the status bar icon
        // setting again.
        if (darkModeStatus) {
            binding.tvMemoryAdd.setTextColor(resources.getColor(R.color.other_phone_login))
            WindowUtils.setLightStatusBarEnabled(this@MemoryManagerActivity.window, false)
        } else {
            binding.tvMemoryAdd.setTextColor(resources.getColor(R.color.text_Blue1))
            WindowUtils.setLightStatusBarEnabled(this@MemoryManagerActivity.window, true)
        }
        memoryAdapterHolder.setListener(object : MemoryAdapter.Listener {
            // The popup takes three callbacks: edit opens the input dialog in update mode, delete
            // asks for confirmation before deleteMemory, and the third resets the item at that
            // position in the adapter.
            override fun onItemMore(itemView: View, item: ItemMemoryBean, position: Int) {
                val popupWindow = MemoryItemPopup()
                popupWindow.show(
                    this@MemoryManagerActivity,
                    itemView,
                    {
                        showMemoryInputDialog(false, item, position)
                        val map = HashMap<String, String>()
                        map["ct"] = "memory_edit_click"
                        map["bt"] = "cl"
                        Analytics.getInstance().trackClickWithParams("", map)
                    },
                    {
                        val map = HashMap<String, String>()
                        map["ct"] = "memory_delete_click"
                        map["bt"] = "cl"
                        Analytics.getInstance().trackClickWithParams("", map)
                        ConfirmDialog(this@MemoryManagerActivity, this@MemoryManagerActivity)
                            .setTitle("此条记忆被删除后，不可恢复及撤销，是否确认删除记忆？")
                            .setOkText("确认删除")
                            .setCancelTextColor(R.color.text_b1)
                            .setOnClickListener(object : ConfirmDialog.Listener {
                                override fun onOkClick() {
                                    deleteMemory(item, position)
                                }

                                override fun onCancelClick() {
                                }
                            })
                            .show()
                    },
                    {
                        memoryAdapterHolder.resetItem(position)
                    })
            }

            // Called by the adapter to retry; it shows the loading state first so the list does
            // not keep showing the old error while initData runs.
            override fun onRefresh() {
                memoryAdapterHolder.showLoading()
                initData()
            }
        })

        binding.rvMemoryList.layoutManager = LinearLayoutManager(this)
        binding.rvMemoryList.adapter = memoryAdapterHolder
        // Both sizes are converted from dp using the system display metrics; at a density of 3.0,
        // 1dp becomes 3px and 16dp becomes 48px.
        binding.rvMemoryList.addItemDecoration(
            SpaceItemDecoration(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1f,
                    Resources.getSystem().displayMetrics
                ).toInt(),
                binding.rvMemoryList.resources.getColor(R.color.color_bg_memory_item),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    16f,
                    Resources.getSystem().displayMetrics
                ).toInt()
            )
        )

        // First load: the loading state is shown until initData's callback replaces it with items,
        // an empty list or the error view.
        memoryAdapterHolder.showLoading()
        initData()

        // 埋点
        val map = HashMap<String, String>()
        // A page view event is sent once for each onCreate.
        map["ct"] = "memory_managepage_pop"
        map["bt"] = "pv"
        Analytics.getInstance().trackClickWithParams("", map)
    }

    /**
     * 添加记忆
     */
    private fun submitMemory(prompt: List<String>, saveMemory: Boolean, id: String = "") {
        LoadingDialogManager.getInstance().show(fragmentManager, "提交中")
        AMServer.updateMemoryConfirmAdd(
            ReqConfirm(
                "main_chat",
                prompt,
                saveMemory.toString(),
                "",
                id
            ), object : AMRetrofitCallback<Any>() {

                override fun success(result: Any?) {
                    LoadingDialogManager.getInstance().dismiss()
                    if (saveMemory) {
                        initData()
                        ToastUtils.showToastAsync("提交成功")
                    } else {
                        ToastUtils.showToastAsync("智启将不会记录此条信息")
                    }
                }

                override fun failed(code: Int, message: String?) {
                    LoadingDialogManager.getInstance().dismiss()
                    // The failure message is matched exactly against known server codes;
                    // TextUtils.equals accepts a null message, which falls through to the generic
                    // busy toast.
                    Logger2.log("---> 获取记忆 add 二次确认：${message}")
                    if (TextUtils.equals("memory_sensitive", message)) {// 敏感信息
                        ToastUtils.showToastAsync("请修改后重新提交")
                    } else if (TextUtils.equals("memory_no_sense",message)){
                        ToastUtils.showToastAsync("智启暂未发现有效信息")
                    }else if (TextUtils.equals("memory_duplicated", message)) {// 重复信息
                        ToastUtils.showToastAsync("已有相同记忆")
                    } else if (TextUtils.equals("reject", message)) {
                        ToastUtils.showToastAsync("请修改后重新提交")
                    } else { // other
                        ToastUtils.showToastAsync("智启繁忙，请稍后重试")
                    }
                }
            })
    }

    /**
     * 清除所有记忆
     */
    private fun clearAllMemory() {
        // Once confirmed, all memories for the scope are deleted. A success with a null result
        // only dismisses the loading dialog, and the list is not reloaded.
        LoadingDialogManager.getInstance().show(fragmentManager, "删除中")
        AMServer.deleteAllMemory(ReqDeleteAllMemory("main_chat"),
            object : AMRetrofitCallback<Any>() {
                override fun success(result: Any?) {
                    if (result != null) {
                        ToastUtils.showToastAsync("清空完成")
                        initData()
                    }
                    LoadingDialogManager.getInstance().dismiss()
                }

                override fun failed(code: Int, message: String?) {
                    LoadingDialogManager.getInstance().dismiss()
                    ToastUtils.showToastAsync("智启繁忙，请稍后重试")
                    Logger2.log("---> 获取记忆 删除全部：${message}")
                }
            })
    }

    /**
     * 删除记忆
     */
    private fun deleteMemory(bean: ItemMemoryBean, position: Int) {
        // Removes a single memory and updates the adapter in place instead of reloading. After
        // removal it enables the add button again if the count is below memoryLimit, and when the
        // list becomes empty it hides search and clear and removes the list background, matching
        // initData's empty state.
        LoadingDialogManager.getInstance().show(fragmentManager, "删除中")
        AMServer.deleteMemory(
            ReqDeleteMemory("main_chat", bean.id),
            object : AMRetrofitCallback<Any>() {
                override fun success(result: Any?) {
                    if (result != null) {
                        memoryAdapterHolder.removeItem(bean, position)
                        if (memoryAdapterHolder.getItems().size < memoryLimit) {
                            binding.tvMemoryAdd.alpha = 1f
                            binding.tvMemoryAdd.isEnabled = true
                        }
                        if (memoryAdapterHolder.getItems().isEmpty()) {
                            binding.ivMemberSearch.visibility=View.GONE
                            binding.tvMemoryClear.visibility = View.GONE
                            binding.rvMemoryList.setBackgroundResource(0);
                        }
                    }
                    LoadingDialogManager.getInstance().dismiss()
                }

                override fun failed(code: Int, message: String?) {
                    LoadingDialogManager.getInstance().dismiss()
                    ToastUtils.showToastAsync("智启繁忙，请稍后重试")
                    Logger2.log("---> 获取记忆 删除：${message}")
                }
            })
    }

    /**
     * isAdd selects the dialog mode key; memory is null when adding. Facts confirmed in the dialog
     * go through the privacy prompt, while additions and updates the dialog reports as done only
     * trigger a reload.
     */
    private fun showMemoryInputDialog(isAdd: Boolean, memory: ItemMemoryBean? = null, position: Int = -1) {
        val dialog = if (isAdd) {
            InputDialog.newInstance("key_type_memory_add", memory)
        } else {
            InputDialog.newInstance("key_type_memory_update", memory)
        }
        dialog.setListener(object : InputDialog.Listener {
            override fun onFactsConfirm(prompt: List<String>, id: String) {
                confirmSaveMemory(prompt, id)
            }

            override fun onAdded() {
                initData()
            }

            override fun onUpdated(memory: ItemMemoryBean) {
                initData()
            }
        })
        dialog.show(supportFragmentManager, "InputDialog")
    }

    /**
     * "需要" submits the facts with the id and saving on; "不需要" submits them with saving off and no
     * id.
     */
    private fun confirmSaveMemory(facts: List<String>, id: String) {
        ConfirmDialog(this, this@MemoryManagerActivity)
            .setTitle("该信息可能包含个人隐私内容，是否需要智启记住此信息？")
            .setOkText("需要")
            .setCancelText("不需要")
            .setCancelTextColor(R.color.text_b1)
            .setOnClickListener(object : ConfirmDialog.Listener {
                override fun onCancelClick() {
                    submitMemory(facts, false)
                }

                override fun onOkClick() {
                    submitMemory(facts, true, id)
                }
            })
            .show()
    }

    /**
     * Shared with initData, which overwrites it with the server's memory_status on every
     * successful load.
     */
    private var memorySaveState = true
    private fun toggleSaveState() {
        // The flag flips before the request is sent, and the analytics event records the new
        // value. The icon changes only on success; on failure the flag flips back, so the icon and
        // the flag still agree.
        memorySaveState = !memorySaveState
        val map = HashMap<String, String>()
        map["ct"] = "memory_switch_click"
        map["bt"] = "cl"
        map["extra"] = if (memorySaveState) "open" else "close"
        Analytics.getInstance().trackClickWithParams("", map)
        AMServer.updateMemorySaveState(memorySaveState, object : AMRetrofitCallback<Any>() {
            override fun success(result: Any?) {
                if (memorySaveState) {
                    binding.ivMemorySaveState.setImageResource(R.drawable.icon_turn_on)
                } else {
                    binding.ivMemorySaveState.setImageResource(R.drawable.icon_turn_off)
                }
            }

            override fun failed(code: Int, message: String?) {
                ToastUtils.showToastAsync("智启繁忙，请稍后重试")
                memorySaveState = !memorySaveState
                Logger2.log("---> 获取记忆 关闭：${message}")
            }
        })
    }

    /**
     * When the device is offline, the network error view is shown and no request is sent. A null
     * response returns early and leaves the current UI unchanged.
     */
    private fun initData() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            memoryAdapterHolder.showNetworkError()
            return
        }
        AMServer.getMemoryList(object : AMRetrofitCallback<ResMemoryItem>() {
            override fun success(res: ResMemoryItem?) {
                if (res == null) {
                    return
                }
                res as ResMemoryItem
                memorySaveState=res.memory_status
                if (memorySaveState){
                    binding.ivMemorySaveState.setImageResource(R.drawable.icon_turn_on)
                }else{
                    binding.ivMemorySaveState.setImageResource(R.drawable.icon_turn_off)
                }
                val memoryList = res.memory_list
                // A null or empty list clears the adapter and hides search and clear; the add
                // button's enabled state is left untouched in this case.
                if ((memoryList == null || memoryList.isEmpty())) {
                    memoryAdapterHolder.clearItems()
                    binding.ivMemberSearch.visibility=View.GONE
                    binding.tvMemoryClear.visibility = View.GONE
                    binding.rvMemoryList.setBackgroundResource(0);
                } else {
                    // The list background is set only when the current one differs from the
                    // drawable returned here.
                    if (binding.rvMemoryList.background!=this@MemoryManagerActivity.getDrawable(R.drawable.bg_memory_list)){
                        binding.rvMemoryList.setBackgroundResource(R.drawable.bg_memory_list);
                    }
                    memoryAdapterHolder.setItems(memoryList.toMutableList())
                    binding.ivMemberSearch.visibility=View.VISIBLE
                    binding.tvMemoryClear.visibility = View.VISIBLE
                    // At or above the limit the add button is dimmed and disabled. Below it, the
                    // button is restored only if it was disabled, so an enabled button is left as
                    // is.
                    if (res.memory_list.size >=memoryLimit){
                        binding.tvMemoryAdd.alpha =0.5f
                        binding.tvMemoryAdd.isEnabled =false
                    }else{
                        if (!binding.tvMemoryAdd.isEnabled){
                            binding.tvMemoryAdd.alpha =1f
                            binding.tvMemoryAdd.isEnabled =true
                        }
                    }
                }
            }

            // On failure the error view replaces the list, and search and clear are hidden, so no
            // action is offered against data that did not load.
            override fun failed(code: Int, message: String?) {
                Logger2.log("---> 获取记忆失败：${message}")
                ToastUtils.showToastAsync("智启繁忙，请稍后重试")
                memoryAdapterHolder.showNetworkError()
                binding.rvMemoryList.setBackgroundResource(0);
                binding.ivMemberSearch.visibility=View.GONE
                binding.tvMemoryClear.visibility = View.GONE
            }
        })
    }


    /**
     * Sticky delivery means an event posted while the page was paused arrives when register runs
     * in onResume. Removing it stops the next register from delivering the same event again, and
     * each delivery reloads the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public fun onEventMessage(messageEvent: MemoryChangedEvent) {
        EventBus.getDefault().removeStickyEvent(messageEvent)
        initData()
    }

    override fun onPause() {
        // Unregistering here pairs with the register in onResume, so events are received only
        // while the page is in the foreground.
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    /**
     * Subscription is active only between onResume and onPause. A sticky MemoryChangedEvent posted while
     * this page is paused is delivered when it resumes.
     */
    override fun onResume() {
        EventBus.getDefault().register(this)
        super.onResume()
    }
}
