/*
 * Turns the shared HomeFragment page into a collection-details page with no input bar. The
 * overrides for view creation, resume and both share-mode changes hide the input bar. Those
 * overrides, except resume, and updateTitleView also show a fixed details title in place of the
 * header text, avatar and menu. When the page finishes loading, the param has special spaces
 * removed and is sent to the web content as a showCollection event. Opening a collected item
 * starts ChatPagerActivity with the param as its data.
 */
package com.torrator.qingyan.home.intelligentagent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrator.qingyan.R;
import com.torrator.qingyan.home.HomeFragment;
import com.torrator.qingyan.homepager.ChatPagerActivity;

import app.home.StringUtils;
import app.util.Analytics;
import logging.Logger2;

public class FavoriteIntelligentAgentFragment extends HomeFragment {

    @Override
    public void onHandleCollectionToDetail(String param) {
        Logger2.info("BotCollectDetailsFragment onHandleCollectionToDetail called. param:" + param);
        // Passes the param unchanged under bot_data, with a fixed bot_key marking that the chat
        // screen was opened from here.
        Intent intent = new Intent(getActivity(), ChatPagerActivity.class);
        String id = "from_collect_details_to_bot";
        intent.putExtra("bot_key", id);
        intent.putExtra("bot_data", param);
        startActivity(intent);
    }

    @Override
    public void updateTitleView(String param) {
        // Ignores param; the title is always the same string resource.
        headerText.setVisibility(View.GONE);
        forumArrowView.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        avatarView.setVisibility(View.GONE);
        aiuRoleIcon.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.bot_collect_details_title));
    }


    @Override
    public void onHandlePageLoaded(String param) {
        super.onHandlePageLoaded(param);
        // Runs after the base class has handled the load, so these settings override whatever it
        // set.
        updateTitleView(param);
        sendShowCollection(param);
    }

    @Override
    public void enterShareMode() {
        super.enterShareMode();
        inputBarLayout.setVisibility(View.GONE);
        headerText.setVisibility(View.GONE);
        forumArrowView.setVisibility(View.GONE);
        avatarView.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.bot_collect_details_title));
        aiUsageStatementView.setVisibility(View.GONE);
    }

    @Override
    public void exitShareMode() {
        super.exitShareMode();
        // Leaving share mode keeps the details title set on entry
        titleText.setText(getString(R.string.bot_collect_details_title));
        // Set after super, so whatever the base exit restores, this page stays without the input
        // bar and usage statement.
        inputBarLayout.setVisibility(View.GONE);
        aiUsageStatementView.setVisibility(View.GONE);
    }

    public final void sendShowCollection(String param) {
        Logger2.info("BotCollectDetailsFragment sendShowCollection: " + param);
        isActive = false;
        dispatchWebEvent("showCollection", StringUtils.removeSpecialSpaces(param));
        String s = "showCollection_send";
        Analytics.getInstance().trackClick("shuru", s);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Only the back button is tracked here; super has already handled the click.
        if (id == R.id.ll_back_btn) {
            Analytics.getInstance().trackClick("collect", "my_collect_exit");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden again on each resume, after the base class's own resume handling.
        inputBarLayout.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set after super.onViewCreated so these visibilities win over the base layout setup.
        inputBarLayout.setVisibility(View.GONE);
        headerText.setVisibility(View.GONE);
        forumArrowView.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(getString(R.string.bot_collect_details_title));
        moreLayout.setVisibility(View.GONE);
        avatarView.setVisibility(View.GONE);
        aiuRoleIcon.setVisibility(View.GONE);
        aiUsageStatementView.setVisibility(View.GONE);
    }
}
