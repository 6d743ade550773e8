/*
 * Shows a two-page ViewPager built from the "urls" string list in the launching intent, with a
 * digest tab on page 0 and an original-text tab on page 1. The tab headers and the pager are kept
 * in step from both sides: tapping a header calls showDigestTab or showOriginTextTab, which move
 * the pager, and swiping fires onPageSelected, which calls the same two methods. The copy button
 * appears only on the digest tab and does not copy anything itself. It posts an event on the
 * default EventBus. initView looks up every view, so it must run after setContentView.
 */
package com.torrator.qingyan.home

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.torrator.qingyan.BaseActivity
import com.torrator.qingyan.TreeItem
import com.torrator.qingyan.R
import org.greenrobot.eventbus.EventBus
import pager.DataHelperPagerAdapter

class DataHelperDetailActivity : BaseActivity(), View.OnClickListener {
    private var viewPager: ViewPager? = null
    private var digestTextView: TextView? = null
    private var originTextView: TextView? = null
    private var digestLine: View? = null
    private var originTextLine: View? = null
    private var digestLayout: LinearLayout? = null
    private var originTextLayout: LinearLayout? = null
    private var closeButton: ImageView? = null
    /**
     * Readable from outside but only assigned inside the activity, in initView.
     */
    var copyButton: ImageView? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_datahelper_detail)
        initView()
    }

    fun initView() {
        // If the intent has no "urls" extra, urlList is null and the adapter stays null, so the
        // pager shows no pages while the tab headers still restyle.
        val urlList = intent?.getStringArrayListExtra("urls")
        viewPager = findViewById(R.id.vp_datahelper_detail)
        val pagerAdapter =
            urlList?.let { DataHelperPagerAdapter(supportFragmentManager, it) }
        viewPager?.adapter = pagerAdapter

        digestLayout = findViewById(R.id.ll_digest)
        digestLayout?.setOnClickListener(this)
        originTextLayout = findViewById(R.id.ll_origin_text)
        originTextLayout?.setOnClickListener(this)

        digestTextView = findViewById(R.id.tv_digest)
        originTextView = findViewById(R.id.tv_origin_text)
        digestLine = findViewById(R.id.digest_line)
        originTextLine = findViewById(R.id.origin_text_line)

        closeButton = findViewById(R.id.iv_close)
        closeButton?.setOnClickListener {
            finish()
        }

        copyButton = findViewById(R.id.iv_copy)
        copyButton?.setOnClickListener {
            // The copy is delegated: a TreeItem tagged "copy_abstract_text" goes to the default
            // EventBus, and whichever subscriber handles it does the actual copying.
            EventBus.getDefault().post(TreeItem("copy_abstract_text"))
        }

        // The initial styling runs before setupPageListener attaches the listener, so this first
        // call is not routed through onPageSelected.
        showDigestTab()
        viewPager?.currentItem = 0
        // With only two pages, a limit of 1 keeps both page fragments alive while either one is
        // shown.
        viewPager?.offscreenPageLimit = 1
        setupPageListener()
    }

    private fun setupPageListener() {
        // 添加页面切换监听
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // 页面滑动过程中的回调
            }

            // Only positions 0 and 1 are mapped; any other position leaves the headers as they
            // were. The tab methods set currentItem to the page that is already selected here.
            override fun onPageSelected(position: Int) {
                // 当页面切换完成后的回调
                when (position) {
                    0 -> showDigestTab()
                    1 -> showOriginTextTab()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                // 页面滑动状态改变的回调
            }
        })
    }

    /**
     * Mirrors showOriginTextTab: the active header becomes bold #1A2029, the other becomes normal
     * #5E5E66, and only the active underline is shown. The copy button is visible here and hidden
     * in the other method.
     */
    private fun showDigestTab() {
        // 设置当前页面显示的是摘要
        viewPager?.currentItem = 0

        // 更新标签样式
        digestTextView?.let {
            it.setTypeface(null, Typeface.BOLD)
            it.setTextColor(Color.parseColor("#1A2029"))
        }
        originTextView?.let {
            it.setTypeface(null, Typeface.NORMAL)
            it.setTextColor(Color.parseColor("#5E5E66"))
        }
        digestLine?.visibility = View.VISIBLE
        originTextLine?.visibility = View.GONE
        copyButton?.visibility = View.VISIBLE
    }

    private fun showOriginTextTab() {
        // 设置当前页面显示的是原文
        viewPager?.currentItem = 1

        // 更新标签样式
        originTextView?.let {
            it.setTypeface(null, Typeface.BOLD)
            it.setTextColor(Color.parseColor("#1A2029"))
        }
        digestTextView?.let {
            it.setTypeface(null, Typeface.NORMAL)
            it.setTextColor(Color.parseColor("#5E5E66"))
        }
        digestLine?.visibility = View.GONE
        originTextLine?.visibility = View.VISIBLE
        copyButton?.visibility = View.GONE
    }

    /**
     * Routes header taps by view id; the close and copy buttons use their own lambdas and never
     * reach this method.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ll_digest -> showDigestTab()
            R.id.ll_origin_text -> showOriginTextTab()
        }
    }
}
