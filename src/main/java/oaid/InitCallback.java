package oaid;

/**
 * Told once the certificate step is over, whether or not the certificate loaded.
 */
public interface InitCallback {
    void onReady();
}
