package ads.config;

/**
 * Declares no members; RemoteConfigDownloader implements it and callers cast to that class.
 */
public interface ConfigDownloader {
}
