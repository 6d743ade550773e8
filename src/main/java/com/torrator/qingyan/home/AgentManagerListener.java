/*
 * Receives the agent manager dialog's callbacks for a HomeFragment. Each agent action passes this
 * listener and the callback's arguments to a static AgentManagerActions method, which can reach
 * the fragment through the fragment field. Saving an image answers the web page directly, while
 * sharing and the chat and moments image actions do nothing.
 */
package com.torrator.qingyan.home;

public class AgentManagerListener implements AgentManagerDialogFragment.ShareActionListener {
    public final HomeFragment fragment;

    public AgentManagerListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShareSuccess() {

    }

    @Override
    public void onAddToHomePageSuc(String assistantID) {
        AgentManagerActions.setAgentName(this, assistantID);
    }

    @Override
    public void onRemovedFromHomePageSuc(String assistantID) {
        AgentManagerActions.setAgentTag(this, assistantID);
    }

    @Override
    public void onDeleteAgent(String assistantID, String assistantName) {
        AgentManagerActions.setAgentStatus(this, assistantID, assistantName);
    }

    @Override
    public void onCreateShortcut(String assistantID, String assistantDesc, String assistantIcon) {
        AgentManagerActions.setAgentInfo(this, assistantID, assistantDesc, assistantIcon);
    }

    @Override
    public void onEditAgent(String assistantID) {
        AgentManagerActions.setAgentIcon(this, assistantID);
    }

    @Override
    public void onImageSaveToPhoto(String url) {
        // Sends "1" under appImageResult to the page whatever the URL is.
        fragment.dispatchWebEvent("appImageResult", "1");
    }

    @Override
    public void onImageToChat(String url) {
    }

    @Override
    public void onImageToMoments(String url) {
    }
}
