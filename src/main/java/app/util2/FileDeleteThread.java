/*
 * Deletes one file off the calling thread: once started, run passes the held file to the share
 * SDK's deleteFile with false.
 */
package app.util2;

import com.xingin.xhssharesdk.XhsShareSdkTools;

import java.io.File;

public final class FileDeleteThread extends Thread {
    public final File file;

    public FileDeleteThread(File file) {
        this.file = file;
    }

    @Override
    public final void run() {
        super.run();
        XhsShareSdkTools.deleteFile(this.file, false);
    }
}
