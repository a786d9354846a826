/*
 * Header values of a system-generated full template (hies_diaetplconf) that
 * FullTemplateCreateUtil builds. The properties metaVersion and tplGenMode fill the fields
 * metaversion and tplgenmode.
 */
package kd.hr.hies.common.dto;

/**
 * Carries the header of one full template for FullTemplateCreateUtil.createTemplate, which copies
 * each property onto the new hies_diaetplconf record before saving it. Three of the properties
 * also shape the field tree it builds under that record: entity, baseinfoformat and
 * mainentityuniqueval.
 */
public class DiaeTemplateInfo {
    private String metaVersion;
    private String source;
    private String tplGenMode;
    private String number;
    private String name;
    private String tmpltype;
    private String entitytype;
    /**
     * Entity number. createTemplate reads this entity's metadata to walk the main entity and every
     * entry under it, and writes the number as childentity on every tree row.
     */
    private String entity;
    private String instruction;
    private String importtype;
    /**
     * Besides the header field, this value is written as both imptattr and exptattr of each tree
     * row whose property is a base-data field.
     */
    private String baseinfoformat;
    /**
     * Comma-separated field names, split with no trimming and matched exactly, so in "number,
     * name" the second entry is " name" and matches nothing. In an import template, each field
     * matched at any entity level is marked imported and must-input. A blank value lists no
     * fields.
     */
    private String mainentityuniqueval;
    private String plugin;
    private String allocationpolicy;

    public String getMetaVersion() {
        return metaVersion;
    }

    public void setMetaVersion(String metaVersion) {
        this.metaVersion = metaVersion;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTplGenMode() {
        return tplGenMode;
    }

    public void setTplGenMode(String tplGenMode) {
        this.tplGenMode = tplGenMode;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTmpltype() {
        return tmpltype;
    }

    public void setTmpltype(String tmpltype) {
        this.tmpltype = tmpltype;
    }

    public String getEntitytype() {
        return entitytype;
    }

    public void setEntitytype(String entitytype) {
        this.entitytype = entitytype;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getImporttype() {
        return importtype;
    }

    public void setImporttype(String importtype) {
        this.importtype = importtype;
    }

    public String getBaseinfoformat() {
        return baseinfoformat;
    }

    public void setBaseinfoformat(String baseinfoformat) {
        this.baseinfoformat = baseinfoformat;
    }

    public String getMainentityuniqueval() {
        return mainentityuniqueval;
    }

    public void setMainentityuniqueval(String mainentityuniqueval) {
        this.mainentityuniqueval = mainentityuniqueval;
    }

    public String getPlugin() {
        return plugin;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

    public String getAllocationpolicy() {
        return allocationpolicy;
    }

    public void setAllocationpolicy(String allocationpolicy) {
        this.allocationpolicy = allocationpolicy;
    }
}
