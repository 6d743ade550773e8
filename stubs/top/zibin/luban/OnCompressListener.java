/*
 * Stand-in for Luban (top.zibin:Luban, image compression), which no Maven registry the build uses serves.
 * Only the members the app calls.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
