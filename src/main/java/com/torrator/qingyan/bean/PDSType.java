package com.torrator.qingyan.bean;

/**
 * <p>
 * psd类型定义
 * perview default sence
 * 预览 默认 场景
 */
public final class PDSType {
    /**
     * Singleton holder for BIG_IMAGE. The private constructor blocks other instances.
     */
    public static final PDSType INSTANCE = new PDSType();
    public static final String BIG_IMAGE = "bigImage";

    private PDSType() {
    }
}
