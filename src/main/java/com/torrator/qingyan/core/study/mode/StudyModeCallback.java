/*
 * Interface with no methods, plus a nested Defaults helper whose attach method ignores its
 * argument.
 */
package com.torrator.qingyan.core.study.mode;

public interface StudyModeCallback {

    abstract class Defaults {
        // Default implementation does nothing.
        public static void attach(StudyModeCallback callback) {
        }
    }
}
