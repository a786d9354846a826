// Stand-in for the host platform: options for adding files to a zip (defaults only: deflate, entry named after the file).
package kd.bos.zip.model;

public class ZipParameters {
}
