// Stand-in for the host platform: the attachment micro-service, set by system property attachment.encryptpath.
package kd.bos.mservice.attachment;

import kd.bos.util.ConfigurationUtil;

public class AttachmentServiceImpl implements IAttachmentService {
    @Override
    public boolean isEncrptyPath() {
        return Boolean.parseBoolean(ConfigurationUtil.getString("attachment.encryptpath", "false"));
    }
}
