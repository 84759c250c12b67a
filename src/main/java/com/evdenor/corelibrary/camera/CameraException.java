package com.evdenor.corelibrary.camera;

/**
 * Camera exception.
 */
public class CameraException extends Exception {
}
