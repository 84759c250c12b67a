/*
 * Marker interface with no methods; ConnectivityNetworkStatus implements it.
 */
package app.device;

public interface NetworkStatus {

}
