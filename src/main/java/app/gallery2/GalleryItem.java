package app.gallery2;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Constants of the gallery items.
 */
public interface GalleryItem
{

    // --- INTERFACE STATIC MEMBERS ---
    /**
     * Item ID used for additional items that do not represent user data.
     */
    public static final long ADDITIONAL_ITEM_ID = -256;

    /*
    ViewType for regular photo item.
     */
    public static final int TYPE_MAIN = 1;
    /*
    ViewType for additional item.
     */
    public static final int TYPE_ADDITIONAL = 256;

    /**
     * Returns the number of photos in the gallery.
     */
    int getPhotoCount();

    /**
     * Attaches the gallery view that shows the items.
     */
    void attach(RecyclerView galleryView);
}
