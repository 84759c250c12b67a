/*
 * Works out a two-letter lowercase country code once, at construction, from the telephony service:
 * the SIM country first, then the network country on non-CDMA phones. countryCode stays null when
 * there is no telephony service or neither source gives two characters.
 */
package app.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class TelephonyCountryInfo implements CountryInfo {

    public final String countryCode;

    public TelephonyCountryInfo(Context applicationContext) {

        TelephonyManager service = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = null;

        if (service != null) {
            String simCountryCode = service.getSimCountryIso();
            // Locale.US keeps lowercasing independent of the device locale, so the code letters
            // are not changed by locale-specific case rules.
            if (simCountryCode != null && simCountryCode.length() == 2) { // SIM card is available!
                countryCode = simCountryCode.toLowerCase(Locale.US);
            }
            else if (service.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountryIso = service.getNetworkCountryIso();
                if (networkCountryIso != null && networkCountryIso.length() == 2){
                    countryCode = networkCountryIso.toLowerCase(Locale.US);
                }
            }
        }
        this.countryCode = countryCode;
    }
}
