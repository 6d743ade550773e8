/*
 * Stand-in for JMLink's link callback (cn.jiguang.jmlinksdk.api.JMLinkResponse); see JMLinkAPI.
 */
package cn.jiguang.jmlinksdk.api;

public interface JMLinkResponse {
    void response(JMLinkResponseObj jmLinkResponseObj);
}
