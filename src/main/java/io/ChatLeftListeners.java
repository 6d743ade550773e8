/*
 * Static helpers that take a ChatLeftAdapter.ChatLeftListener first, then the arguments of one
 * listener callback, one helper for each callback. The class is abstract and holds no state.
 */
package io;

import com.torrator.qingyan.bean.HomeBottomData;

public abstract class ChatLeftListeners {
    public static void dispatchTextClick(ChatLeftAdapter.ChatLeftListener listener, String text) {
    }

    public static void dispatchItemClickToMemory(ChatLeftAdapter.ChatLeftListener listener) {
    }

    public static void dispatchUnPraiseOnclick(ChatLeftAdapter.ChatLeftListener listener, String chatId) {
    }

    public static void dispatchTTsPlay(ChatLeftAdapter.ChatLeftListener listener, String chatId, String content) {
    }

    public static void dispatchBottomItemClick(ChatLeftAdapter.ChatLeftListener listener, HomeBottomData.BottomData data) {
    }

    public static void dispatchOn4oClick(ChatLeftAdapter.ChatLeftListener listener, String chatId) {
    }

    public static void dispatchEnterEdit(ChatLeftAdapter.ChatLeftListener listener, boolean isIn) {
    }

    public static void dispatchShareClick(ChatLeftAdapter.ChatLeftListener listener, int position, boolean isshare) {
    }
}
