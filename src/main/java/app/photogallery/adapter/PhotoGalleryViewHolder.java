/*
 * Binds one gallery cell made of a thumbnail ImageView and a sample marker TextView found in the
 * item view. setImage accepts only a BitmapImage, showing its bitmap and revealing the marker for
 * samples, while setLoading, setUnavailable and clearImage blank the thumbnail and hide the marker
 * after the superclass call. A tap opens PhotoViewActivity for the item ID and then selects this
 * holder, treating the click controller as a GalleryAdapter.
 */
package app.photogallery.adapter;

import app.util.MathUtils;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.analytics.AnalyticsTracker;
import app.gallery2.BitmapImage;
import app.gallery2.ClickController;
import app.gallery2.GalleryAdapter;
import app.gallery2.GalleryImage;
import app.gallery2.GalleryViewHolder;
import app.gallery2.Touchable;
import app.logging.AnalyticsLogger;

import com.evdenor.cameraclash.R;
import com.evdenor.cameraclash.activity.photoview.PhotoViewActivity;

/**
 * ViewHolder for photos in a photo gallery.
 */
public class PhotoGalleryViewHolder extends GalleryViewHolder {
    public final ImageView thumbnailView;
    public final TextView sampleMarkerView;
    public final AnalyticsTracker analyticsTracker;

    public PhotoGalleryViewHolder(View itemView, ClickController clickController,
                            AnalyticsTracker analyticsTracker) {
        super(itemView, clickController);

        thumbnailView = itemView.findViewById(R.id.gallery_item_image_view);

        MathUtils.checkNotNull(analyticsTracker, "analyticsTracker");
        this.analyticsTracker = analyticsTracker;

        sampleMarkerView =
                itemView.findViewById(R.id.gallery_item_sample_marker_text_view);

        // Both views are looked up before this call because clearImage dereferences thumbnailView
        // and sampleMarkerView; it starts the cell blank with the marker hidden.
        clearImage();
    }

    @Override
    public void setLoading(Touchable pendingLoad) {
        super.setLoading(pendingLoad);
        thumbnailView.setImageBitmap(null);
        sampleMarkerView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only open a photo when the gallery has items and no holder is selected yet.
        GalleryAdapter galleryAdapter = (GalleryAdapter) clickController;
        if (galleryAdapter.getItemCount() <= 0 || galleryAdapter.selectedHolder != null) {
            return;
        }

        if (getItemId() == RecyclerView.NO_ID) {
            // No valid photo ID. Do nothing.
            return;
        }

        Intent photoViewActivityIntent = new Intent(context, PhotoViewActivity.class);

        // The null check guards the cast, which holds because setImage only accepts BitmapImage.
        // Without isSample the is_sample_id extra is absent rather than false.
        if (galleryImage != null && ((BitmapImage) galleryImage).isSample) {
            ((AnalyticsLogger) analyticsTracker).logEvent("nav_sample_" + getItemId());
            photoViewActivityIntent.putExtra("is_sample_id", true);
        }
        // The long item ID is narrowed to int for the photo_id extra.
        photoViewActivityIntent.putExtra("photo_id", (int) getItemId());

        // The activity starts before this holder is selected on the adapter; the guard at the top
        // of onClick returns early whenever selectedHolder is non-null.
        context.startActivity(photoViewActivityIntent);

        ((GalleryAdapter) clickController).selectHolder(this);
    }

    @Override
    public void setUnavailable() {
        super.setUnavailable();
        thumbnailView.setImageBitmap(null);
        sampleMarkerView.setVisibility(View.GONE);
    }

    @Override
    public void clearImage() {
        super.clearImage();
        thumbnailView.setImageBitmap(null);
        sampleMarkerView.setVisibility(View.GONE);
    }

    @Override
    public void setImage(GalleryImage galleryImage) {
        // Both checks run before super.setImage, so a null or non-bitmap image throws without
        // changing the stored image or the views.
        if (galleryImage == null) {
            throw new IllegalArgumentException("galleryImage cannot be null.");
        }
        else if (!(galleryImage instanceof BitmapImage)) {
            throw new IllegalArgumentException("galleryImage has to be bitmap.");
        }

        super.setImage(galleryImage);
        thumbnailView.setImageBitmap(((BitmapImage) galleryImage).bitmap);
        // The marker is set in both branches so a recycled holder that last showed a sample does
        // not keep it visible for a non-sample image.
        if (((BitmapImage) galleryImage).isSample) {
            sampleMarkerView.setVisibility(View.VISIBLE);
        }
        else {
            sampleMarkerView.setVisibility(View.GONE);
        }
    }
}
