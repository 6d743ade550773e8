/*
 * Event posted on the event bus to carry an action string; the two constants name the show-dialog
 * and install actions.
 */
package com.torrator.qingyan.update;

import com.torrator.qingyan.data.BaseEvent;

public class UpdateEvent extends BaseEvent {
    //检查到可用更新时触发，用于显示更新弹窗
    public static final String SHOW_UPDATE_DIALOG = "show_update_dialog";
    //安装包已就绪，通知进行安装
    public static final String UPDATE_INSTALL = "update_install";

    public UpdateEvent(String action) {
        super(action);
    }
}
