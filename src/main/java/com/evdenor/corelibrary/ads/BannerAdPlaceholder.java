package com.evdenor.corelibrary.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * View which is used as a placeholder layout to show banner ads in the activity layout.
 * Marker class used for identification of banner ad placeholders.
 */
public class BannerAdPlaceholder extends FrameLayout {
    /**
     * Constructor.
     *
     * @param context Context.
     */
    public BannerAdPlaceholder(Context context) {
        // A plain FrameLayout with no added behaviour, so placeholders can only be told apart from
        // other layouts by this type.
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context Context.
     * @param attrs   Attributes.
     */
    public BannerAdPlaceholder(Context context, AttributeSet attrs) {
        // Layout inflation calls this (Context, AttributeSet) constructor when the placeholder is
        // declared in XML.
        super(context, attrs);
    }

    /**
     * Constructor.
     *
     * @param context  Context.
     * @param attrs    Attributes.
     * @param defStyle Style.
     */
    public BannerAdPlaceholder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
