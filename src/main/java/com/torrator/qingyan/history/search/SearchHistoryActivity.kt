/*
 * Lets the user search past conversations, then open or delete matching ones. Typed text goes to
 * SearchHistoryViewModel through updateQuery. The IME search key and tag taps also save the term
 * and call searchHistory. The view model's search, load-more and delete flows are collected in
 * initListener, and they decide which panel is visible and what the adapter shows. When the search
 * state is SearchEmpty, saved search terms are read from AppConfig as a JSON string list and shown
 * as tags. needRefresh records changes to history data (a deletion, or a subscription marked
 * read), so leaving through the cancel button or back returns RESULT_OK.
 */
package com.torrator.qingyan.history.search

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.torrator.qingyan.AgentUtils
import com.torrator.qingyan.BaseActivity
import com.torrator.qingyan.R
import com.torrator.qingyan.bean.history.SearchHistoryItemData
import com.torrator.qingyan.bean.news.Tag
import com.torrator.qingyan.history.HistoryDataUtil
import android.view.Gravity
import app.binding.SearchHistoryBinding
import app.dialog.CustomDialog
import app.home.ScreenUtils
import app.dialog.LoadingDialogManager
import app.util.AppConfig
import app.util.DarkModeUtils
import app.util.JsonUtils
import app.util.ToastUtils
import app.util.WindowUtils
import app.decor.SpacingItemDecoration
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.Logger2
import org.json.JSONObject
import app.util.hide
import app.util.invisible
import app.util.throttleClick
import app.util.setVisible
import kotlinx.coroutines.flow.distinctUntilChanged
import reactivecircus.flowbinding.android.widget.textChanges
import app.util.show
class SearchHistoryActivity : BaseActivity() {

    private lateinit var binding: SearchHistoryBinding
    private lateinit var viewModel: SearchHistoryViewModel

    /**
     * Set when a row is deleted or an unread subscription item is opened. tvCancel and
     * onBackPressed then call setResult(RESULT_OK) before finishing; otherwise no result is set.
     */
    private var needRefresh = false

    /**
     * Invoked by the adapter's delete callback. It asks for confirmation first and forwards
     * conversationId and position only when the positive button is pressed. The title comes from
     * HistoryDataUtil.buildDeleteConfirmTips with a count of 1.
     */
    private fun deleteHistoryItem(conversationId: String, position: Int) {
        CustomDialog(this)
            .build()
            .reset()
            .setMessageGravity(Gravity.CENTER)
            .setTitle(HistoryDataUtil.buildDeleteConfirmTips(1, this))
            .setNegativeButton(R.string.cancel, R.color.text_b1) { onDeleteCancel() }
            .setPositiveButton(R.string.confirm_delete, R.color.phone_code_resend) { onDeleteConfirm(conversationId, position) }
            .show()
    }

    /**
     * 删除对话历史记录
     */
    private fun onDeleteConfirm(conversationId: String, position: Int) {
        // position is handed to the view model, and the delete collector in initListener later
        // removes the row at the index reported in DeleteHistorySuccess.
        viewModel.deleteHistoryRecord(conversationId, position)
    }

    /**
     * 取消删除对话历史
     */
    private fun onDeleteCancel() {

    }

    /**
     * Created as a field so initView can attach it to the list. Its two callbacks are the row
     * delete handler above and the row open handler below, and each receives the row's data and
     * its adapter position.
     */
    private val adapter = SearchHistoryAdapter(::deleteHistoryItem, ::enterConversationDetail)

    /**
     * Builds a JSON router describing the conversation and hands it to AgentUtils together with
     * the assistant id. When metaData is null, the subscription fields default to an empty id and
     * read = true. For example, an item with assistantId 7 gets key "assistant_7".
     */
    private fun enterConversationDetail(item: SearchHistoryItemData, position: Int) {
        val router = JSONObject()
        router.put("key", "assistant_${item.assistantId}")
        router.put("id", item.conversationId)
        router.put("assistant_id", item.assistantId)
        router.put("navigate_from", "native")
        //订阅传参
        router.put("subscribe_id", item.metaData?.subscribeId ?: "")
        router.put("subscribe_is_read", item.metaData?.subscribeIsRead ?: true)
        //PPT传参
        if ("engine_ppt" == item.metaData?.chatMode || "engine_poster" == item.metaData?.chatMode) {
            router.put("current_pptmode", item.metaData?.chatMode ?: "")
        }
        AgentUtils.startAgentActivityWithKey(this, item.assistantId, router, "history_record_to_bot_details")
        // After launching, an unread subscription item is marked read locally and its row is
        // redrawn, without going through the view model. needRefresh lets the caller learn that
        // history changed. Items that are already read, or that have no metaData, skip this step
        // because null == false is false.
        if (item.metaData?.subscribeIsRead == false) {
            item.metaData?.subscribeIsRead = true
            adapter.notifyItemChanged(position)
            needRefresh = true
        }
    }

    companion object {
        private const val TAG = "SearchHistoryActivity"
    }

    /**
     * Each show* method sets the same group of views (saved-tag panel, abnormal frame, loading
     * row, result list) to one combination. Outside the result state the list is made invisible()
     * rather than hide().
     */
    private fun showLoadingState() {
        binding.llSearchRecord.hide()
        binding.flAbnormal.hide()
        binding.llLoading.show()
        binding.rcvSearch.invisible()
    }

    private fun showResultState() {
        binding.llSearchRecord.hide()
        binding.flAbnormal.hide()
        binding.llLoading.hide()
        binding.rcvSearch.show()
    }

    /**
     * llError and llEmpty both sit inside flAbnormal, so the error and empty variants toggle both
     * children so that only one of them shows.
     */
    private fun showErrorState() {
        binding.llSearchRecord.hide()
        binding.flAbnormal.show()
        binding.llLoading.hide()
        binding.llError.show()
        binding.llEmpty.hide()
        binding.rcvSearch.invisible()
    }

    /**
     * Each saved term becomes a Tag, and tapping one is handled by onTagSelected.
     */
    private fun showSearchTags(history: List<String>) {
        binding.llSearchRecord.show()
        binding.flAbnormal.hide()
        binding.llLoading.hide()
        binding.rcvSearch.invisible()
        binding.tagGroup.setTags(history.map { Tag(it) })
    }

    private fun showEmptyState() {
        binding.llSearchRecord.hide()
        binding.flAbnormal.show()
        binding.llLoading.hide()
        binding.llError.hide()
        binding.llEmpty.show()
        binding.tvEmptyTips.text = getString(R.string.search_history_empty_tips)
        binding.rcvSearch.invisible()
    }

    /**
     * A null or empty stored string, or a JSON array with no items, shows the empty state;
     * otherwise the terms become tags. A parse failure is only logged, so the panels stay as they
     * were before the call.
     */
    private fun loadSearchHistory() {
        val history = AppConfig.getInstance().historySearchRecord ?: ""
        try {
            val type = object : TypeToken<List<String>>() {}.type
            if (history.isEmpty()) {
                showEmptyState()
            } else {
                val tagEntity: List<String> = JsonUtils.fromJson(history, type)
                if (tagEntity.isEmpty()) {
                    showEmptyState()
                } else {
                    showSearchTags(tagEntity)
                }
            }
        } catch (e: Exception) {
            Logger2.e(TAG, "parse history search record failed", e)
        }
    }

    /**
     * Same layout as showEmptyState but with the no-result text. Used when a search returns
     * nothing or a deletion removes the last row.
     */
    private fun showNoResultState() {
        binding.llSearchRecord.hide()
        binding.flAbnormal.show()
        binding.llLoading.hide()
        binding.llError.hide()
        binding.llEmpty.show()
        binding.tvEmptyTips.text = getString(R.string.search_history_no_result)
        binding.rcvSearch.invisible()
    }

    /**
     * Spins ivLoading around its centre at constant speed, one turn per 1000 ms, repeating
     * forever. It is started once from initView.
     */
    private fun startLoadingAnimation() {
        binding.ivLoading.apply {
            startAnimation(
                RotateAnimation(
                    0f, 359f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                ).apply {
                    repeatCount = Animation.INFINITE
                    startOffset = 0
                    duration = 1000
                    interpolator = LinearInterpolator()
                })
        }
    }

    /**
     * Chooses text and hint colours for the input, heading and tags according to night mode, then
     * reapplies the backgrounds and status bar. It is called from setupFullscreenShow at creation
     * and from onConfigurationChanged, so a theme switch without recreation repaints these views.
     */
    private fun applyTheme() {
        // 设置输入框文字颜色
        if (DarkModeUtils.isNightModeActive(this)) {
            binding.etInput.setTextColor(getColor(R.color.color_search_input_text))
            binding.etInput.setHintTextColor(getColor(R.color.color_search_input_text_hint))
            binding.tvSearchHistory.setTextColor(getColor(R.color.color_search_input_text))
            binding.tagGroup.setTextColor(getColor(R.color.color_search_input_text))
        } else {
            binding.etInput.setTextColor(getColor(R.color.text_b1))
            binding.etInput.setHintTextColor(getColor(R.color.text_b3))
            binding.tvSearchHistory.setTextColor(getColor(R.color.text_b1))
            binding.tagGroup.setTextColor(getColor(R.color.text_b1))
        }
        // 设置输入框背景资源
        binding.ivSearchBg.background = getDrawable(R.drawable.intelligent_agent_center_et_bg)
        // 根 View 背景色
        binding.root.setBackgroundColor(resources.getColor(R.color.background))
        // 状态栏简易化
        WindowUtils.setLightStatusBarEnabled(window, !DarkModeUtils.isNightModeActive(this))
        WindowUtils.setStatusBarColor(this, R.color.background)
    }

    /**
     * On a press, compares the raw touch point with the focused EditText's global visible rect. A
     * touch outside it clears focus and hides the keyboard. The event is still dispatched normally
     * afterwards, so the touched view also receives it.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            currentFocus?.let { view ->
                if (view is EditText) {
                    val outRect = Rect()
                    view.getGlobalVisibleRect(outRect)
                    if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                        view.clearFocus()
                        val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                        imm?.hideSoftInputFromWindow(view.windowToken, 0)
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * The binding must be inflated and viewModel obtained before initView and initListener,
     * because both read them. Side padding is 15 dp converted with the system display metrics. Top
     * padding equals the status bar height, because setupFullscreenShow lays the window out
     * fullscreen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SearchHistoryBinding.inflate(layoutInflater)
        binding.root.setPadding(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                15f,
                Resources.getSystem().displayMetrics
            ).toInt(),
            ScreenUtils.getStatusBarHeight(this),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                15f,
                Resources.getSystem().displayMetrics
            ).toInt(),
            0
        )
        viewModel = ViewModelProvider(this)[SearchHistoryViewModel::class.java]
        setContentView(binding.root)
        setupFullscreenShow()
        initView()
        initListener()
    }

    /**
     * Only the IME search action is handled: it hides the keyboard and, for non-empty text, saves
     * the term and then searches. Returning true consumes that action even when the text is empty;
     * other actions return false and get default handling.
     */
    private fun onSearchAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            WindowUtils.hideKeyboardForView(this, binding.etInput)
            val text = binding.etInput.text?.toString() ?: ""
            if (text.isNotEmpty()) {
                viewModel.saveSearchRecord(text)
                viewModel.searchHistory(text)
            }
            return true
        }
        return false
    }

    /**
     * Puts the tag text into the input with the cursor at its end, then saves and searches just as
     * the IME search key does. Setting the text also fires the textChanges collector, so
     * updateQuery receives the same term.
     */
    private fun onTagSelected(tag: Tag) {
        val tagName = tag.name
        binding.etInput.setText(tagName)
        binding.etInput.setSelection(tagName?.length ?: 0)
        if (!tagName.isNullOrEmpty()) {
            viewModel.saveSearchRecord(tagName)
            viewModel.searchHistory(tagName)
        }
    }

    fun initListener() {
        // 输入框内容监听
        lifecycleScope.launch {
            // distinctUntilChanged drops repeated identical text, and collectLatest cancels an
            // unfinished block when new text arrives. The clear icon is visible only while the
            // input has text.
            binding.etInput.textChanges().distinctUntilChanged().collectLatest { text ->
                binding.ivClear.setVisible(text.isNotEmpty())
                viewModel.updateQuery(text.toString())
            }
        }

        // 清空按钮
        binding.ivClear.throttleClick {
            // Clearing the input fires the text collector above, which hides the clear icon and
            // passes an empty query to the view model.
            binding.etInput.setText("")
        }

        // 搜索列表监听
        lifecycleScope.launch {
            viewModel.searchStateFlow.collectLatest { state ->
                when (state) {
                    // SearchEmpty empties the list and falls back to the saved-term tags. A
                    // successful search with no items shows the no-result text. toList() hands the
                    // adapter a separate copy of the result.
                    SearchHistoryState.SearchHistoryStart -> showLoadingState()
                    SearchHistoryState.SearchHistoryFailed -> showErrorState()
                    SearchHistoryState.SearchEmpty -> {
                        adapter.submitList(emptyList())
                        loadSearchHistory()
                    }
                    // 搜索历史结果
                    is SearchHistoryState.SearchHistorySuccess -> {
                        if (state.searchResult.isEmpty()) showNoResultState()
                        else {
                            showResultState()
                            adapter.submitList(state.searchResult.toList())
                        }
                    }
                    else -> Unit
                }
            }
        }

        // 加载更多监听
        lifecycleScope.launch {
            // Each load-more emission replaces the adapter's whole list with that state's
            // searchResult.
            viewModel.loadMoreStateFlow.collectLatest {
                adapter.submitList(it.searchResult.toList())
            }
        }

        // 删除状态监听
        lifecycleScope.launch {
            viewModel.deleteStateFlow.collectLatest {
                when (it) {
                    // The loading dialog is shown on start and dismissed on either outcome.
                    DeleteHistoryState.DeleteHistoryStart -> LoadingDialogManager.getInstance().show(fragmentManager, "删除中...")
                    DeleteHistoryState.DeleteHistoryFailed -> {
                        LoadingDialogManager.getInstance().dismiss()
                        ToastUtils.showToast(this@SearchHistoryActivity, "网络异常，请稍后重试")
                    }
                    is DeleteHistoryState.DeleteHistorySuccess -> {
                        needRefresh = true
                        LoadingDialogManager.getInstance().dismiss()
                        ToastUtils.showToast(this@SearchHistoryActivity, "已删除")
                        // Edits a copy of currentList, so a new list is submitted. For example,
                        // three rows with index 1 leave two rows; when the last row goes, the
                        // no-result panel is shown.
                        val list = adapter.currentList.toMutableList()
                        // Removes the row at the reported index. An index outside the list leaves
                        // it unchanged.
                        if (it.index in list.indices) list.removeAt(it.index)
                        adapter.submitList(list)
                        if (list.isEmpty()) showNoResultState()
                    }
                    else -> {}
                }
            }
        }

        // 搜索按钮点击监听
        binding.etInput.setOnEditorActionListener(::onSearchAction)

        // 删除按钮
        binding.ivDelete.throttleClick {
            // Clearing saved terms writes an empty string to AppConfig, which loadSearchHistory
            // treats as empty. Conversation history is not affected here.
            CustomDialog(this)
                .build()
                .reset()
                .setMessageGravity(Gravity.CENTER)
                .setMessage(R.string.delete_search_record_tips)
                .setNegativeButton(R.string.cancel, R.color.text_b1, null)
                .setPositiveButton(R.string.confirm_delete, R.color.phone_code_resend) {
                    AppConfig.getInstance().historySearchRecord = ""
                    showEmptyState()
                    ToastUtils.showToast(this, "已删除")
                }
                .show()
        }

        // 取消按钮
        binding.tvCancel.throttleClick {
            // Same result rule as onBackPressed: RESULT_OK only if needRefresh was set.
            if (needRefresh) setResult(RESULT_OK)
            finish()
        }

        // TAG 标志点击监听
        binding.tagGroup.setOnTagClickListener(::onTagSelected)

        // 重试按钮
        binding.tvErrorRetry.throttleClick {
            // Retries with the current input, which may be an empty string.
            viewModel.searchHistory(binding.etInput.text?.toString() ?: "")
        }
    }

    /**
     * Wires up the list with 10 dp item spacing, focuses the input, shows the saved terms and
     * starts the spinner.
     */
    fun initView() {
        binding.rcvSearch.apply {
            adapter = this@SearchHistoryActivity.adapter
            layoutManager = LinearLayoutManager(this@SearchHistoryActivity, RecyclerView.VERTICAL, false)
            addItemDecoration(
                SpacingItemDecoration(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10f,
                        Resources.getSystem().displayMetrics
                    ).toInt()
                )
            )

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                    // 在底部时候去拉取数据
                    val lm = rv.layoutManager as LinearLayoutManager
                    // Asks for more only when the last fully visible row is exactly the
                    // second-to-last item. For example, with 20 items, position 18 triggers it.
                    // The check runs on every scroll callback, so several calls can arrive while
                    // the list rests at that position.
                    if (lm.findLastCompletelyVisibleItemPosition() == this@SearchHistoryActivity.adapter.itemCount - 2) {
                        val text = binding.etInput.text?.toString() ?: ""
                        viewModel.loadMoreSearchHistory(text)
                    }
                }
            })
        }

        // 自动输入框弹出键盘
        binding.etInput.requestFocus()

        // 加载用户输入历史记录
        loadSearchHistory()

        // 开始加载动画
        startLoadingAnimation()
    }

    override fun onBackPressed() {
        if (needRefresh) setResult(RESULT_OK)
        super.onBackPressed()
    }

    /**
     * After a configuration change that this activity handles itself, colours are reapplied and
     * all rows are rebound so they pick up the current theme.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyTheme()
        adapter.notifyDataSetChanged()
    }

    /**
     * Lays the window out behind the status bar with a transparent bar colour and hides the
     * navigation bar in sticky immersive mode. The translucent flag is added and then cleared, so
     * only the bar-background flag stays in effect. applyTheme then runs last and sets the status
     * bar colour and icon style again.
     */
    fun setupFullscreenShow() {
        // 添加透明状态栏标志
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // 添加状态栏绘制标志
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // 清除透明状态栏标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // 设置系统UI可见性标志
        window.decorView.systemUiVisibility= (
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                )
        // 设置状态栏颜色
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        applyTheme()
    }
}
