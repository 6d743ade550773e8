/*
 * Shows the captured input pages in a swipeable pager with one fragment per entry. It reads the
 * page list and the starting index from the launching intent, and it can finish with either the
 * edited list or a recognition result. onCreate must run readIntent before initView, because the
 * counter and the pager both read inputDataList and currentIndex. The finish button asks each live
 * fragment for its edited page and writes it back by imageUri. Separately, the view model's
 * image-to-text state can close the screen with recognized text.
 */
package com.torrator.qingyan.container

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.dialog.LoadingDialogManager
import com.torrator.qingyan.BaseAppCompatActivity
import com.torrator.qingyan.bean.HandleInputPageData
import com.torrator.qingyan.bean.HandleInputPageListData
import com.torrator.qingyan.camera.R
import binding.HandleCaptureImageContainerBinding
import app.util.ToastUtils
import app.util.WindowUtils
import app.util.throttleClick
import logging.Logger2
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import app.camera.CaptureViewModel
import app.camera3.ImageToTextResult

/**
 * 输入数据预处理页面。
 */
class HandleCaptureImageContainerActivity : BaseAppCompatActivity() {

    companion object {
    }

    lateinit var binding: HandleCaptureImageContainerBinding
    lateinit var viewPager: ViewPager2
    /**
     * Zero-based position of the visible page. It is kept equal to the pager position and copied
     * into listData whenever the page changes.
     */
    private var currentIndex = 0

    lateinit var viewModel: CaptureViewModel
    private var listData: HandleInputPageListData? = null
    /**
     * Working copy that the pager adapter reads for its item count and page data. It replaces
     * listData's list only when saveFragmentData runs.
     */
    private var inputDataList: MutableList<HandleInputPageData> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HandleCaptureImageContainerBinding.inflate(layoutInflater)
        viewModel = ViewModelProvider(this)[CaptureViewModel::class.java]
        setContentView(binding.root)

        // The order matters: readIntent fills the list and index that initView then uses to build
        // the counter and the pager.
        initWindow()
        setupBackPressed()
        readIntent()
        initView()
        initListener()
    }

    private fun initView() {
        updatePageCounter()
        setupViewPager()
    }

    private fun initListener() {
        binding.ivCancel.throttleClick {
            // No setResult is called, so the caller gets the platform's default cancelled result.
            super.finish()
        }
        binding.ivFinish.throttleClick {
            // 收集各页数据
            saveFragmentData()
            val intent = Intent()
            // Returns the same listData object under the key it arrived with, so its currentIndex
            // (updated on each page change) goes back too. If no list was passed in, the extra is
            // null.
            intent.putExtra(
                "key_input_data_list",
                listData
            )
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // 观察识别结果
        observeImageToText()
    }

    private fun saveFragmentData() {
        // Only fragments currently held by the support fragment manager are asked for their data.
        for (frag in supportFragmentManager.fragments) {
            if (frag is HandleCaptureImageFragment) {
                val result = frag.saveSelectedRegions()

                // A null result leaves that entry unchanged.
                if (result != null) {
                    // 通过 imageUri 找到它原来的位置覆盖
                    val index = inputDataList.indexOfFirst { it.imageUri == result.imageUri }
                    // A result with no matching imageUri is dropped. When several entries share a
                    // uri, only the first one is replaced.
                    if (index != -1) {
                        inputDataList[index] = result
                    }
                }
            }
        }
        // The write-back is skipped when listData is null.
        listData?.inputDataList = inputDataList
    }

    private fun initWindow() {
        WindowUtils.setNavigationBarColor(this, getColor(R.color.black))
        WindowUtils.setLightStatusBarEnabled(window, false)
        window.statusBarColor = getColor(R.color.black)
    }

    private fun setupBackPressed() {
        // An enabled callback with an empty handler consumes every back press, so the system back
        // action never closes this screen. Only the buttons or a successful recognition leave it.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                }
            },
        )
    }

    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    private fun <T : Parcelable> Intent.getParcelableExtraCompat(
        name: String,
        clazz: Class<T>
    ): T? {
        // On API 33 and above the typed overload is used. Older versions fall back to the untyped
        // call and cast.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.getParcelableExtra(name, clazz)
        } else {
            this.getParcelableExtra(name)
        }
    }

    /**
     * 观察识别状态
     */
    private fun observeImageToText() {
        lifecycleScope.launch {
            // collectLatest cancels the handling of a previous state when a newer one arrives.
            // Collection stops when the lifecycle scope is destroyed.
            viewModel.imageToTextState.collectLatest { state ->
                when (state) {
                    is ImageToTextResult.ImageToTextIdle -> {
                        // not handle
                    }
                    is ImageToTextResult.ImageToTextLoading -> {
                        // The dialog is shown through the platform fragmentManager, not
                        // supportFragmentManager.
                        LoadingDialogManager.getInstance().show(
                            this@HandleCaptureImageContainerActivity.fragmentManager,
                            "识别中...",
                            true
                        )
                    }
                    is ImageToTextResult.ImageToTextSuccess -> {
                        LoadingDialogManager.getInstance().dismiss()
                        // 识别成功 → 返回结果
                        val intent = Intent()
                        // The recognized text uses a different extra key from the finish button's
                        // list, although both report RESULT_OK.
                        intent.putExtra(
                            "value_image_to_text",
                            state.data,
                        )
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                    is ImageToTextResult.ImageToTextFailed -> {
                        // On failure the dialog is closed and the activity stays open, so
                        // recognition can be triggered again.
                        LoadingDialogManager.getInstance().dismiss()
                        // 识别失败 → 留在当前页面，用户可重试
                        ToastUtils.showToastAsync("识别失败，请稍后再试")
                    }
                }
            }
        }
    }

    private fun readIntent() {
        val intent = intent
        listData =
            intent.getParcelableExtraCompat(
                "key_input_data_list",
                HandleInputPageListData::class.java,
            )
        // toMutableList copies the entries, so edits stay out of listData until saveFragmentData
        // assigns the list.
        inputDataList = listData?.inputDataList?.toMutableList() ?: mutableListOf()
        // Example: an index of 5 with 3 pages becomes coerceIn(0, 2) = 2. With an empty list the
        // upper bound is max(-1, 0) = 0, so the index is 0.
        currentIndex = listData?.currentIndex ?: 0
        // 防越界
        currentIndex = currentIndex.coerceIn(0, maxOf(inputDataList.size - 1, 0))
    }

    private fun setupViewPager() {
        viewPager = binding.viewPager
        // Keeps up to 10 pages on each side of the current one alive, which lets saveFragmentData
        // reach them.
        viewPager.offscreenPageLimit = 10

        val adapterInstance = PagerAdapter(supportFragmentManager, lifecycle)
        viewPager.adapter = adapterInstance

        // This is set after the adapter is attached so the pager opens on the page clamped in
        // readIntent.
        viewPager.currentItem = currentIndex

        // 监听滑动，更新当前页码
        viewPager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    currentIndex = position
                    Logger2.d(
                        "jdoe",
                        "handle container onPageSelected, curr:$currentIndex, size:${inputDataList.size}"
                    )
                    listData?.currentIndex = currentIndex
                    updatePageCounter()
                }
            },
        )
    }

    private fun updatePageCounter() {
        // With an empty list the counter text is left as the layout defines it.
        if (inputDataList.isNotEmpty()) {
            // Example: position 0 of 3 pages passes 1 and 3 to the format string.
            binding.tvPageCounter.text = formatPageCounter(
                R.string.camera_choose_wrong_question_container_title_page_counter,
                currentIndex + 1,
                inputDataList.size // 总页数
            )
        }
    }

    private fun formatPageCounter(resId: Int, current: Int, total: Int): String {
        val context = binding.tvPageCounter.context
        return String.format(
            context.getString(resId), current, total
        )
    }

    inner class PagerAdapter(
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle,
    ) : FragmentStateAdapter(fragmentManager, lifecycle) {
        /**
         * The count is read from the live list on each call.
         */
        override fun getItemCount(): Int = inputDataList.size

        override fun createFragment(position: Int): Fragment =
            HandleCaptureImageFragment.newInstance(inputDataList[position])

        /**
         * FragmentStateAdapter keys each page's fragment and saved state by this id. It is the
         * imageUri hash, and a page whose imageUri is null gets an id above the Int range based on
         * its position.
         */
        override fun getItemId(position: Int): Long {
            val imageUri = inputDataList[position].imageUri
            return if (imageUri != null) {
                (imageUri.hashCode()).toLong()
            } else {
                // Example: position 2 with a null uri gives 2147483647 + 1 + 2 = 2147483650, which
                // no Int hash can equal.
                Int.MAX_VALUE.toLong() + 1L + position
            }
        }

        /**
         * Scans every position with the same id rule as getItemId. FragmentStateAdapter keeps a
         * page's fragment and saved state only while this returns true for its id.
         */
        override fun containsItem(itemId: Long): Boolean =
            (0 until itemCount).any { getItemId(it) == itemId }
    }
}
