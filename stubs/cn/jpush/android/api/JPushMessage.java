/*
 * Stand-in for JPush's tag/alias operation result (cn.jpush.android.api.JPushMessage); the app
 * only hands it on.
 */
package cn.jpush.android.api;

public class JPushMessage {
}
