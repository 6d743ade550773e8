package com.torrator.qingyan.data;

import com.torrator.qingyan.bean.UpFileBean;

import java.util.List;

/**
 * Files picked in the mini program, handed to the chat page.
 */
public class FileListEvent {
    private final List<UpFileBean> files;

    public FileListEvent(List<UpFileBean> files) {
        this.files = files;
    }

    public List<UpFileBean> getFiles() {
        return files;
    }
}
