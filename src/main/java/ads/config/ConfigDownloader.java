package ads.config;

import java.io.IOException;

/**
 * Downloads the remote configuration text; RemoteConfigDownloader implements it.
 */
public interface ConfigDownloader {

    String downloadConfig(String configUrl, int timeoutMillis, int connectionTimeoutMillis) throws IOException;
}
