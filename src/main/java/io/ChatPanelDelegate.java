package io;

/**
 * Type of HomeFragment's chatPanelDelegate field; the fragment keeps the reference only.
 */
public class ChatPanelDelegate {
}
