package app.device;

import ads.loader.Dimensions;

/**
 * Display size queries, one reflecting rotation and one as reported.
 */
public interface DeviceInfo {

    Dimensions getOrientedSize();
    Dimensions getRealSize();
}
