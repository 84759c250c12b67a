/*
 * Empty interface; AdsInitializer implements it without gaining required methods.
 */
package ads.loader;

public interface Initializable {
}
