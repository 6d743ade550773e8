/*
 * Holds a HomeChatFragment as the child in fg_home_two_fragemt and forwards calls to it: gotoPage
 * opens a chat from JSON, hideChat and showChat pause and resume its chat page, and onMoonEvent
 * passes TreeItem events through. Each forwarder first checks that this container is neither
 * detached nor being removed, then quietly skips when the child is absent. The title bar is sized
 * for the status bar when the view is created.
 */
package com.torrator.qingyan.homepager;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.torrator.qingyan.TreeItem;
import com.torrator.qingyan.R;

import app.util.MainHandler;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

import app.home.ScreenUtils;

public class HomePagerTwoFragment extends Fragment implements View.OnClickListener {

  public String logTag = "HomePagerTwoFragment ";
  public View contentView, titleView;

  public RelativeLayout mainContent;
  public List items = new ArrayList<>();
  public MainHandler pageHelper = new MainHandler();

  public final void initView(View view) {
    if (view == null) {
      return;
    }
    titleView = view.findViewById(R.id.view_title);
    mainContent = (RelativeLayout) view.findViewById(R.id.main_content);
    // On API levels above 29 the title view is made tall enough to cover the status bar; on older
    // levels the main content uses fitsSystemWindows instead.
    if (Build.VERSION.SDK_INT > 29) {
      RelativeLayout.LayoutParams layoutParams =
          (RelativeLayout.LayoutParams) titleView.getLayoutParams();
      // The title height is the status bar height plus 5 pixels; a 24-pixel status bar gives a
      // 29-pixel title.
      layoutParams.height = ScreenUtils.getStatusBarHeight(getActivity()) + 5;
      titleView.setLayoutParams(layoutParams);
    } else {
      mainContent.setFitsSystemWindows(true);
    }
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.d(logTag, "onCreateView: ");
    // If inflation throws, contentView stays null, initView returns at once, and onCreateView
    // returns null, so the fragment has no view.
    try {
      contentView = inflater.inflate(R.layout.fragment_home_two_pager, container, false);
    } catch (Exception e) {
      Log.e(logTag, "onCreateView: failed to inflate layout", e);
    }
    initView(contentView);
    return contentView;
  }

  public void onMoonEvent(TreeItem event) {
    String name = event.getName();
    if (TextUtils.isEmpty(name)) {
      return;
    }
    if (isDetached() || isRemoving()) {
      Logger2.error(logTag, "failed to onChatMoonEvent, because current container fragment isDetached or isRemoving. ");
      return;
    }
    // The cast assumes the fragment in this container is a HomeChatFragment; a null lookup simply
    // skips forwarding.
    HomeChatFragment fragment = (HomeChatFragment) getChildFragmentManager().findFragmentById(R.id.fg_home_two_fragemt);
    if (fragment != null) {
      fragment.dispatchChatEvent(event.clone());
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onClick(View view) {

  }

  public void gotoPage(String params) {
    if (isDetached() || isRemoving()) {
      Logger2.error(logTag, "failed to gotoPage, because current container fragment isDetached or isRemoving. ");
      return;
    }
    HomeChatFragment fragment = (HomeChatFragment) getChildFragmentManager().findFragmentById(R.id.fg_home_two_fragemt);
    if (fragment != null) {
      fragment.openChatWithJson(params);
    }
  }

  public void hideChat() {
    if (isDetached() || isRemoving()) {
      Logger2.error(logTag, "failed to hide, because current container fragment isDetached or isRemoving. ");
      return;
    }
    HomeChatFragment fragment = (HomeChatFragment) getChildFragmentManager().findFragmentById(R.id.fg_home_two_fragemt);
    if (fragment != null) {
      fragment.pauseHome();
    }
  }

  public void showChat() {
    if (isDetached() || isRemoving()) {
      Logger2.error(logTag, "failed to show, because current container fragment isDetached or isRemoving. ");
      return;
    }
    HomeChatFragment fragment = (HomeChatFragment) getChildFragmentManager().findFragmentById(R.id.fg_home_two_fragemt);
    if (fragment != null) {
      fragment.resumeHome();
    }
  }
}
