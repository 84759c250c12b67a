// Stand-in for com.felipecsl.gifimageview.library.GifImageView (not served here): an ImageView
// that decodes the GIF bytes it is given with the platform's ImageDecoder and plays them as an
// AnimatedImageDrawable.
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.nio.ByteBuffer;

public class GifImageView extends ImageView {
    private Drawable gif;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Bytes that are not a picture leave the view empty, with a GIF size of 0 x 0. */
    public void setBytes(byte[] bytes) {
        stopAnimation();
        try {
            gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
        } catch (IOException e) {
            gif = null;
        }
        setImageDrawable(gif);
    }

    public int getGifWidth() {
        return gif == null ? 0 : gif.getIntrinsicWidth();
    }

    public int getGifHeight() {
        return gif == null ? 0 : gif.getIntrinsicHeight();
    }

    public void startAnimation() {
        if (gif instanceof Animatable) {
            ((Animatable) gif).start();
        }
    }

    public void stopAnimation() {
        if (gif instanceof Animatable) {
            ((Animatable) gif).stop();
        }
    }
}
