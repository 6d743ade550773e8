/*
 * Adds nothing to JCommonService; it only supplies an app-owned subclass of it.
 */
package com.torrator.qingyan.push;

import cn.jpush.android.service.JCommonService;

public class AMPushService extends JCommonService {
}
