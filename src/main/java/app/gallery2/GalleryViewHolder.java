package app.gallery2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.RotationAnimations;

import com.evdenor.cameraclash.R;

/**
 * {@link RecyclerView.ViewHolder} for items in a gallery. Supports displaying {@link GalleryImage} instances set via
 * {@link #setImage(GalleryImage)}.
 */
public abstract class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    // --- MEMBER FIELDS ---
    /**
     * Instance of {@link ClickController} that manages what happens when user clicks on an item this holder represents.
     * Cannot be null.
     */
    @NonNull
    public final ClickController clickController;

    /**
     * Context of the holder.
     */
    @NonNull
    public final Context context;


    /**
     * {@link ImageView} at which the loading indicator appears.
     */
    @NonNull
    public final ImageView loadIndicator;

    /**
     * Instance of image that this holder displays.
     */
    @Nullable
    public GalleryImage galleryImage;

    /**
     * Instance of currently pending image load. It is reset when the image is loaded or when user rebinds the holder.
     */
    @Nullable
    public Touchable pendingLoad;

    // --- CONSTRUCTORS ---
    /**
     * Initializes the holder with view and its click listener.
     *
     * @param itemView              View of the holder.
     * @param clickController       Instance of {@link ClickController} that manages what happens when user clicks on an item this
     *                              holder represents. Cannot be null.
     */
    public GalleryViewHolder(@NonNull final View itemView, @NonNull final ClickController clickController) {
        super(itemView);

        if (clickController == null) throw new IllegalArgumentException("clickController cannot be null.");

        this.clickController = clickController;


        // The layout must contain this view; the field is non-null and every state method uses it.
        loadIndicator = itemView.findViewById(R.id.gallery_item_load_indicator_view);

        itemView.setOnClickListener(this);
        context = itemView.getContext();
    }

    // --- GETTERS & SETTERS ---


    /**
     * Shows the loading indicator.
     *
     * @param pendingLoad Instance of the task that is being used to load preview for this holder.
     */
    public void setLoading(@NonNull final Touchable pendingLoad) {
        loadIndicator.setImageResource(R.drawable.loading_indicator_small);
        loadIndicator.startAnimation(RotationAnimations.createLoadingAnimation());
        loadIndicator.setVisibility(View.VISIBLE);

        // The holder keeps the task so a rebind can detach it. Any previous image reference is
        // dropped.
        this.pendingLoad = pendingLoad;
        galleryImage = null;
    }

    /**
     * Sets that we were not able to load the preview for this holder.
     */
    public void setUnavailable() {
        loadIndicator.setImageResource(R.drawable.not_available);
        loadIndicator.clearAnimation();
        loadIndicator.setVisibility(View.VISIBLE);

        // Loading ended without a result, so there is neither a task nor an image to release on
        // rebind.
        pendingLoad = null;
        galleryImage = null;
    }

    /**
     * Clears currently set image.
     */
    public void clearImage() {
        // Only the references are dropped; the caller must recycle the previous image's bitmap
        // itself.
        loadIndicator.clearAnimation();
        loadIndicator.setVisibility(View.GONE);

        pendingLoad = null;
        galleryImage = null;
    }

    /**
     * Sets {@link GalleryImage} to display in this holder.
     *
     * @param galleryImage Cannot be null.
     */
    public void setImage(@NonNull final GalleryImage galleryImage) {
        if (galleryImage == null) throw new IllegalArgumentException("galleryImage cannot be null.");

        // The rotation started in setLoading() must be cleared, or the hidden indicator keeps
        // animating.
        loadIndicator.clearAnimation();
        loadIndicator.setVisibility(View.GONE);

        pendingLoad = null;
        this.galleryImage = galleryImage;
    }
}
