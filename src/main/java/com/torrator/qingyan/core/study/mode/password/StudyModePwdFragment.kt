/*
 * Base screen for entering a study-mode password: it inflates the password layout and wires back
 * navigation, code entry and a help link. Each completed code is stored in code and then passed on
 * through submitPassword, which subclasses override to choose the next step. The help link asks
 * AMServer for order feed info. FeedInfoCallback then opens that response's chat URL in a web page
 * activity, or a fixed fallback URL when the field is null or the request fails.
 */
package com.torrator.qingyan.core.study.mode.password

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.FragmentStudyModePasswordBinding
import com.torrator.qingyan.core.widget.inputview.PasswordInputView
import com.torrator.qingyan.bean.MyOrderFeedInfo
import com.torrator.qingyan.core.study.mode.MainNavigationFragment
import com.torrator.qingyan.network.AMRetrofitCallback
import com.torrator.qingyan.network.AMServer
import logging.Logger2
import androidx.navigation.fragment.NavHostFragment

open class StudyModePwdFragment : MainNavigationFragment() {

    lateinit var binding: FragmentStudyModePasswordBinding
    /**
     * Assigned only in handlePasswordComplete, so reading it before the first completed entry
     * throws.
     */
    lateinit var code: String

    override fun refresh() {
        super.refresh()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentStudyModePasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.ivBack.setOnClickListener { onBackClick(it) }
        // Only a full entry leads to submission; partial input does nothing.
        binding.pivCode.setOnCompleteListener(object : PasswordInputView.OnCompleteListener {
            override fun onComplete(code: String) {
                handlePasswordComplete(code)
            }

            override fun onUnComplete(code: String) {
            }
        })
        binding.layoutFindBackPassword.setOnClickListener(::onContactServiceClick)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs each time the view is created and clears the input, so entry always starts empty.
        binding.pivCode.reset()
    }

    fun onBackClick(v: View) {
        // Return to the previous destination
        NavHostFragment.findNavController(this).navigateUp()
    }

    fun onContactServiceClick(v: View) {
        AMServer.getMyOrderFeedinfo(FeedInfoCallback(this))
    }

    open fun submitPassword() {
    }

    private fun handlePasswordComplete(code: String) {
        this.code = code
        submitPassword()
    }

    /** 打开网页 */
    private fun openWebPage(url: String) {
        val intent = Intent()
        // The target activity is named by a string, so renaming or moving that class fails only at
        // runtime, with ActivityNotFoundException.
        intent.setClassName(requireContext(), "com.torrator.qingyan.setting.CWebviewActivity")
        intent.putExtra("url", url)
        intent.putExtra("title", "在线咨询")
        startActivity(intent)
        // Clears the code so the input is empty when the user comes back from the web page.
        binding.pivCode.reset()
    }

    private class FeedInfoCallback constructor(private val fragment: StudyModePwdFragment) : AMRetrofitCallback<MyOrderFeedInfo>() {
        override fun success(result: MyOrderFeedInfo?) {
            var chatUrl = result?.online_chat_url
            if (chatUrl == null) {
                chatUrl =
                    "https://chat.example/chat/pc/v6/index.html?sysnum=SOBOT_SYSNUM_PLACEHOLDER"
            }
            // The response can arrive after the fragment is detached; openWebPage calls
            // requireContext, which would throw then, so the page opens only while a context
            // exists.
            if (fragment.context != null) {
                fragment.openWebPage(chatUrl)
            }
        }

        override fun failed(errorCode: Int, errorMsg: String?) {
            Logger2.debug("StudyModePwdFragment","failed to getMyOrderFeedinfo, payment-api/v1/cs/me, errorCode:$errorCode, errorMsg:$errorMsg")
            if (fragment.context != null) {
                fragment.openWebPage("https://chat.example/chat/pc/v6/index.html?sysnum=SOBOT_SYSNUM_PLACEHOLDER")
            }
        }

    }

    companion object

}
