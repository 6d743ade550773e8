/*
 * Shows captured pages in a swipeable pager, one ChooseWrongQuestionFragment per page, where the
 * user marks wrong questions and then saves them all as one batch. readIntent loads a
 * HandleInputPageListData, and the adapter builds fragments from its inputDataList. Fragments
 * report touches through the listener, which re-sums the selections and relabels the save button.
 * Saving asks each fragment with a selection to capture and counts its onCaptureResult or
 * onCaptureFailed reply against totalTasks. When every reply is in, the results are returned as
 * JSON. The edit screen's result replaces the list and refreshes the existing fragments.
 */
package com.torrator.qingyan.container

import fp.CameraTracker
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import binding.ChooseWrongQuestionContainerBinding
import com.torrator.qingyan.BaseAppCompatActivity
import com.torrator.qingyan.bean.HandleInputPageData
import com.torrator.qingyan.bean.HandleInputPageListData
import com.torrator.qingyan.bean.OnceCaptureOutputData
import com.torrator.qingyan.camera.R
import app.dialog.LoadingDialogManager
import logging.Logger2
import app.util.JsonUtils
import app.util.ToastUtils
import app.util.WindowUtils
import app.util.throttleClick
class ChooseWrongQuestionContainerActivity : BaseAppCompatActivity(),
    ChooseWrongQuestionFragment.ChooseWrongQuestionListener {

    // UI Components
    private lateinit var binding: ChooseWrongQuestionContainerBinding
    private lateinit var viewPager: ViewPager2

    // State Data
    private var selectedCount = 0
    /**
     * Zero-based index of the page shown. Page changes copy it into inputData, so the edit screen
     * opens on the same page.
     */
    private var currentIndex = 0
    private var inputDataList: List<HandleInputPageData> = emptyList()
    private var inputData: HandleInputPageListData? = null
    /**
     * Holds one entry per successful capture in the current batch. startBatchSave clears it first.
     */
    private val outputDataList = mutableListOf<OnceCaptureOutputData>()

    // Launchers
    private lateinit var cropLauncher: ActivityResultLauncher<Intent>

    // Batch Capture Tracking
    private var totalTasks = 0
    /**
     * Counts fragments that have replied, by success or failure. The batch ends when this equals
     * totalTasks.
     */
    private var finishedTasks = 0

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ChooseWrongQuestionContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // readIntent must run before initView, which reads inputDataList and currentIndex.
        // setupViewPager assigns viewPager, which the back callback below reads.
        initWindow()
        // The dispatcher calls the most recently added enabled callback, so the callback added
        // below handles back presses ahead of this no-op one.
        registerBackCallback()
        initLauncher()
        readIntent()
        initView()
        setupClickListeners()

        // Back steps to the previous page, or closes the screen on the first one.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (viewPager.currentItem > 0) {
                    // With page 3 shown (index 2), back moves to index 1.
                    viewPager.currentItem = viewPager.currentItem - 1
                } else {
                    finish()
                }
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    // -------------------------------------------------------------------------
    // Initialization
    // -------------------------------------------------------------------------

    private fun registerBackCallback() {
        onBackPressedDispatcher.addCallback(
            this,
            NoOpBackPressedCallback(),
        )
    }

    private fun initWindow() {
        WindowUtils.setNavigationBarColor(this, getColor(R.color.black))
        WindowUtils.setLightStatusBarEnabled(window, false)
        window.statusBarColor = getColor(R.color.black)
    }

    private fun initLauncher() {
        // The edit screen's result is passed to handleCropResult.
        cropLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            handleCropResult(result)
        }
    }

    private fun readIntent() {
        // A missing extra gives null, which leaves currentIndex at 0 and the list empty.
        inputData = getParcelableCompat(intent, KEY_INPUT_DATA_LIST, HandleInputPageListData::class.java) as HandleInputPageListData?
        currentIndex = inputData?.currentIndex ?: 0
        inputDataList = inputData?.inputDataList.orEmpty()
        // Clamps the starting page into the list range, so an index of 5 with 3 pages opens page
        // index 2, and an empty list opens at 0.
        currentIndex = currentIndex.coerceIn(0, maxOf(inputDataList.size - 1, 0))
    }

    private fun initView() {
        updatePageCounter()
        // Starts at 0, since no fragment has reported a selection yet.
        binding.tvCombineNewHomework.text = saveButtonText(binding.tvCombineNewHomework, 0)
        setupViewPager()
    }

    private fun setupViewPager() {
        viewPager = binding.viewPager
        // Keeps up to 10 pages on each side of the current one alive. Only fragments still held by
        // supportFragmentManager take part in the selection sum and the batch save.
        viewPager.offscreenPageLimit = 10
        viewPager.adapter = WrongQuestionPagerAdapter(supportFragmentManager, lifecycle)
        // Set after the adapter so the pager can open directly on the clamped start page.
        viewPager.currentItem = currentIndex

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentIndex = position
                Logger2.d("jdoe", "choose container onPageSelected, curr:$currentIndex, size:${inputDataList.size}")
                updatePageCounter()
                inputData?.currentIndex = currentIndex
            }
        })
    }

    // -------------------------------------------------------------------------
    // Event Handling & Interaction
    // -------------------------------------------------------------------------

    private fun setupClickListeners() {
        binding.ivCancel.throttleClick {
            finish()
        }

        binding.tvCombineNewHomework.throttleClick {
            CameraTracker.onHomeworkCombineClick()
            // selectedCount is the last sum made in onTouchStateChanged. At zero, a toast is shown
            // and nothing is saved.
            if (selectedCount <= 0) {
                ToastUtils.showToastAsync("请点击“+”添加作业")
                return@throttleClick
            }

            CameraTracker.onUploadConfirm()
            startBatchSave()
        }

        binding.tvEnterEdit.throttleClick {
            CameraTracker.onQuestionSelectEdit()
            val intent = Intent(this, HandleCaptureImageContainerActivity::class.java)
            // Sends the whole list object, including the currentIndex that onPageSelected keeps up
            // to date.
            intent.putExtra(KEY_INPUT_DATA_LIST, inputData)
            cropLauncher.launch(intent)
        }
    }

    override fun onPrepareCapture() {
    }

    override fun onTouchStateChanged() {
        // Re-sums first, so the label uses the fresh count.
        updateSelectedCount()
        updateSaveText()
    }

    override fun onCaptureResult(outputData: OnceCaptureOutputData) {
        // Stored before counting, so the final check sees this output.
        outputDataList.add(outputData)
        checkAllTasksDone()
    }

    override fun onCaptureFailed() {
        // A failure still counts as finished, so the batch can end.
        checkAllTasksDone()
    }

    // -------------------------------------------------------------------------
    // Result Handling
    // -------------------------------------------------------------------------

    private fun handleCropResult(result: ActivityResult) {
        // A cancelled edit keeps the current pages.
        if (result.resultCode != RESULT_OK) return

        // A result with no data gives null inputData and an empty list, which empties the pager.
        inputData = result.data?.let {
            getParcelableCompat(
                it,
                KEY_INPUT_DATA_LIST,
                HandleInputPageListData::class.java
            )
        } as HandleInputPageListData?
        inputDataList = inputData?.inputDataList.orEmpty()
        // Unlike readIntent, this index is not clamped to the list range.
        currentIndex = inputData?.currentIndex ?: 0

        Logger2.d("jdoe", "after data: $inputDataList, currentIndex:$currentIndex")
        // Existing fragments are given their page's new data first. notifyDataSetChanged then
        // removes fragments whose item id no longer appears and creates fragments for new ids.
        updateFragments()
        viewPager.adapter?.notifyDataSetChanged()
        viewPager.currentItem = currentIndex
        updatePageCounter()
    }

    // -------------------------------------------------------------------------
    // Batch Save Logic
    // -------------------------------------------------------------------------

    /**
     * Starts the batch saving process by notifying all fragments with selections.
     */
    private fun startBatchSave() {
        // Resets the counters, so a repeated save starts counting from zero.
        totalTasks = 0
        finishedTasks = 0
        outputDataList.clear()

        // Only fragments with at least one selection count. For example, 4 pages with selections
        // on 2 gives totalTasks 2.
        val activeFragments = supportFragmentManager.fragments
            .filterIsInstance<ChooseWrongQuestionFragment>()
            .filter { it.getSelectedWrongQuestionCount() > 0 }

        totalTasks = activeFragments.size

        if (totalTasks == 0) {
            ToastUtils.showToastAsync("没有需要保存的错题")
            return
        }

        // Shown before any capture starts, so it is up before the first reply can arrive.
        LoadingDialogManager.getInstance().show(fragmentManager, "上传中...", false)

        // The batch ends only after each of these fragments has replied through onCaptureResult or
        // onCaptureFailed.
        activeFragments.forEach { fragment ->
            fragment.onReadyToCapture()
        }
    }

    /**
     * Counts one finished task and finishes once all tasks are done.
     */
    private fun checkAllTasksDone() {
        finishedTasks++
        Logger2.info("ChooseWrongQuestionContainerActivity", "Task Progress: $finishedTasks / $totalTasks")

        // With 2 tasks, one success and one failure finishes the screen with 1 output. If both
        // fail, a toast is shown and the screen stays open.
        if (finishedTasks == totalTasks) {
            LoadingDialogManager.getInstance().dismiss()
            if (outputDataList.isNotEmpty()) {
                finishWithResult()
            } else {
                ToastUtils.showToastAsync("保存失败，请重试")
            }
        }
    }

    private fun finishWithResult() {
        // The caller receives the whole output list as one JSON string under KEY_OUTPUT_DATA.
        val json = JsonUtils.toJson(outputDataList)
        val resultIntent = Intent().apply {
            putExtra(KEY_OUTPUT_DATA, json)
        }
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    // -------------------------------------------------------------------------
    // UI Updates & Helpers
    // -------------------------------------------------------------------------

    private fun updatePageCounter() {
        // With an empty list, the counter keeps its previous text.
        if (inputDataList.isNotEmpty()) {
            // Shows a one-based position: index 0 of 3 pages is formatted as 1 and 3.
            binding.tvPageCounter.text = pageCounterText(
                binding.tvPageCounter,
                currentIndex + 1,
                inputDataList.size,
            )
        }
    }

    private fun updateFragments() {
        // Each page's fragment is found by the tag the pager's adapter gives it ("f" and its item
        // id), as the manager's fragment list is not in page order.
        inputDataList.forEachIndexed { index, data ->
            val fragment = supportFragmentManager.findFragmentByTag("f${viewPager.adapter?.getItemId(index)}")
            if (fragment is ChooseWrongQuestionFragment) {
                fragment.updateData(data)
            }
        }
    }

    private fun updateSelectedCount() {
        // Sums the selections across every page fragment the manager currently holds.
        val totalSelected = supportFragmentManager.fragments
            .filterIsInstance<ChooseWrongQuestionFragment>()
            .sumOf { it.getSelectedWrongQuestionCount() }

        Logger2.info(TAG, "Total selected size updated: $totalSelected")
        selectedCount = totalSelected
    }

    private fun updateSaveText() {
        binding.tvCombineNewHomework.text = saveButtonText(binding.tvCombineNewHomework, selectedCount)
    }

    // -------------------------------------------------------------------------
    // ViewPager Adapter
    // -------------------------------------------------------------------------

    private inner class WrongQuestionPagerAdapter(
        manager: FragmentManager,
        lifecycle: Lifecycle
    ) : FragmentStateAdapter(manager, lifecycle) {

        /**
         * The count follows inputDataList, which handleCropResult can replace.
         */
        override fun getItemCount(): Int = inputDataList.size

        override fun getItemId(position: Int): Long {
            // Ties each page's identity to its image URI, so after an edit result a page whose URI
            // is unchanged keeps its fragment. A null URI gives an id above the Int range based on
            // its position.
            return inputDataList[position].imageUri?.hashCode()?.toLong() ?: (Int.MAX_VALUE.toLong() + 1L + position)
        }

        /**
         * Required alongside the custom getItemId. An id is live only if some current position
         * produces it, which is checked by a linear scan.
         */
        override fun containsItem(itemId: Long): Boolean =
            (0 until itemCount).any { getItemId(it) == itemId }

        override fun createFragment(position: Int) = createPageFragment(position)
    }

    /**
     * Each fragment is built from its page's data at creation. Later changes reach it only through
     * updateFragments.
     */
    private fun createPageFragment(position: Int) =
        ChooseWrongQuestionFragment.newInstance(inputDataList[position])

    // Back callback that consumes back presses without any action
    private class NoOpBackPressedCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Intentionally empty
        }
    }

    // -------------------------------------------------------------------------
    // Utilities
    // -------------------------------------------------------------------------

    private fun pageCounterText(view: TextView, current: Int, total: Int): String {
        val string = view.context.getString(R.string.camera_choose_wrong_question_container_title_page_counter)
        // The format string takes the current page first, then the total.
        return String.format(string, current, total)
    }

    private fun saveButtonText(view: TextView, selectedQuestionCount: Int): String {
        val string = view.context.getString(R.string.camera_choose_wrong_question_container_save_text)
        return String.format(string, selectedQuestionCount)
    }

    private fun getParcelableCompat(intent: Intent, key: String, clazz: Class<*>): Parcelable? {
        // API 33 and above uses the typed lookup, and older versions use the untyped one. Either
        // returns null when the key is absent.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(key, clazz) as Parcelable?
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>(key)
        }
    }

    companion object {
        private const val TAG = "ChooseWrongQuestionContainerActivity"
        /**
         * One key is shared by the incoming intent, the edit-screen launch and the edit screen's
         * result.
         */
        private const val KEY_INPUT_DATA_LIST = "key_input_data_list"
        private const val KEY_OUTPUT_DATA = "key_output_data"
    }
}
