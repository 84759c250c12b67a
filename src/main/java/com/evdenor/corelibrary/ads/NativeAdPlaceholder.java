package com.evdenor.corelibrary.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * View which is used as a placeholder layout to show native ads in the activity layout.
 * Marker class used for identification of native ad placeholders.
 */
public class NativeAdPlaceholder extends FrameLayout {
    /**
     * Constructor.
     *
     * @param context Context.
     */
    public NativeAdPlaceholder(Context context) {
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
    public NativeAdPlaceholder(Context context, AttributeSet attrs) {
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
    public NativeAdPlaceholder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
