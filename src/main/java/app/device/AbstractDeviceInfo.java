/*
 * Collects device facts from Android system services: display metrics captured once at
 * construction, feature flags, total memory, free space on the data partition, external storage
 * state, memory class and a tablet flag read from a boolean resource. The constructor rejects null
 * arguments and contexts that lack an activity service or package manager. The maximum OpenGL
 * texture size is shared state guarded by lock: initTextureSize stores it, rounded down to a power
 * of two, and sets textureInitialized, and only after that does getMaxTextureSize return instead
 * of throwing. Subclasses supply the display size queries declared by DeviceInfo.
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.res.ResourceIds;
import app.image.io.ApplicationDataProvider;
import app.image.io.DataProvider;

public abstract class AbstractDeviceInfo implements DeviceInfo {

    public final Context applicationContext;
    public final WindowManager windowManager;
    public final ActivityManager activityManager;
    public final PackageManager packageManager;
    public final DataProvider appDataProvider;
    public final DisplayMetrics displayMetrics;
    /**
     * Guards maxTextureSize and textureInitialized, which initTextureSize writes on one thread
     * while samplers read them on others.
     */
    public final Object lock = new Object();

    // Synchronna pristupy
    public int maxTextureSize;
    public boolean textureInitialized = false;


    // region Konstruktor

    public AbstractDeviceInfo(WindowManager windowManager, Context applicationContext, DataProvider appDataProvider) {
        // Each null argument is rejected before any field is set, so a constructed instance always
        // holds non-null services.
        if (windowManager == null) {
            throw new IllegalArgumentException("windowManager cannot be null");
        }
        if (applicationContext == null) {
            throw new IllegalArgumentException("applicationContext cannot be null");
        }
        if (appDataProvider == null) {
            throw new IllegalArgumentException("applicationDataProvider cannot be null");
        }

        this.applicationContext = applicationContext;
        this.windowManager = windowManager;
        this.displayMetrics = new DisplayMetrics();
        // Metrics are read once here, so later display changes such as rotation are not reflected
        // in displayMetrics.
        windowManager.getDefaultDisplay().getMetrics(this.displayMetrics);


        this.activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);

        if (this.activityManager == null) {
            throw new IllegalArgumentException("applicationContext has to have activity service available.");
        }

        this.packageManager = applicationContext.getPackageManager();
        if (this.packageManager == null) {
            throw new IllegalArgumentException("applicationContext has to have package manager available.");
        }

        this.appDataProvider = appDataProvider;
    }

    // endregion

    // region Metody

    public boolean hasSystemFeature(String feature) {
        // Null or empty feature names throw; otherwise the answer comes straight from the package
        // manager.
        if ((null == feature) || (feature.equals(""))) {
            throw new IllegalArgumentException("feature cannot be null / empty");
        }

        return applicationContext.getPackageManager().hasSystemFeature(feature);
    }

    public long getTotalMemory() {
        // A fresh MemoryInfo is filled on every call; totalMem is in bytes.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        this.activityManager.getMemoryInfo(memoryInfo);

        return memoryInfo.totalMem;
    }

    // V bytoch.
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public long getAvailableStorage() {
        // Measures the internal data partition, not external storage. Both branches multiply in
        // long, e.g. 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes, beyond the int
        // range. The branch exists because the Long getters are not available below
        // JELLY_BEAN_MR2.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;

        } else {
            // Tu tiez pouzi longy, lebo tie velketeresne hodnoty nevlezu do 32bit int (2gb)
            long blockSize = stat.getBlockSizeLong();
            long availableBlocksLong = stat.getAvailableBlocksLong();
            return availableBlocksLong * blockSize;
        }
    }

    /**
     * A read-only mount counts as available here, while isExternalStorageWritable accepts only
     * MEDIA_MOUNTED.
     */
    public boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Compares the per-app heap limit in megabytes strictly, so a memory class of exactly 36 is
     * not large.
     */
    public boolean isLargeMemoryClass() {

        return this.activityManager.getMemoryClass() > 36;
    }

    public boolean isTablet() {
        // Requires the provider passed to the constructor to be an ApplicationDataProvider; any
        // other DataProvider makes this cast throw ClassCastException.
        return ((ApplicationDataProvider) this.appDataProvider).getBooleanResource(ResourceIds.isTablet);
    }


    /**
     * Must run on a thread with a current OpenGL ES context, because glGetIntegerv reads the limit
     * from that context. A reading of 0 or less is stored unchanged and the flag is still set.
     */
    public void initTextureSize() {
        synchronized (this.lock) {
            int[] value = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, value, 0);
            this.maxTextureSize = value[0];

            // Zaokruhli nadol na mocninu dvoch.
            if (this.maxTextureSize > 0) {
                // Finds the largest power of two not above the limit, e.g. 4096 stays 4096 and
                // 3000 becomes 2048.
                int power = 1;
                while (power*2 <= this.maxTextureSize) {
                    power *= 2;
                }
                this.maxTextureSize = power;
            }

            this.textureInitialized = true;
        }
    }

    /**
     * Throws IllegalStateException until initTextureSize has finished; check and read happen under
     * one lock, and the nested isTextureInitialized call re-enters it.
     */
    public int getMaxTextureSize() {
        synchronized (this.lock) {
            if (!this.isTextureInitialized()) {
                throw new IllegalStateException("Unable to get maximum texture size - it was not yet initialized.");
            }

            return this.maxTextureSize;
        }
    }

    public final boolean isTextureInitialized() {
        synchronized (this.lock) {
            return this.textureInitialized;
        }
    }

    // endregion

}
