package app.device;

import ads.loader.Dimensions;

/**
 * Display size queries, one reflecting rotation and one as reported, and storage and memory state.
 */
public interface DeviceInfo {

    Dimensions getOrientedSize();
    Dimensions getRealSize();
    boolean isExternalStorageWritable();
    boolean isLargeMemoryClass();
}
