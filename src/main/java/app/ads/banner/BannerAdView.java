package app.ads.banner;

import com.evdenor.cameraclash.R;
import androidx.core.content.ContextCompat;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import app.ads.resources.ViewIds;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The view is built only in code. It has no (Context, AttributeSet) constructor, so XML inflation
 * of this class can't create it.
 */
@SuppressLint("ViewConstructor")
public class BannerAdView extends RelativeLayout {

    /**
     * Public so that BannerAdManager can call its methods directly. It is assigned once, in the
     * constructor.
     */
    public AdView adView;

    public BannerAdView(final Context context, final AdSize adSize, final boolean padBottom,
                        final String adUnitId, final int backgroundColorResource,
                        final int paddingResource) {
        super(context);

        // Inflating view from layout.
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this makes the inner layout a descendant, so the findViewById below can
        // find it. That lookup returns null if the layout lacks view_admob_banner_layout.
        inflater.inflate(R.layout.view_admob_banner, this);

        // Setting properties.
        this.setFocusable(false);

        // Find layout and set colors.
        RelativeLayout adMobLayout = this.findViewById(ViewIds.view_admob_banner_layout);
        adMobLayout.setBackgroundColor(ContextCompat.getColor(this.getContext(),
                backgroundColorResource));
        // getDimension returns pixels as a float, and the cast truncates it: 7.875 becomes 7.
        int adPadding = (int)this.getContext().getResources().getDimension(paddingResource);
        if (padBottom) {
            adMobLayout.setPadding(0, 0, 0, adPadding);
        } else {
            adMobLayout.setPadding(0, adPadding, 0, 0);
        }

        // Obtain size.
        final int adViewWidth;
        final int adViewLayoutWidth;
        // For SMART_BANNER, both the container and the ad view match the parent's width. Any other size
        // makes the container wrap a view whose width is adSize.getWidthInPixels(context).
        if (adSize == AdSize.SMART_BANNER) {
            adViewLayoutWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
            adViewWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            adViewLayoutWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
            adViewWidth = adSize.getWidthInPixels(this.getContext());
        }
        adMobLayout.getLayoutParams().width = adViewLayoutWidth;

        // Setting ad size and unit.
        this.adView = new AdView(this.getContext());
        this.adView.setAdSize(adSize);
        this.adView.setAdUnitId(adUnitId);

        // Setting layout params and adding view.
        RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
                adViewWidth, adSize.getHeightInPixels(this.getContext()));
        adMobLayout.addView(this.adView, adViewLayoutParams);

        this.requestLayout();
    }
}
