package com.torrator.qingyan.core.widget.photoview.preview;

import androidx.viewpager.widget.ViewPager;

import com.torrator.qingyan.bean.bigimage.BigImageCommonData;

import java.util.ArrayList;
import java.util.List;

import imageaction.ImageActionListener;

/**
 * What one preview shows (built by {@link BigImagePreview}).
 */
public class PreviewConfig {
    public List<String> imageUrls = new ArrayList<>();
    // ids of the images, for the analytics of downloads
    public List<String> imageIds = new ArrayList<>();
    // the prompt of each image, for "recreate"
    public List<String> prompts = new ArrayList<>();
    public String prompt = "";
    public String realPrompt = "";
    public BigImageCommonData chatInfo = new BigImageCommonData();
    public PreviewOptions functionConfig = new PreviewOptions();
    public int initialIndex = 0;
    public ImageLoader imageLoader;
    public ImageActionListener actionListener;
    // null: follow the activity's window
    public Boolean fullscreen;
    public boolean applyUiOnEnterStart = false;
    public boolean applyUiOnExitStart = false;
    // 0: dots, 1: "n/size" text, 2: none
    public int indicatorType = 0;
    public int maxDotCount = 9;
    public int selectedDotColor = 0xffffffff;
    public int normalDotColor = 0xffaaaaaa;
    public ViewPager.OnPageChangeListener pageChangeListener;
    public boolean loadMoreEnabled = false;
}
