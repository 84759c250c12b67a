package app.setup.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.image.io.DataProvider;
import app.device.AbstractDeviceInfo;
import app.device.DeviceInfo;
import app.dialog.DialogHandle;
import app.dialog.DismissListener;
import app.gallery.ImageAdapter;
import app.gallery.SampleImages;
import app.photo.description.ImageSource;

import com.evdenor.cameraclash.R;

/**
 * Displays buttons allowing to select an image from device gallery or camera and available sample
 * images.
 */
@SuppressLint("ViewConstructor") public class ImageSelectionView extends RelativeLayout
        implements View.OnClickListener, DismissListener, AdapterView.OnItemClickListener {

    /**
     * Listener listening for image selection events.
     */
    public interface ImageSelectionListener {

        /**
         * Every callback receives the pickerType given to the view's constructor, so one listener
         * can tell apart several views.
         */
        void onGalleryButtonClicked(int pictureType);

        void onCameraButtonClicked(int pictureType);

        void onCameraTileClicked(int pictureType);

        void onImageSelected(String imagePath, int pictureType);
    }

    /**
     * Listener receiving image selection events.
     */
    public final ImageSelectionListener imageSelectionListener;

    /**
     * Adapter providing the images listed in {@code imageGrid}.
     */
    public final ImageAdapter adapter;

    /**
     * Button clicked to launch gallery activity and select an image from the device.
     */
    public ImageButton galleryButton;

    /**
     * Button clicked to launch camera activity and take a photo.
     */
    public ImageButton cameraButton;

    /**
     * Grid view containing images.
     */
    public GridView imageGrid;

    /**
     * Type of the picture images are selected for, passed to the listener.
     */
    public final int pickerType;

    /**
     * Initializes user interface, loads images to be displayed.
     *
     * @param context                      interface to the app's environment.
     * @param imageSelectionListener       listener receiving image selection events.
     * @param deviceInfoProvider           provides information about the display.
     * @param photoGalleryManager          provider of photo gallery and sample images.
     * @param columnCount                  number of columns in the image grid.
     * @throws IllegalArgumentException if {@code imageSelectionListener}, {@code applicationDataProvider},
     *                                  {@code photoGalleryManager} or {@code deviceInfoProvider} null,
     *                                  or if {@code columnCount}&lt;=0.
     */
    public ImageSelectionView(@NonNull final Context context,
                       @NonNull final ImageSelectionListener imageSelectionListener,
                       int pickerType,
                       boolean hasLeadingItem,
                       @NonNull final DataProvider applicationDataProvider,
                       @NonNull final ImageSource photoGalleryManager,
                       @NonNull final DeviceInfo deviceInfoProvider,
                       @Nullable final Bitmap fillerBitmap,
                       final int columnCount) {

        super(context);

        // Arguments are checked in this order and the first failure names the exception.
        // hasLeadingItem is not checked, and fillerBitmap may be null.
        if (imageSelectionListener == null) {
            throw new IllegalArgumentException("imageSelectionListener cannot be null.");
        }
        if (applicationDataProvider == null) {
            throw new IllegalArgumentException("applicationDataProvider cannot be null.");
        }
        if (columnCount <= 0) {
            throw new IllegalArgumentException("columnsCount cannot be <= 0.");
        }
        if (photoGalleryManager == null) {
            throw new IllegalArgumentException("photoGalleryManager cannot be null.");
        }
        if (deviceInfoProvider == null) {
            throw new IllegalArgumentException("deviceInfoProvider cannot be null.");
        }

        // Store parameters.
        this.imageSelectionListener = imageSelectionListener;
        // The adapter below reads this.pickerType, so it must be set first. The adapter's size
        // argument is 90 dp in pixels, truncated: density 2.75 gives 247.5, passed as 247. The
        // cast throws ClassCastException unless deviceInfoProvider is an AbstractDeviceInfo.
        this.pickerType = pickerType;

        // Create adapter providing image views to the grid view.
        adapter = new ImageAdapter(applicationDataProvider,
                photoGalleryManager,
                context,
                fillerBitmap,
                this.pickerType,
                hasLeadingItem,
                (int) (((AbstractDeviceInfo) deviceInfoProvider).displayMetrics.density * 90.0F));

        // Inflate layout.
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_image_selection, this);

        // Lookup views in the layout.
        galleryButton = findViewById(R.id.view_image_selection_gallery_image_button);
        cameraButton = findViewById(R.id.view_image_selection_gallery_camera_button);
        imageGrid = findViewById(R.id.view_image_selection_images_grid_view);

        // Register listeners on UI elements.
        galleryButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        imageGrid.setOnItemClickListener(this);

        // Setup the grid view.
        imageGrid.setNumColumns(columnCount);
        imageGrid.setAdapter(adapter);

        // Disable camera button if device does not have a camera.
        if (!getContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // enableCameraButton() turns the button back on without checking this feature again.
            cameraButton.setEnabled(false);
        }
    }

    /**
     * Resets the image views of the grid tiles and cancels pending loads. Only direct children and
     * their direct children are searched, so an ImageView nested deeper is not reset.
     */
    @Override
    public void onDismissed(DialogHandle dialogHandle) {

        // Clear grid images.
        for (int childIx = 0; childIx < imageGrid.getChildCount(); ++childIx) {
            View child = imageGrid.getChildAt(childIx);
            if (child instanceof ImageView) {
                adapter.resetImageView((ImageView) child);
            } else if (child instanceof ViewGroup) {
                ViewGroup childGroup = (ViewGroup) child;
                for (int childChildIx = 0; childChildIx < childGroup.getChildCount(); ++childChildIx) {
                    View childChild = childGroup.getChildAt(childChildIx);
                    if (childChild instanceof ImageView) {
                        adapter.resetImageView((ImageView) childChild);
                    }
                }
            }
        }

        // Cancel running adapter image load tasks.
        for (ImageAdapter.LoadBitmapTask task : adapter.loadTasks) {
            task.cancel(false);
        }
        // The list is emptied after every task is cancelled, so later loads are tracked from an
        // empty list.
        adapter.loadTasks.clear();
    }

    /**
     * Each button disables itself after notifying the listener, so a repeated tap does not start
     * the flow twice. In this class only the camera button has a method to enable it again.
     */
    @Override
    public void onClick(View view) {

        if (view == galleryButton) {
            imageSelectionListener.onGalleryButtonClicked(this.pickerType);
            galleryButton.setEnabled(false);
        } else if (view == cameraButton) {
            imageSelectionListener.onCameraButtonClicked(this.pickerType);
            cameraButton.setEnabled(false);
        }

    }

    /**
     * The tile's tag decides the callback. An ImageEntry tag selects that image path, and a null
     * tag means the camera tile. A tag of any other type throws ClassCastException.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Tiles without a tag are camera tiles.
        SampleImages.ImageEntry entry = (SampleImages.ImageEntry) view.getTag();
        if (entry != null) {
            imageSelectionListener.onImageSelected(entry.imagePath,
                    this.pickerType);
        } else {
            imageSelectionListener.onCameraTileClicked(this.pickerType);
        }
    }

    /**
     * Undoes the disabling done in onClick. It also enables the button on devices where the
     * constructor disabled it for lack of a camera.
     */
    public void enableCameraButton() {
        cameraButton.setEnabled(true);
    }
}
