// Stand-in for the Google Play Services availability report (Play Services is not served here):
// the report says no Play Services are present, and saving it keeps it in memory.
package services.playservices;

import ads.model.FrequencyCap;
import ads.model.PlayServicesInfoProvider;

public class PlayServicesInfoReporter implements PlayServicesInfoProvider {
    public FrequencyCap savedReport;

    public FrequencyCap fetchReport() {
        return new FrequencyCap(0, 0L);
    }

    public void saveReport(FrequencyCap report) {
        this.savedReport = report;
    }
}
