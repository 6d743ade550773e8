/*
 * Receives the identifier string a query produced.
 */
package oaid;

public interface ResultCallback {
    void onResult(String id);
}
