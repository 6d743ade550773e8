/*
 * Runs a bottom-sheet form for creating, viewing, editing or deleting a periodic agent task, and
 * sends the result to the server through createAgentTask, updateAgentTask or deleteAgentTask.
 * onCreate inflates the binding, sets up the window and input, then fills each section from the
 * optional subscribeItem or from config defaults. The selections are held in mutable fields (date,
 * repeat rule, time slot, tag, model mode, email switch), and submit later reads them back.
 * currentMode starts as create when no item is given and as view otherwise, and it decides which
 * buttons are shown. A successful request reports to onRequestSucCallback and closes the dialog.
 */
package app.agenttask.ui

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.CreateAgentTaskBinding
import app.chat.util.ChatTextUtils
import app.decor.HorizontalSpacingItemDecoration
import app.dialog.CustomDialog
import app.home.DateUtils
import app.home.ScreenUtils
import app.util.AppConfig
import app.util.ToastUtils
import app.util.expandTouchArea
import app.util.hide
import app.util.setVisible
import app.util.show
import app.util.throttleClick
import com.torrator.qingyan.R
import com.torrator.qingyan.bean.agent.AgentSubScribeItem
import com.torrator.qingyan.bean.agent.AgentSubscribeRepeatRuleOption
import com.torrator.qingyan.bean.agent.AgentSubscribeTimeOption
import com.torrator.qingyan.bean.agent.AgentTaskConfig
import com.torrator.qingyan.bean.agent.AgentTaskRecommendOption
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.createAgentTask
import com.torrator.qingyan.network.deleteAgentTask
import com.torrator.qingyan.network.updateAgentTask
import logging.Logger2
import app.picker.TimeOptionPickerDialog
import java.util.Calendar
import app.datepicker.DatePickerDialog
import android.text.SpannableStringBuilder
import subscription.SubscriptionTracker

/**
 * subscribeItem is null when a new task is being created and holds the existing task otherwise.
 * onRequestSucCallback receives true after a create and false after an update or delete.
 * showModeSelect controls whether the model row is shown.
 */
class AgentTaskEditDialog(
    context: Context,
    private val agentId: String,
    private val config: AgentTaskConfig,
    private val subscribeItem: AgentSubScribeItem?,
    private val onRequestSucCallback: (Boolean) -> Unit,
    private val showModeSelect: Boolean
) : Dialog(context, R.style.BottomDialog) {

    private lateinit var binding: CreateAgentTaskBinding
    /**
     * Stays null if an existing item's firstExecuteDay cannot be parsed. submit then refuses to
     * send until the user picks a date.
     */
    private var selectedDate: Calendar? = null
    private var repeatRule: AgentSubscribeRepeatRuleOption? = null
    private var timeOption: AgentSubscribeTimeOption? = null
    /**
     * Set while the tag list is built in buildTagOptions, and read by the input hint, the
     * second-tag list and the input cache. For that reason the tag list must be initialised before
     * those parts.
     */
    private var selectTag: String? = null
    private var selectedMode: String? = null // deep_research,zero,glm4
    /**
     * Mirrors the email switch. setEmailEnabled is the only place that writes it after setup, so
     * the icon and text stay in step with it.
     */
    private var isSendEmailOn = false

    /**
     * Changes from view to edit only when tvConfirm is clicked. Create mode is fixed for the life
     * of the dialog.
     */
    private var currentMode = if (subscribeItem == null) AgentTaskEditDialog.MODE_CREATE else AgentTaskEditDialog.MODE_VIEW

    // 输入框缓存 tagId -> String
    private val userInputCache = hashMapOf<String?, String>()

    /**
     * The order matters here. initTagList sets selectTag, and initSecondTagList and initInput read
     * it. initModelList sets selectedMode before any request can use it.
     */
    private fun initViews() {
        initModelList()
        initTagList()
        initSecondTagList()
        initEmail()
        initDate()
        initRepeatAndTime()
        initInput()
    }

    /**
     * For a new task the date defaults to tomorrow. For an existing task the stored day string is
     * shown exactly as it is and is also parsed into selectedDate.
     */
    private fun initDate() {
        if (subscribeItem != null) {
            binding.tvSelectDate.text = subscribeItem.firstExecuteDay
            // The pattern must match the one used to write tvSelectDate, because createTask and
            // updateTask send the label text and not selectedDate.
            val date = DateUtils.parseDate(subscribeItem.firstExecuteDay, "yyyy-MM-dd")
            if (date != null) {
                val calendar = Calendar.getInstance()
                calendar.time = date
                selectedDate = calendar
            }
        } else {
            // 默认时间为 明天
            val tomorrow = Calendar.getInstance()
            tomorrow.add(Calendar.DATE, 1)
            selectedDate = tomorrow
            binding.tvSelectDate.text = DateUtils.formatDate(tomorrow.time, "yyyy-MM-dd")
        }
    }

    private fun initEmail() {
        if (subscribeItem != null) {
            // The switch is considered on only when the stored email is not empty. An empty string
            // is treated as "no email".
            isSendEmailOn = subscribeItem.email.isNotEmpty()
            if (isSendEmailOn) {
                binding.etEmailInput.setText(subscribeItem.email)
            }
        }
        setEmailEnabled(isSendEmailOn)
    }

    /**
     * Restores the saved text and then sets the hint from the recommend entry whose id equals
     * selectTag. If no entry matches, the hint from the layout is kept.
     */
    private fun initInput() {
        if (subscribeItem != null) {
            val userInput = subscribeItem.userInput
            if (userInput.isNotEmpty()) {
                binding.etInput.setText(userInput)
            } else if (config.isCustomTag(selectTag) && subscribeItem.prompt.isNotEmpty()) {
                binding.etInput.setText(subscribeItem.prompt)
            }
        }
        for (item in config.recommendList) {
            if (item.id == selectTag) {
                binding.etInput.hint = item.backgroundText
            }
        }
    }

    /**
     * Each tap replaces selectedMode with the tapped option's id. The list itself comes from
     * buildModelOptions, which also picks the starting mode.
     */
    private fun initModelList() {
        val recyclerView = binding.modeList
        val layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(
            HorizontalSpacingItemDecoration(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics).toInt()
            )
        )

        val adapter = OptionAdapter(buildModelOptions()) { pos, item ->
            // 切换选择
            selectedMode = item.id
        }

        recyclerView.adapter = adapter
    }

    /**
     * The tag row is built from config.recommendList. After the adapter is attached, the row
     * scrolls so the preselected tag is visible; if selectTag is in no entry, indexOfFirst returns
     * -1 and no scroll happens.
     */
    private fun initTagList() {
        val recyclerView = binding.tagList
        val layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(
            HorizontalSpacingItemDecoration(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics).toInt()
            )
        )

        // The text typed under the old tag is saved before selectTag changes, so switching back
        // restores it. For example, typing "news" under tag A, tapping B and then A again brings
        // "news" back.
        val adapter = OptionAdapter(buildTagOptions(config.recommendList)) { position, item ->
            recyclerView.scrollToPosition(position)
            // 先缓存上一个
            userInputCache[selectTag] = binding.etInput.text.toString()

            selectTag = item.id
            if (config.isCustomTag(selectTag)) {
                // 自定义不展示
                binding.secondTagList.hide()
            } else {
                binding.secondTagList.show()
            }
            // The second-tag list is rebuilt after selectTag changes. For the custom tag this
            // gives an empty list.
            secondTagAdapter.setData(buildSecondTags())
            // The input is cleared before the cached text is restored, so a tag that has never
            // been visited starts empty and shows only its hint.
            binding.etInput.setText("")
            binding.etInput.hint = config.getHintById(item.id)

            // containsKey is used rather than a null check, so a cached empty string still counts
            // as a visit and restores an empty input.
            if (userInputCache.containsKey(item.id)) {
                val text = userInputCache[item.id]
                binding.etInput.setText(text)
                binding.etInput.setSelection(text?.length ?: 0)
            }
        }
        recyclerView.adapter = adapter
        val selectedPosition = config.recommendList.indexOfFirst { it.id == selectTag }
        if (selectedPosition != -1) {
            binding.tagList.scrollToPosition(selectedPosition)
        }
    }

    /**
     * Shares secondTagAdapter with the tag-click handler, which refills it whenever the selected
     * tag changes.
     */
    private fun initSecondTagList() {
        val recyclerView = binding.secondTagList
        val layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(
            HorizontalSpacingItemDecoration(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics).toInt()
            )
        )

        recyclerView.adapter = secondTagAdapter
        secondTagAdapter.setData(buildSecondTags())
    }

    /**
     * An existing task's stored ids are resolved through config lookups, and the hour is converted
     * to a string first. If a lookup finds nothing, the field stays null, its label is left
     * unchanged and submit blocks.
     */
    private fun initRepeatAndTime() {
        if (subscribeItem == null) {
            repeatRule = config.defaultRepeatRule
            timeOption = config.defaultHour
        } else {
            repeatRule = config.findRepeatRuleItemById(subscribeItem.repeatRule)
            timeOption = config.findTimeItemById(subscribeItem.hour.toString())
        }
        if (repeatRule != null) {
            binding.tvSelectFrequency.text = repeatRule!!.prompt
        }
        if (timeOption != null) {
            binding.tvSelectTime.text = timeOption!!.prompt
        }
    }

    /**
     * Declared as a property, so the adapter exists before onCreate runs. The lambda only touches
     * binding when a tag is tapped, which is after inflation.
     */
    private val secondTagAdapter = TagAdapter { item ->
        val cur = binding.etInput.text.toString()
        if (cur.isEmpty()) {
            binding.etInput.setText(item.label)
        } else {
            // Appends the tapped label to the existing text using the string-resource template.
            // Empty input takes the bare label.
            binding.etInput.setText(context.getString(R.string.agent_task_input_template, cur, item.label))
        }
        // Moves the cursor to the end after replacing the text, so typing continues after the
        // appended label.
        binding.etInput.setSelection(binding.etInput.text?.length ?: 0)
    }

    /**
     * Returns an empty list for the custom tag, so the row has nothing to show even though it is
     * also hidden.
     */
    private fun buildSecondTags(): List<TagData> {
        if (config.isCustomTag(selectTag)) {
            return listOf()
        }
        return config.getSecondTagListById(selectTag)
            .map { text -> TagData(label = text) }
    }

    /**
     * Has a side effect: it sets selectedMode, first from the existing item and, if that is empty,
     * from the AppConfig flags.
     */
    private fun buildModelOptions(): List<TagData> {
        if (subscribeItem != null) {
            selectedMode = subscribeItem.modelType
        }
        // Reached for a new task, or for an item whose modelType is empty.
        if (selectedMode.isNullOrEmpty()) {
            val deepResearchOn = AppConfig.getInstance().isDeepResearchEnabled
            val zeroOn = AppConfig.getInstance().isZeroEnabled
            // glm4 is marked only when both other features are off.
            val glm4On = !deepResearchOn && !zeroOn

            val list = ArrayList<TagData>()
            list.add(TagData("deep_research", "沉思", deepResearchOn))
            list.add(TagData("zero", "推理", zeroOn))
            list.add(TagData("glm4", "简洁", glm4On))
            // With the selector hidden, the mode is forced to glm4. Otherwise deep_research wins
            // over zero. For example, with deep research off and zero on, selectedMode becomes
            // "zero".
            selectedMode = if (!showModeSelect) "glm4" else
                if (deepResearchOn) {
                    "deep_research"
                } else if (zeroOn) {
                    "zero"
                } else {
                    "glm4"
                }
            return list
        }
        // A known mode marks exactly the matching option as selected. A value outside the three
        // ids marks none of them.
        val list = ArrayList<TagData>()
        list.add(TagData("deep_research", "沉思", selectedMode == "deep_research"))
        list.add(TagData("zero", "推理", selectedMode == "zero"))
        list.add(TagData("glm4", "简洁", selectedMode == "glm4"))
        return list
    }

    /**
     * Has a side effect: it sets selectTag. An existing item's subscribeType is used first, then a
     * default.
     */
    private fun buildTagOptions(recommendList: List<AgentTaskRecommendOption>): List<TagData> {
        if (subscribeItem != null) {
            selectTag = subscribeItem.subscribeType
        }

        // Returns early on an empty list, so selectTag may stay null and submit will block.
        if (recommendList.isEmpty()) {
            return listOf()
        }
        if (selectTag.isNullOrEmpty()) {
            // 默认选择
            if (subscribeItem == null) {
                // A new task defaults to the last recommendation. An existing task with no type
                // falls back to the custom tag id.
                selectTag = recommendList.last().id
            } else {
                selectTag = config.getCustomTagId()
            }
        }

        val options = ArrayList<TagData>()
        for (item in recommendList) {
            options.add(TagData(item.id, item.title, item.id == selectTag))
        }
        return options
    }

    /**
     * Must run after binding is inflated. Besides the input, it also sets the initial buttons, the
     * email tip and the visibility of the model row.
     */
    private fun setupInput() {
        val screenHeight = ScreenUtils.getScreenHeight(context)
        // 关闭和开启键盘布局的适配
        binding.root.viewTreeObserver.addOnGlobalLayoutListener {
            val rootView = window?.decorView ?: return@addOnGlobalLayoutListener
            val visibleFrame = Rect()
            rootView.getWindowVisibleDisplayFrame(visibleFrame)
            val visibleHeight = visibleFrame.bottom
            // Treats the keyboard as open when the visible frame ends above 85% of the screen
            // height. For example, on a 2400 px screen the limit is 2040, so a bottom edge of 1500
            // hides bottomArea.
            if (visibleHeight < screenHeight * 0.85) {
                // 键盘展开
                binding.bottomArea.hide()
            } else {
                // 键盘收起
                binding.bottomArea.show()
            }
        }
        updateTitleAndButtons()
        binding.etInput.expandTouchArea( 12f)
        // Caps the input at 1000 characters. Pasting 1200 characters keeps the first 1000, shows a
        // toast and puts the cursor at the end.
        binding.etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val s = binding.etInput.text
                val maxLength = 1000
                if (s != null && s.length > maxLength) {
                    // This setText fires afterTextChanged again, but the length is now exactly
                    // 1000, so the check fails and the call does not repeat.
                    binding.etInput.setText(s.subSequence(0, maxLength).toString())
                    ToastUtils.showToastOnMain(context, "最多可以输入${maxLength}字")
                    binding.etInput.setSelection(maxLength)
                }
            }
        })
        // Starts the tip in its neutral gray, highlighted form. submit switches it to the red
        // error text.
        showEmailError(false)
        if (showModeSelect) {
            binding.tvRunMode.show()
            binding.modeList.show()
        } else {
            binding.tvRunMode.hide()
            binding.modeList.hide()
        }
    }

    /**
     * Fills the whole screen with no window background and anchors to the bottom. Outside taps do
     * not cancel; taps on topArea dismiss the dialog instead.
     */
    private fun setupWindow() {
        val window = this.window ?: return
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.animate_dialog)
        window.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes.height = WindowManager.LayoutParams.MATCH_PARENT
        window.setBackgroundDrawable(null)

        setCanceledOnTouchOutside(false)
    }

    // update title based on currentMode
    private fun updateTitleAndButtons() {
        // Create and view both show tvConfirm, but with different labels. Edit hides tvConfirm and
        // shows save and delete instead.
        when (currentMode) {
            // viewShadow is shown only in view mode. Its empty click listener consumes any tap
            // that lands on it.
            AgentTaskEditDialog.MODE_VIEW -> {
                binding.tvConfirm.text = context.getString(R.string.edit_periodic_task)
                binding.tvConfirm.visibility = View.VISIBLE
                binding.tvSave.visibility = View.GONE
                binding.tvDelete.visibility = View.GONE
                binding.viewShadow.visibility = View.VISIBLE
            }
            AgentTaskEditDialog.MODE_CREATE -> {
                binding.viewShadow.visibility = View.GONE
                binding.tvConfirm.text = context.getString(R.string.edit_periodic_task)
                binding.tvConfirm.text = context.getString(R.string.logout_dialog_ok_text)
                binding.tvConfirm.visibility = View.VISIBLE
                binding.tvSave.visibility = View.GONE
                binding.tvDelete.visibility = View.GONE
            }
            // After view switches to edit, tvSave and tvDelete become the only actions.
            AgentTaskEditDialog.MODE_EDIT -> {
                binding.viewShadow.visibility = View.GONE
                binding.tvConfirm.text = context.getString(R.string.edit_periodic_task)
                binding.tvConfirm.visibility = View.GONE
                binding.tvSave.visibility = View.VISIBLE
                binding.tvDelete.visibility = View.VISIBLE
            }
        }
    }

    /**
     * true: 选择时间段
     * false: 选择重复频率
     */
    private fun showOptionPicker(isTime: Boolean) {
        // Both pickers start from the current choice. A null selection from the picker leaves the
        // field unchanged.
        if (isTime) {
            val dialog = TimeOptionPickerDialog(
                context,
                context.getString(R.string.select_time_period),
                config.timeOptions,
                timeOption
            ) { item ->
                item?.let {
                    // The label is always taken from the chosen option's prompt, so it matches
                    // what submit will send.
                    timeOption = it
                    binding.tvSelectTime.text = timeOption!!.prompt
                }
            }
            dialog.show()
        } else {
            val dialog = TimeOptionPickerDialog(
                context,
                context.getString(R.string.repeat_frequency),
                config.repeatRuleOptions,
                repeatRule
            ) { item ->
                item?.let {
                    repeatRule = it
                    binding.tvSelectFrequency.text = repeatRule!!.prompt
                }
            }
            dialog.show()
        }
    }

    /**
     * Opens the picker at selectedDate. The picker's result replaces it and rewrites the label in
     * the format that the requests send.
     */
    private fun showDatePicker() {
        val dialog = DatePickerDialog(context, { date ->
            selectedDate = date
            binding.tvSelectDate.text = DateUtils.formatDate(selectedDate!!.time, "yyyy-MM-dd")
        }, selectedDate)
        dialog.show()
    }

    /**
     * deleteTask runs and the tracker event is reported only after the user confirms. Cancelling
     * has no effect.
     */
    private fun showDeleteConfirmDialog() {
        val dialog = CustomDialog(context).build()
            .setTitle(R.string.confirm_delete_periodic_task)
            .setNegativeButton(R.string.logout_dialog_no_text, R.color.engine_text, null)
            .setPositiveButton(R.string.delete, R.color.cancel_red) {
                deleteTask()
                SubscriptionTracker.reportDelete(agentId)
            }
        dialog.show()
    }

    /**
     * The neutral tip colours the characters from index 9 up to index 11 with a span. This assumes
     * enable_email_tips is at least 11 characters long.
     */
    private fun showEmailError(error: Boolean) {
        if (error) {
            binding.tvEmailTips.setTextColor(context.getColor(R.color.cancel_red))
            binding.tvEmailTips.text = context.getString(R.string.email_input_error_tips)
        } else {
            binding.tvEmailTips.setTextColor(context.getColor(R.color.gray))
            val fullText = context.getString(R.string.enable_email_tips)
            val ss = SpannableStringBuilder(fullText)
            ss.setSpan(
                ForegroundColorSpan(context.getColor(R.color.text_Yellow)),
                9,
                11,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.tvEmailTips.text = ss
        }
    }

    /**
     * Updates the flag, the switch icon and label, and the required star together. When the switch
     * is off, viewEmailDisable covers the email area in create and edit modes but not in view
     * mode.
     */
    private fun setEmailEnabled(on: Boolean) {
        isSendEmailOn = on
        if (isSendEmailOn) {
            binding.ivSendEmailSwitch.setImageResource(R.drawable.icon_turn_on)
            binding.tvSendEmailSwitch.text = context.getString(R.string.opened)
            binding.tvEmailStar.show()
            binding.viewEmailDisable.hide()
        } else {
            binding.ivSendEmailSwitch.setImageResource(R.drawable.icon_turn_off)
            binding.tvSendEmailSwitch.text = context.getString(R.string.ready_to_open)
            binding.tvEmailStar.hide()
            binding.viewEmailDisable.setVisible(currentMode != AgentTaskEditDialog.MODE_VIEW)
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first problem, showing the same "not
     * complete" toast for each one. A malformed email instead scrolls to the bottom and shows the
     * red tip. Create mode creates a task; the other modes update one.
     */
    private fun submit() {
        // 检查合法性

        if (selectedDate == null) {
            ToastUtils.showToastResIdOnMain(context, R.string.edit_periodic_task_not_complete_tips)
            return
        }
        if (timeOption == null) {
            ToastUtils.showToastResIdOnMain(context, R.string.edit_periodic_task_not_complete_tips)
            return
        }
        if (repeatRule == null) {
            ToastUtils.showToastResIdOnMain(context, R.string.edit_periodic_task_not_complete_tips)
            return
        }
        if (selectTag == null) { // 自定义也可以有id
            ToastUtils.showToastResIdOnMain(context, R.string.edit_periodic_task_not_complete_tips)
            return
        }
        // The text is trimmed first, so input made only of spaces counts as empty.
        val input = binding.etInput.text.toString().trim()
        if (input.isEmpty()) {
            ToastUtils.showToastResIdOnMain(context, R.string.edit_periodic_task_not_complete_tips)
            return
        }
        val inputEmail = binding.etEmailInput.text.toString().trim()
        if (isSendEmailOn && inputEmail.isEmpty()) {
            ToastUtils.showToastResIdOnMain(context, R.string.edit_periodic_task_not_complete_tips)
            return
        }
        // Only checked while the switch is on. When it is off, whatever is in the email field is
        // ignored.
        if (isSendEmailOn && !ChatTextUtils.isEmailAddress(inputEmail)) {
            binding.scrollView.fullScroll(View.FOCUS_DOWN)
            showEmailError(true)
            return
        }
        if (currentMode == AgentTaskEditDialog.MODE_CREATE) {
            createTask()
        } else {
            updateTask()
        }
    }

    /**
     * Called only after submit has checked that timeOption and repeatRule are not null, which the
     * !! operators rely on.
     */
    private fun createTask() {

        // Sends the label text, which is either the yyyy-MM-dd default or the picker's formatted
        // value.
        val recentDate = binding.tvSelectDate.text.toString()
        val recentTime = timeOption!!.id.toInt()
        val repeatRule = repeatRule!!.id
        // A new task sends an empty agent prompt. updateTask instead keeps the existing one.
        val agentPrompt = ""
        val subScribeTag = selectTag ?: ""
        val inputPrompt = binding.etInput.text.toString().trim()
        // When the switch is off, an empty email is sent, which initEmail later reads back as
        // switched off.
        val email = if (isSendEmailOn) binding.etEmailInput.text.toString().trim() else ""
        val request = createAgentTask(
            agentId,
            recentDate,
            recentTime,
            repeatRule,
            agentPrompt,
            subScribeTag,
            inputPrompt,
            email,
            selectedMode
        )
        // On success, reports true and closes the dialog. On failure the dialog stays open with
        // its input kept; the server message is shown only for the three listed codes, and only
        // when it is not empty.
        request.enqueue(object : AMRetrofitCallback<Any>() {
            override fun success(data: Any?) {
                ToastUtils.showToastResIdOnMain(context, R.string.create_success)
                onRequestSucCallback.invoke(true)
                dismiss()
            }

            override fun failed(code: Int, msg: String?) {
                if ((code == 10021 || code == 10011 || code == 10020) && !msg.isNullOrEmpty()) {
                    ToastUtils.showToastOnMain(context, msg)
                }
                Logger2.log("create agent task failed msg: $msg, code: $code")
            }
        })
    }

    /**
     * Same request fields as createTask, plus the existing subscribeId and stored prompt. There is
     * no effect without an item.
     */
    private fun updateTask() {
        if (subscribeItem == null) return

        val subScribeId = subscribeItem.subscribeId
        val recentDate = binding.tvSelectDate.text.toString()
        val recentTime = timeOption!!.id.toInt()
        val repeatRule = repeatRule!!.id
        val agentPrompt = subscribeItem.prompt // 此值不修改
        val subScribeTag = selectTag ?: ""
        val inputPrompt = binding.etInput.text.toString().trim()
        val email = if (isSendEmailOn) binding.etEmailInput.text.toString().trim() else ""
        val request = updateAgentTask(
            subScribeId,
            recentDate,
            recentTime,
            repeatRule,
            agentPrompt,
            subScribeTag,
            inputPrompt,
            email,
            selectedMode
        )
        request.enqueue(object : AMRetrofitCallback<Any>() {
            override fun success(data: Any?) {
                ToastUtils.showToastResIdOnMain(context, R.string.modify_success)
                // Reports false, which marks this as a change to an existing task rather than a
                // creation.
                onRequestSucCallback.invoke(false)
                dismiss()
            }

            override fun failed(code: Int, msg: String?) {
                if ((code == 10021 || code == 10011 || code == 10020) && !msg.isNullOrEmpty()) {
                    ToastUtils.showToastOnMain(context, msg)
                }
                Logger2.log("update agent task failed msg: $msg, code: $code")
            }
        })
    }

    /**
     * Removes the item's subscription by id. On success it reports false and closes the dialog.
     */
    private fun deleteTask() {
        if (subscribeItem == null) return
        val request = deleteAgentTask(subscribeItem.subscribeId)
        request.enqueue(object : AMRetrofitCallback<Any>() {
            override fun success(data: Any?) {
                ToastUtils.showToastResIdOnMain(context, R.string.delete_success)
                onRequestSucCallback.invoke(false)
                dismiss()
            }

            // Failure is only logged. The dialog stays open without any toast.
            override fun failed(code: Int, msg: String?) {
                Logger2.log("delete agent task failed msg: $msg, code: $code")
            }
        })
    }

    // 绑定点击事件
    private fun bindClickListeners() {
        // This listener consumes taps on the view-mode overlay.
        binding.viewShadow.setOnClickListener { }
        binding.topArea.setOnClickListener { dismiss() }
        binding.ivClose.setOnClickListener { dismiss() }
        binding.viewSelectDate.setOnClickListener { showDatePicker() }
        binding.viewSelectTime.setOnClickListener { showOptionPicker(true) }
        binding.viewSelectFrequency.setOnClickListener { showOptionPicker(false) }
        // Throttled so repeated taps cannot send duplicate requests. In view mode the button only
        // switches to edit; otherwise it submits and reports a create.
        binding.tvConfirm.throttleClick {
            if (currentMode == AgentTaskEditDialog.MODE_VIEW) {
                currentMode = AgentTaskEditDialog.MODE_EDIT
                updateTitleAndButtons()
                // Called again so the disabled-email overlay that view mode hid appears when the
                // switch is off.
                setEmailEnabled(isSendEmailOn)
                SubscriptionTracker.reportToEdit(agentId)
            } else {
                submit()
                SubscriptionTracker.reportCreate(agentId)
            }
        }
        binding.tvDelete.throttleClick {
            showDeleteConfirmDialog()
        }
        binding.tvSave.throttleClick {
            submit()
            SubscriptionTracker.reportUpdate(agentId)
        }
        // Toggles the email switch, which also updates its icon, label and the disabled overlay.
        binding.ivSendEmailSwitch.throttleClick {
            setEmailEnabled(!isSendEmailOn)
        }
        // Receives taps only while the switch is off and the overlay is visible.
        binding.viewEmailDisable.throttleClick {
            // 提示先打开开关
            ToastUtils.showToastAsync("请先开启功能")
        }
    }

    /**
     * binding must exist before setupInput and initViews run. The pop event reports whether the
     * dialog opened in create mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CreateAgentTaskBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        // 设置窗口属性
        setupWindow()
        // 初始化输入框
        setupInput()
        // 初始化视图
        initViews()
        // 绑定点击事件
        bindClickListeners()
        // 上报
        SubscriptionTracker.reportPop(agentId, currentMode == MODE_CREATE)
    }

    /**
     * The values are compared directly against currentMode.
     */
    companion object{
        const val MODE_CREATE = 0   // 作为页面创建模式
        const val MODE_VIEW = 1     // 就是查看模式
        const val MODE_EDIT = 2     // 编辑模式
    }
}
