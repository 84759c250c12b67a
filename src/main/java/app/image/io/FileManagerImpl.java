/*
 * Implements FileManager over java.io and adds copying, moving, deleting, EXIF reading and bounded
 * stream reading. A null required argument makes a method throw IllegalArgumentException. File
 * system and I/O failures instead become false, null or -1, usually after a debug log entry
 * through the shared logger. The string methods wrap the byte methods with UTF-8 encoding:
 * writeString goes through writeBytes, and readString goes through readBytes. deleteFile and
 * getSize call themselves on each entry of a directory.
 */
package app.image.io;

import android.media.ExifInterface;

import ads.loader.Cancellable;
import app.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;

public class FileManagerImpl implements FileManager {

    /**
     * Tag sent with every log entry written by this class.
     */
    private static final String LOG_TAG = "FileManager";

    /**
     * Set once in the constructor and never null afterwards; every method that logs uses it.
     */
    public final Logger logger;

    public FileManagerImpl(Logger logger) {
        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null.");
        }

        this.logger = logger;
    }

    /**
     * Encodes as UTF-8 and hands off to writeBytes, so its folder and file name checks apply here
     * too. The catch is needed only because getBytes with a charset name declares the checked
     * exception.
     */
    public boolean writeString(File folder, String fileName, String data) {
        if (data == null) {
            throw new IllegalArgumentException("data cannot be null.");
        }

        try {
            return writeBytes(folder, fileName, data.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            logger.logDebugError(LOG_TAG, "Error while converting string to byte array.", e);

            return false;
        }
    }

    /**
     * Writes the whole array, replacing any earlier content because the stream opens with append
     * set to false. Returns true only when both the write and the close succeed.
     */
    public boolean writeBytes(File folder, String fileName, byte[] data) {
        if (folder == null) {
            throw new IllegalArgumentException("folder cannot be null.");
        }
        else if (fileName == null || fileName.equals("")) {
            throw new IllegalArgumentException("folder cannot be null or empty string.");
        }
        else if (data == null) {
            throw new IllegalArgumentException("data cannot be null.");
        }

        // A folder that is missing or is not a directory gives false and is not created.
        if (!folder.isDirectory()) {
            logger.logDebug(
                    LOG_TAG,
                    "Unable to write data to file '" + fileName + "' - directory does not represent directory on file system."
            );

            return false;
        }

        File file = new File(folder, fileName);

        String canonicalPath;

        try {
            // Resolves the target path before opening it. If the path cannot be resolved, the
            // method returns false without touching the file.
            canonicalPath = file.getCanonicalPath();
        }
        catch (IOException e) {
            logger.logDebugError(
                    LOG_TAG,
                    "Unable to write data to file '" + fileName + "' - canonical file path cannot be retrieved.",
                    e
            );

            return false;
        }

        FileOutputStream fileStream = null;

        try {
            fileStream = new FileOutputStream(canonicalPath, false);

            fileStream.write(data);

            // The finally block still runs after this, and a failed close there replaces this true
            // with false.
            return true;
        }
        catch (IOException e) {
            logger.logDebugError(LOG_TAG, "Error while saving data to file '" + canonicalPath + "'.", e);
        }
        finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                }
                catch (IOException e) {
                    logger.logDebugError(
                            LOG_TAG,
                            "Error while closing file '" + canonicalPath + "' stream.",
                            e
                    );

                    // A failed close counts as a failed write.
                    return false;
                }
            }
        }

        // Reached only when opening or writing threw and the close did not fail.
        return false;
    }

    /**
     * Reads the whole file into memory. Returns null when the folder is not a directory, the file
     * cannot be opened, or a read fails.
     */
    public byte[] readBytes(File folder, String fileName) {
        if (folder == null) {
            throw new IllegalArgumentException("folder cannot be null.");
        }
        else if (fileName == null || fileName.equals("")) {
            throw new IllegalArgumentException("folder cannot be null or empty string.");
        }

        if (!folder.isDirectory()) {
            logger.logDebug(
                    LOG_TAG,
                    "Unable to read data from file '" + fileName + "' - directory does not represent directory on file system."
            );

            return null;
        }

        File file = new File(folder, fileName);
        InputStream inputStream;

        try {
            inputStream = new FileInputStream(file);
        }
        catch (FileNotFoundException e) {
            logger.logDebugError(LOG_TAG, "Unable to open file '" + file + "' input stream.", e);

            return null;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        try {
            // read returns -1 only at end of file, and each pass copies exactly bytesRead bytes. A
            // 1324-byte file therefore takes one 1024-byte chunk and then one 300-byte chunk, with
            // no padding.
            for (int bytesRead = inputStream.read(buffer); bytesRead != -1; bytesRead = inputStream.read(buffer)) {
                outputStream.write(buffer, 0, bytesRead);
            }

            return outputStream.toByteArray();
        }
        catch (IOException e) {
            logger.logDebugError(LOG_TAG, "Error while reading file '" + file.getAbsolutePath() + "' content.", e);
        }
        finally {
            // inputStream cannot be null here, because a failed open already returned above.
            try {
                inputStream.close();
            }
            catch (IOException e) {
                logger.logDebugError(
                        LOG_TAG,
                        "Error while closing file '" + file + "' reader.",
                        e
                );
            }

            try {
                outputStream.close();
            }
            catch (IOException e) {
                logger.logDebugError(
                        LOG_TAG,
                        "Error while closing output stream.",
                        e
                );
            }
        }

        // Reached only after a read error.
        return null;
    }

    /**
     * A null from readBytes is passed through unchanged, so a missing folder, a missing file and a
     * read error all show up as null.
     */
    public String readString(File folder, String fileName) {
        byte[] data = readBytes(folder, fileName);

        if (data == null) {
            return null;
        }

        try {
            return new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            logger.logDebugError(LOG_TAG, "Error while converting byte array to UTF-8 string.", e);
        }

        return null;
    }

    /**
     * Copies with FileChannel.transferTo and truncates any existing destination. Returns false
     * when either file cannot be opened or the transfer throws.
     */
    public boolean copyFile(File source, File destination) {
        if (source == null) {
            throw new IllegalArgumentException("source cannot be null.");
        }

        if (destination == null) {
            throw new IllegalArgumentException("destination cannot be null.");
        }

        FileInputStream inputStream;

        try {
            inputStream = new FileInputStream(source);
        } catch (FileNotFoundException e) {
            logger.logDebugError(
                    LOG_TAG,
                    "Unable to copy - file '" + source + "' input stream cannot be opened.",
                    e
            );

            return false;
        }

        FileOutputStream outputStream;

        try {
            // If the destination cannot be opened, the source stream is already open and must be
            // closed in this catch, because the finally block below is not reached yet.
            outputStream = new FileOutputStream(destination, false);
        } catch (IOException e) {
            logger.logDebugError(
                    LOG_TAG,
                    "Unable to copy - file '" + destination + "' output stream cannot be opened.",
                    e
            );

            try {
                inputStream.close();
            } catch (IOException e1) {
                logger.logDebugError(
                        LOG_TAG,
                        "Error while closing file '" + source + "' input stream.",
                        e1
                );
            }

            return false;
        }

        FileChannel sourceChannel = inputStream.getChannel();
        FileChannel destinationChannel = outputStream.getChannel();

        try {
            // Copies from position 0 for the size the source has at this moment.
            sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);

            return true;
        } catch (IOException e) {
            logger.logDebugError(
                    LOG_TAG,
                    "Unable to copy file '" + source.getAbsolutePath() +
                            "' to file '" + destination.getAbsolutePath() + "'.",
                    e
            );

            return false;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                logger.logDebugError(
                        LOG_TAG,
                        "Error while closing file '" + source + "' input stream.",
                        e
                );
            }

            try {
                // A return inside finally replaces whatever the try or catch returned, so a failed
                // close of the destination turns a finished transfer into false.
                outputStream.close();
            } catch (IOException e) {
                logger.logDebugError(
                        LOG_TAG,
                        "Error while closing file '" + destination + "' output stream.",
                        e
                );

                // A failed close of the destination counts as a failed copy.
                return false;
            }
        }
    }

    /**
     * Returns true only when this call created a new regular file. A file that already exists, a
     * create call that reports false, or an IOException all give false, without logging.
     */
    public boolean createFile(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file cannot be null.");
        }

        if (file.isFile()) {
            return false;
        }

        try {
            if (!file.createNewFile()) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }

        // Confirms that the new entry really is a regular file.
        return file.isFile();
    }

    /**
     * Deletes directories recursively. Each child is deleted with deleteFolderContents set to
     * false, so a subfolder is removed completely. With the flag set to true on a plain file,
     * nothing is deleted and true is returned.
     */
    public boolean deleteFile(File file, boolean deleteFolderContents) {
        if (file == null) {
            throw new IllegalArgumentException("file cannot be null.");
        }

        if (!file.exists()) {
            logger.logDebug(LOG_TAG, "Unable to delete file '" + file + "' - file does not exist.");

            return false;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();

            // listFiles gives null when the directory cannot be listed. In that case nothing is
            // deleted and the result is false.
            if (files == null) {
                return false;
            }

            // The result for each child is ignored. A child that stays behind leaves the folder
            // non-empty, so the folder's own delete then fails.
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i], false);
            }
        }

        // When only the contents are to be deleted, the file itself is kept.
        return deleteFolderContents || file.delete();
    }

    /**
     * Returns the size of a file in bytes, or the recursive sum for a folder. For example, a
     * folder holding files of 100 and 250 bytes plus an empty subfolder gives 350.
     */
    public long getSize(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file cannot be null.");
        }

        if (!file.exists()) {
            logger.logDebug(
                    LOG_TAG,
                    "Unable to get file '" + file + "' size - file does not exist."
            );

            return -1;
        }

        if (file.isDirectory()) {
            File[] files = file.listFiles();

            if (files == null) {
                return -1;
            }

            long totalLength = 0;

            for (int i = 0; i < files.length; i++) {

                long fileLength = getSize(files[i]);

                // One entry anywhere in the tree that cannot be sized makes the whole result -1
                // instead of a partial sum.
                if (fileLength == -1) {
                    return -1;
                }
                else {
                    totalLength += fileLength;
                }
            }

            return totalLength;
        }
        else {
            return file.length();
        }
    }

    /**
     * Returns null when the path cannot be resolved, when it is not a regular file, or when EXIF
     * parsing throws. These cases are logged without the exception.
     */
    public ExifInterface readExif(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file cannot be null.");
        }

        String canonicalPath;

        try {
            canonicalPath = file.getCanonicalPath();
        }
        catch (IOException e) {
            logger.logDebug(
                    LOG_TAG,
                    "Unable to read EXIF - unable to get canonical path for the file '" + file + "'."
            );

            return null;
        }

        if (!file.isFile()) {
            logger.logDebug(
                    LOG_TAG,
                    "Unable to read EXIF - file '" + canonicalPath + "' does not represent a file on file system."
            );

            return null;
        }

        try {
            // Parsing happens in the constructor, so an IOException here means the EXIF data could
            // not be read.
            return new ExifInterface(canonicalPath);
        }
        catch (IOException e) {
            logger.logDebug(
                    LOG_TAG,
                    "Unable to read EXIF from file '" + canonicalPath + "'."
            );

            return null;
        }
    }

    /**
     * Never overwrites: an existing destination gives false before any rename is tried.
     */
    public boolean moveFile(File source, File destination) {
        if (source == null) {
            throw new IllegalArgumentException("source cannot be null.");
        }

        if (destination == null) {
            throw new IllegalArgumentException("destination cannot be null.");
        }

        if (destination.exists()) {
            return false;
        }

        try {
            // renameTo reports ordinary failures, such as a move between file systems on some
            // platforms, as false. Only SecurityException arrives as an exception.
            return source.renameTo(destination);
        } catch (SecurityException e) {
            logger.logDebugError(LOG_TAG, "Unable to move file.", e);

            return false;
        }
    }

    /**
     * Reads the stream into memory and always closes it, stopping early when the task is cancelled
     * or more than limit bytes arrive. readStatus is optional. When given, its limitExceeded flag
     * is set on a limit overrun, on cancellation and on an I/O error, and is left unchanged after
     * a normal finish.
     */
    public byte[] readStream(InputStream inputStream, Cancellable cancellable, long limit, ReadStatus readStatus) {
        if (inputStream == null) {
            throw new IllegalArgumentException("inputStream cannot be null.");
        }

        if (cancellable == null) {
            throw new IllegalArgumentException("cancelable cannot be null.");
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int streamLength = 0;

        try {
            for (int bytesRead = inputStream.read(buffer); bytesRead != -1; bytesRead = inputStream.read(buffer)) {
                // Cancellation is checked after each read but before the chunk is stored. A
                // cancelled call therefore returns the bytes gathered so far, possibly an empty
                // array, rather than null.
                if (cancellable.isCancelled()) {
                    if (readStatus != null) {
                        readStatus.limitExceeded = false;
                    }

                    return outputStream.toByteArray();
                }

                outputStream.write(buffer, 0, bytesRead);

                streamLength += bytesRead;

                // Checked after the chunk is stored. With a limit of 1000, a first read of 1024
                // bytes already gives a count over the limit and returns null, while exactly 1000
                // bytes in total would still be accepted.
                if (streamLength > limit) {
                    logger.logDebug(LOG_TAG, "Data behind the stream too large.");

                    if (readStatus != null) {
                        readStatus.limitExceeded = true;
                    }

                    return null;
                }
            }

            return outputStream.toByteArray();
        }
        catch (IOException e) {
            logger.logDebugError(LOG_TAG, "Error while reading the stream.", e);

            if (readStatus != null) {
                readStatus.limitExceeded = false;
            }
        }
        finally {
            try {
                inputStream.close();
            }
            catch (IOException e) {
                logger.logDebugError(
                        LOG_TAG,
                        "Error while closing stream.",
                        e
                );
            }

            try {
                outputStream.close();
            }
            catch (IOException e) {
                logger.logDebugError(
                        LOG_TAG,
                        "Error while closing output stream.",
                        e
                );
            }
        }

        // Reached only after an IOException.
        return null;
    }
}
