// Stand-in for the host platform: the attachment micro-service.
package kd.bos.mservice.attachment;

public interface IAttachmentService {
    /** Whether attachment paths must be generated rather than taken from the caller. */
    boolean isEncrptyPath();
}
