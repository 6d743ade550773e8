/*
 * Stand-in for JMLink's resolved link (cn.jiguang.jmlinksdk.api.JMLinkResponseObj); only the
 * fields the app reads.
 */
package cn.jiguang.jmlinksdk.api;

import android.net.Uri;

import java.util.Map;

public class JMLinkResponseObj {
    public Uri uri;
    public Map<String, String> paramMap;
}
