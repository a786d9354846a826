// Stand-in for the host platform: a failure while writing a zip file.
package kd.bos.zip.exception;

public class ZipException extends Exception {
    public ZipException(Throwable cause) {
        super(cause);
    }
}
