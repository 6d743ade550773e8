package com.torrator.qingyan.home.intelligentagent.feature;

import android.view.View;

import androidx.fragment.app.Fragment;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Common base of the home chat pages (HomeFragment and MainFragment): a fragment that takes the
 * clicks and focus changes of its own views and the results of its EasyPermissions requests.
 */
public abstract class BaseHomeFragment extends Fragment
        implements View.OnClickListener, View.OnFocusChangeListener, EasyPermissions.PermissionCallbacks {

    /**
     * The page reports that the agent of this chat changed; the JSON describes the new agent.
     */
    public void onAgentChanged(String agentJson) {
    }

    /**
     * The page hands over its initial data as JSON once it has loaded.
     */
    public void onPageDataReceived(String data) {
    }
}
