/*
 * Holds int ids for XML resources, one per static field, with a private constructor so no instance
 * is made.
 */
package com.torrator.qingyan;

public final class R$xml {
    public static int backup_rules = 2132148224;
    public static int data_extraction_rules = 2132148225;
    public static int file_paths = 2132148226;
    public static int jshare_file_provider_paths = 2132148227;
    public static int media_capabilities = 2132148228;

    private R$xml() {
    }
}
