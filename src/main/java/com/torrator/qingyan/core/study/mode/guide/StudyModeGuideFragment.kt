/*
 * Base screen for the study-mode guide: it inflates the shared guide layout and wires the back
 * icon to finish the hosting activity. Subclasses call super.onViewCreated first, then restyle the
 * same binding for an on or off state and attach their own submit actions.
 */
package com.torrator.qingyan.core.study.mode.guide

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.FragmentStudyModeGuideBinding
import com.torrator.qingyan.core.study.mode.MainNavigationFragment

open class StudyModeGuideFragment : MainNavigationFragment() {

    override fun updateStatusBar() {
        super.updateStatusBar()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Assigned in onCreateView, so reading it earlier throws UninitializedPropertyAccessException;
     * subclasses touch it only from onViewCreated on.
     */
    lateinit var binding: FragmentStudyModeGuideBinding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentStudyModeGuideBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.ivBack.setOnClickListener {
            activity?.finish()
        }
    }
}
