package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import androidx.core.content.ContextCompat;

import ads.loader.ParallelAsyncTask;

import app.image.io.ApplicationDataProvider;
import app.image.io.DataProvider;


import app.photo.description.ImageSource;
import app.photo.description.PhotoGalleryManagerImpl;

import com.evdenor.cameraclash.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An adapter displaying image thumbnails, which are loaded in the background.
 */
public class ImageAdapter extends BaseAdapter {

    // Data provider for accessing application assets.
    public final DataProvider applicationDataProvider;

    // Application context.
    public final Context context;

    // Picture type to access.
    public final int pictureType;

    // Photo gallery to access.
    public final ImageSource photoGalleryManager;

    // A temporary picture to be displayed while the desired picture is being loaded.
    public final Bitmap fillerBitmap;

    // Indicates whether the first element should have a special meaning (e.g. "new image").
    public final boolean hasLeadingItem;

    // Minimum width of the loaded bitmap.
    // Smaller bitmaps are rescaled to this minimum size.
    // Bitmaps bigger than this value are not resized.
    public final int minBitmapWidth;

    // A list of executed (or executing) tasks of loading bitmaps.
    public List<LoadBitmapTask> loadTasks = new ArrayList<LoadBitmapTask>();

    /**
     * Creates an {@link ImageAdapter} object.
     * @param applicationDataProvider data provider for accessing application assets.
     * @param photoGalleryManager photo gallery to access.
     * @param context application context.
     * @param fillerBitmap a temporary picture to be displayed while the desired picture is being loaded.
     * @param pictureType picture type to access.
     * @param hasLeadingItem specifies whether the first element should have a special meaning (e.g. "new image").
     * @param minBitmapWidth minimum width of the loaded bitmap.
     */
    public ImageAdapter(
            DataProvider applicationDataProvider,
            ImageSource photoGalleryManager,
            Context context,
            Bitmap fillerBitmap,
            int pictureType,
            boolean hasLeadingItem,
            int minBitmapWidth
    ) {
        if (applicationDataProvider == null) {
            throw new IllegalArgumentException("applicationDataProvider cannot be null.");
        }
        if (photoGalleryManager == null) {
            throw new IllegalArgumentException("photoGalleryManager cannot be null.");
        }
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        if (fillerBitmap == null) {
            throw new IllegalArgumentException("fillerBitmap cannot be null.");
        }
        // Only types 1 and 2 are accepted. getImageEntries and the gallery fallback in the load
        // task branch on exactly these two values.
        if (pictureType != 2 && pictureType != 1) {
            throw new IllegalArgumentException("pictureType is invalid.");
        }
        // This must be positive, because the load task scales narrower bitmaps up to this width.
        if (minBitmapWidth <= 0) {
            throw new IllegalArgumentException("minBitmapWidth cannot be <= 0.");
        }

        this.applicationDataProvider = applicationDataProvider;
        this.photoGalleryManager = photoGalleryManager;
        this.context = context;
        this.fillerBitmap = fillerBitmap;
        this.pictureType = pictureType;
        this.hasLeadingItem = hasLeadingItem;
        this.minBitmapWidth = minBitmapWidth;
    }

    @Override
    public int getCount() {
        // The leading item takes position 0 and shifts every sample entry down by one.
        if (hasLeadingItem) {
            return getImageEntries().size() + 1;
        }
        else {
            return getImageEntries().size();
        }
    }

    @Override
    public Object getItem(int position) {
        // No item objects or ids are exposed; each view's tag carries its entry instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Only new views are configured here. Recycled views keep the scale type, bounds and
        // background from their first setup.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.window_background));
        }
        else {
            imageView = (ImageView) convertView;
        }

        // We recycle the image view and reset it to initial state,
        // in order to avoid out of memory allocations of bitmaps.
        resetImageView(imageView);

        // The filler shows until the task delivers. resetImageView never recycles it, because all
        // views share it.
        imageView.setImageBitmap(fillerBitmap);

        // That load task will load an image, which will be displayed in 'imageView'.
        // It holds a reference to the 'imageView'. Here we find it (if exists) in the task collection,
        // and currently executing task with such a reference will be cancelled.
        LoadBitmapTask currentTask = null;
        // Every new task for a view replaces the previous one, so the list holds at most one task
        // per view. A cancelled task checks isCancelled and recycles what it produced instead of
        // showing it.
        for (LoadBitmapTask loadTask: loadTasks) {
            if (loadTask.imageView == imageView) {
                currentTask = loadTask;
                break;
            }
        }
        if (currentTask != null) {
            loadTasks.remove(currentTask);
            currentTask.cancel(false);
        }

        // The tag must be set before the task is built, because the task reads its asset path from
        // the tag.
        if (!hasLeadingItem) {
            // Bind the image entry to the image view displaying the thumbnail of that image.
            imageView.setTag(getImageEntries().get(position));
        }
        else {
            // A null tag makes the task load from the photo gallery instead of the assets.
            if (position == 0) {
                // The leading item has no application asset to be loaded.
                imageView.setTag(null);
            }
            else {
                // Bind the image entry to the image view displaying the thumbnail of that image.
                imageView.setTag(getImageEntries().get(position - 1));
            }
        }

        // Executing a parallel task for loading a thumbnail of the image in the observed position,
        // and displaying that thumbnail in the provided image view.
        currentTask = new LoadBitmapTask(imageView);
        currentTask.executeParallel(new Void[0]);
        // The task is tracked so that a later getView on the same recycled view can cancel it.
        // Finished tasks remove themselves in onPostExecute.
        loadTasks.add(currentTask);

        return imageView;
    }

    public final List<SampleImages.ImageEntry> getImageEntries() {
        // Both accepted types return the same sample list. The constructor rejects any other type,
        // so the null below is not reached.
        if (pictureType == 2) {
            return SampleImages.images;
        }
        else if (pictureType == 1) {
            return SampleImages.images;
        }
        // Should never be met.
        return null;
    }

    /**
     * Resets and recycles the provided image view.
     * @param imageView image view to be reset and recycled.
     */
    public void resetImageView(ImageView imageView) {
        // Detach the old image entry from the image view, as it no longer represents the image thumbnail it is currently rendering.
        imageView.setTag(null);

        // Recycled the current bitmap image,
        // in order to prevent out of memory allocations when rendering new bitmap images.
        Drawable currentDrawable = imageView.getDrawable();
        // The cast holds while these views only receive bitmaps via setImageBitmap.
        if (currentDrawable != null) {
            Bitmap currentBitmap = ((BitmapDrawable) currentDrawable).getBitmap();
            // The view is cleared before recycling, so it never draws a recycled bitmap.
            imageView.setImageBitmap(null);
            imageView.setImageDrawable(null);
            // The shared filler is never recycled, since other views may still show it.
            if (currentBitmap != null && currentBitmap != fillerBitmap) {
                currentBitmap.recycle();
            }
        }
    }

    /**
     * Asynchronous parallel task of loading a bitmap image.
     */
    public class LoadBitmapTask extends ParallelAsyncTask<Void, Void, Bitmap> {

        // View to which the image is assigned.
        public final ImageView imageView;

        // Relative path to the asset, which contains the bitmap image.
        public final String imagePath;

        /**
         * Build the task only after the view's tag is set; a null tag leaves imagePath null.
         */
        public LoadBitmapTask(ImageView imageView) {
            if (imageView == null) {
                throw new IllegalArgumentException("imageView cannot be null.");
            }

            this.imageView = imageView;

            // The application asset to be loaded is represented by 'imageEntry' object assigned to the image view by the caller.
            // That object contains a relative path to the asset containing the bitmap image.
            SampleImages.ImageEntry imageEntry = (SampleImages.ImageEntry) imageView.getTag();
            if (imageEntry != null) {
                imagePath = imageEntry.thumbImagePath;
            }
            else {
                imagePath = null;
            }
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            // If the task is cancelled before it starts, nothing is loaded and null is returned.
            if (!isCancelled()) {
                // Loading the bitmap from asset, if the asset exists.
                if (imagePath != null) {
                    ApplicationDataProvider dataProvider = (ApplicationDataProvider) applicationDataProvider;
                    dataProvider.logger.logDebug("ApplicationDataProvider", "Loading bitmap asset: \"" + imagePath + "\".");
                    try {
                        InputStream stream = dataProvider.appContext.getAssets().open(imagePath);
                        if (stream == null) {
                            dataProvider.logger.logDebugError("ApplicationDataProvider", "Unable to open asset stream: \"" + imagePath + "\".", null);
                        }
                        else {
                            try {
                                // The stream is closed in finally whether or not decoding
                                // succeeds. A null bitmap is only logged.
                                bitmap = BitmapFactory.decodeStream(stream);
                                if (bitmap == null) {
                                    dataProvider.logger.logDebugError("ApplicationDataProvider", "Unable to decode bitmap asset stream: \"" + imagePath + "\".", null);
                                }
                            }
                            finally {
                                try {
                                    stream.close();
                                }
                                catch (IOException e) {
                                    dataProvider.logger.logDebugError("ApplicationDataProvider", "Error while closing input asset stream.", e);
                                }
                            }
                        }
                    }
                    catch (IOException e) {
                        dataProvider.logger.logDebugError("ApplicationDataProvider", "Unable to open asset stream: \"" + imagePath + "\".", e);
                    }
                }
                // Without an asset, the picture is loaded from the photo gallery.
                else if (pictureType == 2) {
                    // Type 2 asks the gallery for picture 1, and type 1 asks for picture 2; keep
                    // this pairing if the types change.
                    bitmap = ((PhotoGalleryManagerImpl) photoGalleryManager).getPictureThumbnail(1);
                }
                else if (pictureType == 1) {
                    bitmap = ((PhotoGalleryManagerImpl) photoGalleryManager).getPictureThumbnail(2);
                }
            }

            if (bitmap != null && !isCancelled()) {
                // Resizing the bitmap, if it is smaller than minimum width.
                if (bitmap.getWidth() < minBitmapWidth) {
                    // Example: a 100x200 bitmap with a minimum width of 300 has a ratio of 0.5 and
                    // becomes 300x600. The height is truncated by the int cast.
                    float bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                    float newBitmapHeight = minBitmapWidth / bitmapRatio;
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, minBitmapWidth, (int) newBitmapHeight, true /* filter */);
                    // The original is recycled only once a scaled copy exists, so a failed scale
                    // keeps the original.
                    if (scaledBitmap != null) {
                        // The original bitmap resized, hence we can recycle it.
                        bitmap.recycle();
                        bitmap = scaledBitmap;
                    }
                }
            }

            // Checked again here, because the task can be cancelled while decoding or scaling.
            if (bitmap != null && isCancelled()) {
                // Recycling bitmap, since load task for this image view has been cancelled.
                bitmap.recycle();
                bitmap = null;
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // A cancelled task never touches the view, since another task may now own it.
            if (!isCancelled()) {
                // A null result clears the view and removes the filler.
                imageView.setImageBitmap(bitmap);

                // Removing the task from the list of load tasks, since it got finished and now we do not need it.
                loadTasks.remove(this);
            }
            else if (bitmap != null) {
                // Recycling the bitmap, since load task for this image view has been cancelled.
                bitmap.recycle();
            }
        }
    }
}
