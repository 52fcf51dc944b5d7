package unnamed;

/**
 * Placement ids handed to the ad service. The ad service here is the stand-in in stubs/, which
 * never loads an ad, so these are placeholders.
 */
public class AdConfig {
    public static final String FACEBOOK_NATIVE_ID = "native-placement-placeholder";
    public static final String FB_BANNER_PUB_ID = "banner-placement-placeholder";
    public static final String FACEBOOK_INTRESTITIAL_ID = "interstitial-placement-placeholder";
}
