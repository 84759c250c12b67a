package ads.config;

import app.analytics.api.BaseTracker;

import app.device.NetworkStatus;
import app.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads the remote configuration. */
public class RemoteConfigDownloader implements ConfigDownloader {

    /** Provides network status informations. */
    public final NetworkStatus networkStatus;

    /** Logs events. */
    public final Logger logger;

    /**
     * Required by the constructor; downloadConfig does not report through it.
     */
    public final BaseTracker errorReporter;

    /** Address of the remote file location. */
    public final String configUrl;

    /**
     * Initializes a new instance of the class.
     *
     * @param networkStatusProvider Allows application to access network status informations.
     * @param logger Logs downloader events.
     * @param errorReporter Reports errors.
     * @param configUrl Url of the configuration file to download.
     */
    public RemoteConfigDownloader(NetworkStatus networkStatusProvider, Logger logger, BaseTracker errorReporter, String configUrl) {
        if (networkStatusProvider == null)
            throw new IllegalArgumentException("networkStatusProvider cannot be null");

        if (logger == null)
            throw new IllegalArgumentException("logger cannot be null");

        if (errorReporter == null)
            throw new IllegalArgumentException("logger cannot be null");

        // Kept as a field, but downloadConfig uses its own configUrl parameter, not this one.
        if (configUrl == null || configUrl.equals(""))
            throw new IllegalArgumentException("configUrl cannot be null nor empty");

        this.networkStatus = networkStatusProvider;
        this.logger = logger;
        this.errorReporter = errorReporter;
        this.configUrl = configUrl;
    }

    /**
     * Downloads the configuration file.
     *
     * @param configUrl Url of the file to download.
     * @param timeoutMillis Timeout period when data is read from a connection.
     * @param connectionTimeoutMillis Timeout period when connecting to a resource
     *
     * @return The downloaded content, or null if the response code is not 200.
     */
    public final String downloadConfig(String configUrl, int timeoutMillis, int connectionTimeoutMillis) throws IOException {

        // A malformed URL or an I/O failure propagates as an exception rather than a null result.
        String result = null;

        InputStream inputStream = null;
        BufferedReader inputReader = null;

        try {
            // Prepare the download connection

            URL siteURL = new URL(configUrl);

            HttpURLConnection connection = (HttpURLConnection) siteURL.openConnection();
            // Zero means no timeout; a negative value throws IllegalArgumentException.
            connection.setReadTimeout(timeoutMillis);
            connection.setConnectTimeout(connectionTimeoutMillis);
            connection.setRequestMethod("GET");
            // Asks caches along the way to revalidate, so a stale copy is not served.
            connection.addRequestProperty("Cache-Control", "no-cache");
            connection.setDoInput(true);

            // Start the query and receive a stream with the response

            connection.connect();

            int statusCode = connection.getResponseCode();

            // Only exactly 200 is accepted; 204 or any other code is logged and gives null.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                this.logger.logDebug("RemoteConfigurationDownloader", "Error while downloading configuration - response code: " + statusCode);
                return null;
            }

            inputStream = connection.getInputStream();

            // Read the content from the stream

            inputReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            StringBuilder builder = new StringBuilder();

            String line = null;

            // readLine drops line breaks, so "a\nb" comes back as "ab".
            while ((line = inputReader.readLine()) != null)
                builder.append(line);

            result = builder.toString();
        }

        finally {

            // Closing the reader also closes the wrapped stream; the stream is closed alone only
            // if the reader was never built.
            if (inputReader == null) {
                if (inputStream != null)
                    inputStream.close();
            } else {
                inputReader.close();
            }
        }

        return result;
    }

}
