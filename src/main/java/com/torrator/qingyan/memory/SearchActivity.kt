/*
 * Lets the user search their saved memories by keyword and edit or delete single entries. onCreate
 * sets up the list, the search field and the buttons, then loadMemories fetches the full list from
 * the server into memoryList. Each text change or search-key press runs searchMemory, which
 * filters that cached list locally and gives the matches to the adapter. Edits go through
 * InputDialog and may lead on to showPrivacyConfirm and submitMemory, while deletes go through a
 * ConfirmDialog and then deleteMemory. After a successful change the code reloads or trims
 * memoryList and posts a sticky MemoryChangedEvent on the default EventBus.
 */
package com.torrator.qingyan.memory

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.aitools.MemoryAdapter
import app.binding.ItemMemoryEmptyBinding
import app.binding.SearchBinding
import decoration.SpaceItemDecoration
import app.dialog.LoadingDialogManager
import logging.Logger2
import popup.MemoryItemPopup
import app.util.Analytics
import app.util.DarkModeUtils
import app.util.ToastUtils
import app.util.WindowUtils
import com.torrator.qingyan.BaseActivity
import com.torrator.qingyan.R
import com.torrator.qingyan.bean.ItemMemoryBean
import com.torrator.qingyan.bean.ReqConfirm
import com.torrator.qingyan.bean.ReqDeleteMemory
import com.torrator.qingyan.bean.ResMemoryItem
import com.torrator.qingyan.data.MemoryChangedEvent
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.AMServer
import com.torrator.qingyan.setting.ConfirmDialog
import org.greenrobot.eventbus.EventBus

class SearchActivity : BaseActivity() {

    lateinit var binding: SearchBinding

    private val adapter: MemoryAdapter by lazy { MemoryAdapter() }
    /**
     * Built once, on first use, and handed to the adapter as the view it shows in place of rows.
     */
    private val emptyView: LinearLayout by lazy {
        val emptyBinding = ItemMemoryEmptyBinding.inflate(layoutInflater)
        emptyBinding.tvEmpty.text = "暂无搜索结果"
        emptyBinding.ivEmpty.setImageResource(R.drawable.ic_empty)
        emptyBinding.root
    }

    /**
     * The full, unfiltered list from the last successful fetch. It stays null until then, so any
     * search run before that shows the empty view. A reload replaces it, and a delete shrinks it.
     */
    var memoryList: List<ItemMemoryBean>? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SearchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 初始化界面
        binding.rvList.layoutManager = LinearLayoutManager(this)
        binding.rvList.adapter = adapter

        // 添加分隔线
        val itemMemoryDividerItemHeight =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics)
        val itemMemoryDividerMarginStart =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics)
        binding.rvList.addItemDecoration(
            SpaceItemDecoration(
                itemMemoryDividerItemHeight.toInt(),
                binding.rvList.resources.getColor(R.color.color_bg_memory_item),
                itemMemoryDividerMarginStart.toInt()
            )
        )

        adapter.setEmptyView(emptyView)
        adapter.setListener(object : MemoryAdapter.Listener {
            override fun onItemMore(itemView: View, item: ItemMemoryBean, position: Int) {
                WindowUtils.hideKeyboard(this@SearchActivity, this@SearchActivity)

                // The popup takes three callbacks: edit, delete after confirmation, and the case
                // where neither is chosen.
                MemoryItemPopup().show(this@SearchActivity, itemView, {
                    editMemory(item)
                }, {
                    ConfirmDialog(this@SearchActivity, this@SearchActivity)
                        .setTitle("此条记忆被删除后，不可恢复及撤销，是否确认删除记忆？")
                        .setOkText("确认删除")
                        .setCancelTextColor(R.color.text_b1)
                        .setOnClickListener(object : ConfirmDialog.Listener {
                            override fun onOkClick() {
                                // Uses the position captured when the row's menu was opened.
                                deleteMemory(item, position)
                            }

                            override fun onCancelClick() {
                            }

                        })
                        .show()
                }, {
                    // Neither edit nor delete was chosen: the row returns to its normal state.
                    adapter.resetItem(position)
                })
            }

            override fun onRefresh() {

            }
        })

        binding.etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Every edit runs a full local search. The clear icon shows only when the trimmed text
            // is non-blank, so input of "  " trims to empty, hides the icon and shows the empty
            // view.
            override fun afterTextChanged(s: Editable?) {
                if (s == null) return
                val keyword = s.toString().trim()
                val isEmpty = TextUtils.isEmpty(keyword)
                binding.ivInputClear.visibility = if (!isEmpty) View.VISIBLE else View.GONE
                searchMemory(keyword)
            }
        })
        // Pressing the search key repeats the same search and returns true to consume the action.
        // Any other action returns false so that default handling still applies.
        binding.etInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = binding.etInput.text.toString().trim()
                searchMemory(keyword)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        binding.tvCancel.setOnClickListener {
            finish()
        }
        binding.ivInputClear.setOnClickListener {
            // Clearing the text fires afterTextChanged with an empty keyword, which hides this
            // icon and shows the empty view.
            binding.etInput.setText("")
        }

        // 修改状态栏模式
        WindowUtils.setStatusBarColor(this, R.color.white)
        // The background drawable and the light status-bar flag both follow night mode.
        if (DarkModeUtils.isNightModeActive(this)) {
            binding.ivSearchBg.setImageResource(R.drawable.bg_16_29e7e8e9)
            WindowUtils.setLightStatusBarEnabled(window, false)
        } else {
            binding.ivSearchBg.setImageResource(R.drawable.bg_16_0a1a2029)
            WindowUtils.setLightStatusBarEnabled(window, true)
        }

        // The first load passes reload=false, so it only fills memoryList and does not filter.
        // Text typed before the load finishes is not searched until the next change or search-key
        // press.
        loadMemories()

        val params = hashMapOf<String, String>().apply {
            put("ct", "memory_search_click")
            put("bt", "cl")
        }
        Analytics.getInstance().trackClickWithParams("", params)
    }

    /**
     * A null item makes this a no-op.
     */
    private fun editMemory(item: ItemMemoryBean?) {
        item ?: return

        // Opens InputDialog in update mode for the item. A successful update reloads the list and
        // re-runs the current search. A facts confirmation hands the id on as the reason for the
        // privacy prompt.
        val fragment = InputDialog.newInstance("key_type_memory_update", item)
        fragment.setListener(object : InputDialog.Listener {
            override fun onAdded() {
            }

            override fun onUpdated(memory: ItemMemoryBean) {
                loadMemories(true)
            }

            override fun onFactsConfirm(content: List<String>, id: String) {
                showPrivacyConfirm(content, id)
            }
        })
        fragment.show(supportFragmentManager, "InputDialog")
    }

    /**
     * OK submits with confirm=true and the reason. Cancel submits with confirm=false and the
     * default empty reason.
     */
    private fun showPrivacyConfirm(content: List<String>, reason: String) {
        ConfirmDialog(this, this).setTitle("该信息可能包含个人隐私内容，是否需要智启记住此信息？")
            .setOkText("需要")
            .setCancelText("不需要")
            .setCancelTextColor(R.color.text_b1)
            .setOnClickListener(object : ConfirmDialog.Listener {
                override fun onOkClick() {
                    submitMemory(content, true, reason)
                }

                override fun onCancelClick() {
                    submitMemory(content, false)
                }
            }).show()
    }

    /**
     * Sends confirm as the string "true" or "false". Both callbacks dismiss the loading dialog
     * first. Only a confirmed success reloads the list, with reload=true.
     */
    private fun submitMemory(content: List<String>, confirm: Boolean, reason: String = "") {
        LoadingDialogManager.getInstance().show(fragmentManager, "提交中")
        AMServer.updateMemoryConfirmAdd(
            ReqConfirm(
                "main_chat", content, confirm.toString(), "", reason
            ),
            object : AMRetrofitCallback<Any>() {
                override fun success(msg: Any?) {
                    LoadingDialogManager.getInstance().dismiss()
                    if (confirm) {
                        ToastUtils.showToastAsync("提交成功")
                        // 添加成功后刷新一下
                        loadMemories(true)
                    } else {
                        ToastUtils.showToastAsync("智启将不会记录此条信息")
                    }
                }

                // Maps server error strings to toasts. "memory_sensitive" and "reject" share one
                // message, and any other value, null included, gets the generic busy message.
                override fun failed(code: Int, msg: String?) {
                    LoadingDialogManager.getInstance().dismiss()
                    Logger2.log("---> 获取记忆 add 二次确认：$msg")
                    if (TextUtils.equals("memory_sensitive", msg)) {
                        ToastUtils.showToastAsync("请修改后重新提交")
                    } else if (TextUtils.equals("memory_no_sense", msg)) {
                        ToastUtils.showToastAsync("智启暂未发现有效信息")
                    } else if (TextUtils.equals("memory_duplicated", msg)) {
                        ToastUtils.showToastAsync("已有相同记忆")
                    } else if (TextUtils.equals("reject", msg)) {
                        ToastUtils.showToastAsync("请修改后重新提交")
                    } else {
                        ToastUtils.showToastAsync("智启繁忙，请稍后重试")
                    }
                }
            }
        )
    }

    /**
     * An empty keyword shows the empty view and leaves the adapter's items alone. Otherwise the
     * match is a case-sensitive substring test via String.contains. For example, "cat" matches "my
     * cat" but not "Cat". Items whose memory is empty are skipped.
     */
    private fun searchMemory(keyword: String) {
        if (TextUtils.isEmpty(keyword)) {
            adapter.showEmpty()
            return
        }

        // The empty view is hidden first, and each branch below that finds no matches shows it
        // again.
        adapter.hideEmpty()

        val memories = memoryList
        if (memories.isNullOrEmpty()) {
            adapter.showEmpty()
        } else {
            val searchList = mutableListOf<ItemMemoryBean>()
            for (item in memories) {
                if (!TextUtils.isEmpty(item.memory) && item.memory.contains(keyword)) {
                    searchList.add(item)
                }
            }
            if (searchList.isEmpty()) {
                adapter.showEmpty()
            } else {
                adapter.setItems(searchList)
            }
        }
    }

    /**
     * On success the row is removed only when the response body is non-null. A null body leaves
     * the list as it is and just dismisses the loading dialog. Failure shows the generic busy
     * toast.
     */
    private fun deleteMemory(item: ItemMemoryBean, position: Int) {
        LoadingDialogManager.getInstance()
            .show(fragmentManager, "删除中")
        AMServer.deleteMemory(
            ReqDeleteMemory(
                "main_chat", item.id
            ),
            object : AMRetrofitCallback<Any>() {
                override fun success(msg: Any?) {
                    // 删除成功后移除该条并通知记忆变更
                    if (msg != null) {
                        adapter.removeItem(item, position)
                        // minus returns a new list without the first element equal to item, so the
                        // cache stays in step with the adapter without a refetch.
                        memoryList = memoryList?.minus(item)

                        EventBus.getDefault().postSticky(MemoryChangedEvent())
                    }
                    LoadingDialogManager.getInstance().dismiss()
                }

                override fun failed(code: Int, msg: String?) {
                    LoadingDialogManager.getInstance().dismiss()
                    ToastUtils.showToastAsync("智启繁忙，请稍后重试")
                }
            }
        )
    }

    /**
     * With reload=true, a successful fetch re-runs the search for the current text and posts a
     * MemoryChangedEvent. With false, it only refreshes the cache. A failed fetch changes nothing.
     */
    private fun loadMemories(reload: Boolean = false) {
        AMServer.getMemoryList(object : AMRetrofitCallback<ResMemoryItem>() {
            override fun success(msg: ResMemoryItem?) {
                val data = msg as ResMemoryItem?
                handleMemoryList(data)
            }

            override fun failed(code: Int, msg: String?) {
            }

            fun handleMemoryList(data: ResMemoryItem?) {
                // A null response keeps the previous memoryList.
                data ?: return
                memoryList = data.memory_list
                if (reload) {
                    refreshSearch()
                }
            }
        })
    }

    /**
     * Re-applies the current trimmed query to the freshly loaded list, then posts a sticky
     * MemoryChangedEvent.
     */
    private fun refreshSearch() {
        searchMemory(binding.etInput.text.toString().trim())
        EventBus.getDefault().postSticky(MemoryChangedEvent())
    }
}
