/*
 * One import/export task record for entity hies_taskinfo. Each bean property is named exactly as
 * the hies_taskinfo field it fills, because HIESDiaeTaskInfoService copies every non-null property
 * onto the record by name through a BeanMap; so all properties are wrapper types (null means "not
 * changed") and there are no other getters. The enum-typed setters store the enum's code, which is
 * what the getter returns and what the record's combo field holds.
 */
package kd.hr.hies.common.dto;

import java.util.Date;

import kd.hr.hies.common.enu.EntityType;
import kd.hr.hies.common.enu.OprCategory;
import kd.hr.hies.common.enu.OprType;
import kd.hr.hies.common.enu.TaskResult;
import kd.hr.hies.common.enu.TaskState;

/**
 * Holds one task's values as the codes the record stores. Enum-valued settings become string codes
 * on the way in, so the bean carries only strings, numbers and dates. A reader turns an oprtype,
 * oprcategory or entitytype code back into its enum with that enum's tranEnum, which gives null
 * for an unknown code.
 */
public class TaskInfo {
    private Long id;
    private String taskid;
    private String appid;
    private String serviceAppId;
    private String entitynum;
    /**
     * Either "IMPT" or "EXPT" (OprType codes), or null. The only setter takes an OprType, so no
     * other string can be stored here.
     */
    private String oprtype;
    /**
     * Either "list" or "form" (OprCategory codes), or null.
     */
    private String oprcategory;
    private Long usetpl;
    /**
     * One of "SE", "MESS" or "MEMS" (EntityType codes), or null.
     */
    private String entitytype;
    /**
     * One of "0", "1" or "2" (TaskState codes), or null; only setStatus writes it.
     */
    private String status;
    private String uploadfileurl;
    private Date stime;
    private Long filesize;
    private String reqparam;
    private String performancelog;
    private Long creator;
    private Date createtime;
    private Long modifier;
    private Date modifytime;
    private String schedulestatus;
    private Date lastretrytime;
    private Integer retrynum;
    private String intreason;
    /**
     * Either "1" for SUCCESS or "0" for FAIL (TaskResult codes), or null.
     */
    private String result;
    private String serialno;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getServiceAppId() {
        return serviceAppId;
    }

    public void setServiceAppId(String serviceAppId) {
        this.serviceAppId = serviceAppId;
    }

    public String getEntitynum() {
        return entitynum;
    }

    public void setEntitynum(String entitynum) {
        this.entitynum = entitynum;
    }

    public String getOprtype() {
        return oprtype;
    }

    /**
     * For example, setOprtype(OprType.EXPORT) stores "EXPT", and OprType.tranEnum("EXPT") gives
     * EXPORT back. Passing null stores null, which the by-name copy skips, so this setter cannot
     * clear a value already on the record.
     */
    public void setOprtype(OprType oprtype) {
        this.oprtype = oprtype == null ? null : oprtype.getCode();
    }

    public String getOprcategory() {
        return oprcategory;
    }

    public void setOprcategory(OprCategory oprcategory) {
        this.oprcategory = oprcategory == null ? null : oprcategory.getCode();
    }

    public Long getUsetpl() {
        return usetpl;
    }

    public void setUsetpl(Long usetpl) {
        this.usetpl = usetpl;
    }

    public String getEntitytype() {
        return entitytype;
    }

    public void setEntitytype(EntityType entitytype) {
        this.entitytype = entitytype == null ? null : entitytype.getCode();
    }

    public String getStatus() {
        return status;
    }

    /**
     * TaskState has no code lookup, so a reader checks getStatus() against a state's code, as in
     * TaskState.AFOOT.getCode(), which is "1".
     */
    public void setStatus(TaskState status) {
        this.status = status == null ? null : status.getCode();
    }

    public String getUploadfileurl() {
        return uploadfileurl;
    }

    public void setUploadfileurl(String uploadfileurl) {
        this.uploadfileurl = uploadfileurl;
    }

    public Date getStime() {
        return stime;
    }

    public void setStime(Date stime) {
        this.stime = stime;
    }

    public Long getFilesize() {
        return filesize;
    }

    public void setFilesize(Long filesize) {
        this.filesize = filesize;
    }

    public String getReqparam() {
        return reqparam;
    }

    public void setReqparam(String reqparam) {
        this.reqparam = reqparam;
    }

    public String getPerformancelog() {
        return performancelog;
    }

    public void setPerformancelog(String performancelog) {
        this.performancelog = performancelog;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Date getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public Long getModifier() {
        return modifier;
    }

    public void setModifier(Long modifier) {
        this.modifier = modifier;
    }

    public Date getModifytime() {
        return modifytime;
    }

    public void setModifytime(Date modifytime) {
        this.modifytime = modifytime;
    }

    public String getSchedulestatus() {
        return schedulestatus;
    }

    public void setSchedulestatus(String schedulestatus) {
        this.schedulestatus = schedulestatus;
    }

    public Date getLastretrytime() {
        return lastretrytime;
    }

    public void setLastretrytime(Date lastretrytime) {
        this.lastretrytime = lastretrytime;
    }

    public Integer getRetrynum() {
        return retrynum;
    }

    public void setRetrynum(Integer retrynum) {
        this.retrynum = retrynum;
    }

    public String getIntreason() {
        return intreason;
    }

    public void setIntreason(String intreason) {
        this.intreason = intreason;
    }

    public String getResult() {
        return result;
    }

    /**
     * TaskResult has no code lookup either, so getResult() is compared with
     * TaskResult.SUCCESS.getCode(), which is "1", or with FAIL's "0".
     */
    public void setResult(TaskResult result) {
        this.result = result == null ? null : result.getCode();
    }

    public String getSerialno() {
        return serialno;
    }

    public void setSerialno(String serialno) {
        this.serialno = serialno;
    }
}
