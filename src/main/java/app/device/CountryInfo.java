/*
 * Marker interface with no methods; TelephonyCountryInfo implements it.
 */
package app.device;

public interface CountryInfo {

}
