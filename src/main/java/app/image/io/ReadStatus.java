/*
 * Carries the limit result of FileManagerImpl.readStream back to its caller.
 */
package app.image.io;

public class ReadStatus {
    public boolean limitExceeded;
}
