// Stand-in for the Google Play Services availability report (Play Services is not served here):
// the report says no Play Services are present, and there is nothing to save it to.
package services.playservices;

import ads.model.FrequencyCap;
import ads.model.PlayServicesInfoProvider;

public class PlayServicesInfoReporter implements PlayServicesInfoProvider {
    public FrequencyCap fetchReport() {
        return new FrequencyCap(0, 0L);
    }

    public void saveReport(FrequencyCap report) {
    }
}
