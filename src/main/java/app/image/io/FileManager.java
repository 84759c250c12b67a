package app.image.io;

import java.io.File;

/**
 * File operations; failures are reported by false, null or -1.
 */
public interface FileManager {
    boolean writeString(File folder, String fileName, String data);

    byte[] readBytes(File folder, String fileName);

    String readString(File folder, String fileName);

    boolean createFile(File file);

    long getSize(File file);
}
