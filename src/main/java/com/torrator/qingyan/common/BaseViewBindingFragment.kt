/*
 * Base fragment that inflates a ViewBinding from the subclass's createBinding in onCreateView and
 * clears it in onDestroyView. The binding is non-null only between those two calls. onViewCreated
 * then runs initView and, after it, onBindingReady.
 */
package com.torrator.qingyan.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

abstract class BaseViewBindingFragment<VB : ViewBinding> : Fragment() {
    /**
     * Null before onCreateView and after onDestroyView; use requireBinding when a view must exist.
     */
    @JvmField
    var binding: VB? = null

    /**
     * 获取ViewBinding对象
     * @throws IllegalStateException 当在Fragment生命周期之外调用时抛出
     */
    fun requireBinding(): VB {
        return binding ?: throw IllegalStateException(
            "ViewBinding is only valid between onCreateView and onDestroyView."
        )
    }

    fun getBindingOrNull(): VB? {
        return binding
    }

    /**
     * 创建ViewBinding对象的抽象方法，由子类实现
     */
    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    abstract fun initView()

    open fun onBindingReady() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = createBinding(inflater, container)
        // requireBinding cannot throw here because binding was just assigned, unless createBinding
        // returned null through a platform type.
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference stops the fragment holding the destroyed view tree while it stays
        // alive, for example on the back stack.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before onBindingReady, so hooks in onBindingReady can rely on views
        // already being set up.
        initView()
        onBindingReady()
    }
}
