package oaid;

/**
 * Told once a certificate update attempt is over, whatever its outcome.
 */
public interface DownloadCallback {
    void onFinished();
}
