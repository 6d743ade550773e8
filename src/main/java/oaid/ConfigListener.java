/*
 * Receives a built ConfigParams; DeviceIdService implements it to start a query.
 */
package oaid;

public interface ConfigListener {
    void onConfig(ConfigParams configParams);
}
