package app.gallery2;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.description.PhotoGalleryManagerImpl;
import app.photogallery.adapter.PhotoGalleryAdapter;
import app.photogallery.adapter.PhotoGalleryViewHolder;
import ads.loader.ParallelAsyncTask;
import app.sampling.Thumbnail;

import com.evdenor.cameraclash.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} for the gallery.
 *
 * <p>Each item in the gallery is identified by its ID. The ID {@link GalleryItem#ADDITIONAL_ITEM_ID} indicates that
 * the view at this position is not a photo, but rather an additional view item.</p>
 *
 * <p>Images of the photo items are loaded one at a time by {@link LoadImageTask} instances waiting in a queue.</p>
 */
public abstract class GalleryAdapter<TViewHolder extends GalleryViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ClickController
{
    // --- MEMBER FIELDS ---
    /**
     * List of IDs that represent items in the adapter. Each ID is additional view indicator or photo ID.
     */
    @NonNull
    public List<Integer> itemIds = new ArrayList<>();

    /**
     * Image loading tasks that are waiting to be executed.
     */
    @NonNull
    public LinkedList<LoadImageTask> pendingTasks = new LinkedList<>();

    /**
     * List of all managed images.
     */
    @NonNull
    public List<GalleryImage> images = new ArrayList<>();

    /**
     * Selected View Holder.
     */
    @Nullable
    public RecyclerView.ViewHolder selectedHolder;

    // --- CONSTRUCTORS ---
    /**
     * Initializes the adapter with stable item IDs.
     */
    public GalleryAdapter()
    {
        // Stable IDs come from itemIds, so each entry must be unique. The additional-item marker
        // can appear once at most.
        setHasStableIds(true);
    }

    // --- GETTERS & SETTERS ---
    @Override
    public int getItemCount()
    {
        return itemIds.size();
    }

    // --- OVERRIDDEN METHODS ---
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType)
    {
        final Context context = parent.getContext();
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Only works when the concrete adapter is a PhotoGalleryAdapter; any other subclass fails
        // here with ClassCastException.
        final PhotoGalleryAdapter adapter = (PhotoGalleryAdapter) this;

        final RecyclerView.ViewHolder viewHolder;
        switch (viewType)
        {
            case GalleryItem.TYPE_MAIN:
            {
                final View itemView = layoutInflater.inflate(R.layout.gallery_item, parent, false);
                if (viewType != GalleryItem.TYPE_MAIN)
                {
                    throw new IllegalArgumentException("ViewType '" + viewType + "' is not supported by the gallery.");
                }
                viewHolder = new PhotoGalleryViewHolder(itemView, adapter, adapter.analyticsTracker);
                break;
            }
            default:
                throw new IllegalArgumentException("ViewType '" + viewType + "' is not supported by the gallery.");
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position)
    {
        // We do nothing for additional view holders.
        if (viewHolder.getItemViewType() == GalleryItem.TYPE_ADDITIONAL)
        {
            return;
        }

        // We only set photo for regular photo item holder.
        @SuppressWarnings("unchecked") final TViewHolder galleryHolder = (TViewHolder) viewHolder;

        // We cancel and clear any pending image load executing in the holder.
        final GalleryImage oldImage = galleryHolder.galleryImage;
        // Both references are read before clearImage(), which nulls them on the holder.
        final Touchable oldLoad = galleryHolder.pendingLoad;
        // The holder may be rebound while its old image is shown or still loading. The old result
        // must not end up in the new item.
        galleryHolder.clearImage();
        if (oldImage != null)
        {
            ((BitmapImage) oldImage).bitmap.recycle();
            images.remove(oldImage);
        }
        // A detached task still finishes in the queue, but recycles its bitmap instead of showing
        // it.
        if (oldLoad != null)
        {
            ((LoadImageTask) oldLoad).detach();
        }

        // We start image load for the holder.
        final LoadImageTask task = new LoadImageTask(galleryHolder, (int) getItemId(position));
        galleryHolder.setLoading(task);
        // The queue head is always the running task. A new task starts here only when nothing is
        // running; otherwise the head's onPostExecute starts it.
        if (pendingTasks.isEmpty())
        {
            task.executeParallel();
        }
        // Adding after executeParallel() still works: onPostExecute runs later on the main thread
        // and expects this task to be the queue head.
        pendingTasks.add(task);
    }

    @Override
    public long getItemId(int position)
    {
        return itemIds.get(position);
    }

    @Override
    public int getItemViewType(int position)
    {
        // IDs are widened to long, so the -256 marker compares equal to the long constant.
        return (getItemId(position) == GalleryItem.ADDITIONAL_ITEM_ID) ? GalleryItem.TYPE_ADDITIONAL : GalleryItem.TYPE_MAIN;
    }

    // --- PROTECTED AND PRIVATE METHODS ---
    /**
     * Method called when gallery is reset.
     */
    public void onGalleryReset()
    {
    }

    /**
     * Sets holder as selected.
     *
     * @param viewHolder {@link RecyclerView.ViewHolder} to select.
     */
    public void selectHolder(@NonNull final RecyclerView.ViewHolder viewHolder)
    {
        // The previously selected holder is left selected; call clearSelection() first to keep a
        // single selection.
        viewHolder.itemView.setSelected(true);
        selectedHolder = viewHolder;
    }

    /**
     * Deselects previously selected holder.
     */
    public void clearSelection()
    {
        if (selectedHolder != null)
        {
            selectedHolder.itemView.setSelected(false);
            selectedHolder = null;
        }
    }

    // --- INNER CLASSES ---
    /**
     * Async task that should load preview for the item with the specific ID and pass the result back to the view holder.
     */
    public class LoadImageTask extends ParallelAsyncTask<Void, Void, GalleryImage> implements Touchable
    {
        /**
         * Instance of {@link GalleryViewHolder} of the item for which the preview should be loaded. If null, it means the data
         * has not been obtained in time and the holder is not displaying the item anymore.
         */
        @Nullable
        public TViewHolder viewHolder;

        /**
         * ID of the item for which the preview should be loaded.
         */
        public final int photoId;

        /**
         * Initializes the task with holder and item ID.
         *
         * @param viewHolder Instance of {@link GalleryViewHolder} of the item for which the preview should be loaded.
         * @param photoId    ID of the item for which the preview should be loaded.
         */
        public LoadImageTask(@Nullable final TViewHolder viewHolder, final int photoId)
        {
            if (viewHolder == null) throw new IllegalArgumentException("viewHolder cannot be null.");

            this.viewHolder = viewHolder;
            this.photoId = photoId;
        }

        @Override
        public void detach()
        {
            if (viewHolder != null)
            {
                viewHolder = null;
            }

            // Only tasks that have not started are dropped from the queue. The running head must
            // stay so its onPostExecute can poll it and start the next task.
            if (getStatus() == AsyncTask.Status.PENDING)
            {
                pendingTasks.remove(this);
            }
        }

        @Nullable
        @Override
        public GalleryImage doInBackground(Void... voids)
        {
            final PhotoGalleryAdapter adapter = (PhotoGalleryAdapter) GalleryAdapter.this;
            // Runs on a background thread. A null thumbnail makes the holder show the unavailable
            // state.
            final Thumbnail thumbnail = ((PhotoGalleryManagerImpl) adapter.photoGalleryManager).getThumbnail(photoId);
            if (thumbnail == null)
            {
                return null;
            }

            return new BitmapImage(thumbnail.image, thumbnail.isSample);
        }

        @Override
        public void onPostExecute(@Nullable final GalleryImage galleryImage)
        {
            // The executed task is expected to be the first one in the queue.
            if (pendingTasks.peek() != this)
            {
                throw new RuntimeException("Executed photo loading task has to be first in the queue.");
            }

            // A null holder means the task was detached during loading, so nobody will display the
            // result.
            if (viewHolder != null)
            {
                // Having loaded the image, we still have reference to holder, so go ahead and display the image.
                if (galleryImage != null)
                {
                    viewHolder.setImage(galleryImage);
                    // Only displayed images are tracked. onBindViewHolder recycles them and
                    // removes them from this list when the holder is rebound.
                    images.add(galleryImage);
                }
                else
                {
                    viewHolder.setUnavailable();
                }
            }
            else if (galleryImage != null)
            {
                ((BitmapImage) galleryImage).bitmap.recycle();
            }

            // We start the next loading task in the queue.
            pendingTasks.poll();
            // The task just polled was this one, so the new head is the next one waiting.
            final ParallelAsyncTask nextLoadingTask = pendingTasks.peek();
            if (nextLoadingTask != null)
            {
                nextLoadingTask.executeParallel();
            }
        }
    }
}
