package com.torrator.qingyan.data;

/**
 * Posted (sticky) when the memories were changed elsewhere, e.g. from the memory search page, so
 * the memory manager reloads its list when it shows again.
 */
public class MemoryChangedEvent {
}
