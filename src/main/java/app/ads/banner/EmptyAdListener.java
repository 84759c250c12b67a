package app.ads.banner;

import b.c.b.a.a.q.c_2;

/**
 * Ignores its owner and every callback; a() does nothing.
 */
public class EmptyAdListener implements c_2 {

    public EmptyAdListener(final BannerAdManager owner) {}

    public void a(final b.c.b.a.a.q.b_2 bannerAd) {}
}
