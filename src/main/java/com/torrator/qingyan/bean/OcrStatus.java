/*
 * Lists the OCR states Pending, Success, Failed and Retrying. getEntries returns a Kotlin
 * EnumEntries list built once from values().
 */
package com.torrator.qingyan.bean;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum OcrStatus {
    Pending,
    Success,
    Failed,
    Retrying;

    private static final EnumEntries<OcrStatus> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<OcrStatus> getEntries() {
        return $ENTRIES;
    }
}
