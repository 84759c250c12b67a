package ads.config;

/** Exposes functionality to access ad configuration. */
public interface AdConfigProvider<TConfigurationEntry extends AdConfig> {
}
