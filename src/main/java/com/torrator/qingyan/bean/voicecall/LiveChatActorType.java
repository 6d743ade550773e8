/*
 * Holds string constants naming two live-chat actors; the private constructor makes INSTANCE the
 * only object.
 */
package com.torrator.qingyan.bean.voicecall;

public final class LiveChatActorType {
    public static final LiveChatActorType INSTANCE = new LiveChatActorType();

    /**
     * 雪豹
     */
    public static final String ACTOR_SNOW_LEOPARD = "snow_leopard";

    /**
     * 小智
     */
    public static final String ACTOR_XIAOZHI = "xiaozhi";

    private LiveChatActorType() {
    }
}
