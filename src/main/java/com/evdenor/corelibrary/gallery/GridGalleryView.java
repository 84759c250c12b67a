package com.evdenor.corelibrary.gallery;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.description.PhotoGalleryManagerImpl;
import app.photogallery.adapter.GalleryPresenter;
import app.photogallery.adapter.PhotoGalleryAdapter;
import app.device.AbstractDeviceInfo;
import app.dialog.DialogHandle;
import app.dialog.DismissListener;
import app.gallery2.BitmapImage;
import app.gallery2.GalleryAdapter;
import app.gallery2.GalleryItem;
import ads.loader.Disposable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * View which displays a grid of photo thumbnails and handles photo gallery operations.
 */
public class GridGalleryView extends RecyclerView implements DismissListener, Disposable {
    public final ArrayList<DialogHandle> dialogs = new ArrayList<>();
    public GalleryItem configProvider;
    public GridLayoutManager layoutManager;
    public GalleryAdapter<? extends RecyclerView.ViewHolder> adapter;
    public int savedPosition = RecyclerView.NO_POSITION;
    public boolean dataLoaded;
    public boolean autoLoad;

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public GridGalleryView(Context context) {
        super(context);
    }

    /**
     * Constructor.
     *
     * @param context Context.
     * @param attrs   Attributes.
     */
    public GridGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor.
     *
     * @param context  Context.
     * @param attrs    Attributes.
     * @param defStyle Default style applied to all views.
     */
    public GridGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Utility method which asserts this view is properly initialized.
     */
    public final void ensureInitialized() {
        // A non-null configProvider is the only marker of initialization. Public operations call
        // this before they touch the adapter or layoutManager.
        if (configProvider == null)
            throw new IllegalStateException("Unable to perform the operation - GridGalleryView is not initialized.");
    }

    /**
     * Initializes this view.
     *
     * @param configProv Subclass of {@link GalleryItem} providing additional implementation.
     */
    public void initialize(GalleryItem configProv) {
        if (configProv == null)
            throw new IllegalArgumentException("configProvider cannot be null.");

        // Initialization is allowed only once, so the layout manager and adapter are created only
        // once.
        if (configProvider != null) {
            throw new IllegalStateException("unable to initialize GridGalleryView - configProvider already set.");
        }

        configProvider = configProv;
        // configProv must also be a GalleryPresenter, otherwise this cast throws
        // ClassCastException.
        GalleryPresenter presenter = (GalleryPresenter) configProvider;
        // Three columns when the display is at least 500 dp wide, two otherwise.
        int nSpans = presenter.deviceInfoProvider.getOrientedSize().width
                / ((AbstractDeviceInfo) presenter.deviceInfoProvider).displayMetrics.density >= 500.0f ? 3 : 2;
        layoutManager = new GridLayoutManager(getContext(), nSpans);
        layoutManager.setItemPrefetchEnabled(false);
        layoutManager.setInitialPrefetchItemCount(0);
        setLayoutManager(layoutManager);
        setHasFixedSize(true);

        adapter = new PhotoGalleryAdapter(presenter.photoGalleryManager, presenter.analyticsTracker);
        // autoLoad is read only here, so setting it after initialize has no effect.
        if (autoLoad) {
            adapter.onGalleryReset();
        }
        presenter.getPhotoCount();
        setItemViewCacheSize(0);
        presenter.attach(this);
    }

    /**
     * Same capture as releaseGallery does, but it keeps the gallery loaded.
     */
    public void savePosition() {
        this.ensureInitialized();
        captureLayoutPosition();
    }

    /**
     * Releases the whole gallery. Used to release thumbnails used by the gallery.
     * The view in released state remains initialized and is loaded again by {@link #load(boolean)}.
     */
    public void releaseGallery() {
        this.ensureInitialized();

        // Save layout position before the adapter is released.
        captureLayoutPosition();

        // The adapter is detached first, so the grid no longer binds or draws the bitmaps recycled
        // below.
        setAdapter(null);

        adapter.itemIds.clear();

        for (BitmapImage image : (List<BitmapImage>) (List) adapter.images) {
            image.bitmap.recycle();
        }
        adapter.images.clear();

        // Detach possible pending tasks.
        for (GalleryAdapter.LoadImageTask task : (LinkedList<GalleryAdapter.LoadImageTask>) adapter.pendingTasks.clone()) {
            task.detach();
        }

        adapter.clearSelection();
        dataLoaded = false;
    }

    /**
     * Captures current vertical position of gallery. Saved value is used when
     * initializing gallery again using {@link #load(boolean)} to resume at previous position.
     */
    public final void captureLayoutPosition() {
        // With an empty adapter, or with no first visible item, the previously saved position is
        // kept.
        if (adapter.getItemCount() > 0) {
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            if (firstVisiblePosition != RecyclerView.NO_POSITION) {
                savedPosition = firstVisiblePosition;
            }
        }
    }

    /**
     * Loads gallery if it is not yet loaded or adapter is set to be reloaded.
     *
     * @param bReset If true, the gallery adapter will be reloaded.
     */
    public void load(boolean bReset) {
        this.ensureInitialized();

        // releaseGallery also captures the current position, so a reset reload resumes at the item
        // that was visible.
        if (bReset || !dataLoaded) {
            releaseGallery();
            adapter.itemIds.clear();
            List<Integer> itemIds = adapter.itemIds;
            // A null set leaves the gallery empty, but it is still marked as loaded.
            Set<Integer> allIDs = ((PhotoGalleryManagerImpl) ((PhotoGalleryAdapter) adapter).photoGalleryManager).getPhotoIds();
            if (allIDs != null) {
                for (Integer id : allIDs) {
                    itemIds.add(id);
                }
            }

            setAdapter(adapter);

            // savedPosition starts as NO_POSITION (-1). Any position outside the item range falls
            // back to the last item.
            if (savedPosition >= 0 && savedPosition < adapter.getItemCount())
                layoutManager.scrollToPosition(savedPosition);
            else
                layoutManager.scrollToPosition(adapter.getItemCount() - 1);

            dataLoaded = true;
        } else {
            // The data is already loaded, so only the selection is cleared.
            adapter.clearSelection();
        }
    }

    @Override
    public void onDismissed(DialogHandle dialogHandle) {
        // Removes the dismissed handle so dialogs holds only open dialogs.
        adapter.clearSelection();
        dialogs.remove(dialogHandle);
    }
}
