/*
 * One node of a multi-level Excel header: a field or a group of an entry grid, at level 1 to 3,
 * with the rows and columns it spans once the layout is computed (MethodUtil.parseTableLayout).
 * A group node (tableFlag false) lists the ids of its children in curGroupItems.
 */
package kd.hr.hies.common.bo;

import java.util.List;

public class MultiLevelHeaderBO {
    private final int level;
    private final String id;
    private final String caption;
    private final String parentTableName;
    private final String parentId;
    private boolean tableFlag;
    private List<String> curGroupItems;
    private int firstRow;
    private int lastRow;
    private int firstCol;
    private int lastCol;

    public MultiLevelHeaderBO(int level, String id, String caption, String parentTableName, String parentId) {
        this.level = level;
        this.id = id;
        this.caption = caption;
        this.parentTableName = parentTableName;
        this.parentId = parentId;
    }

    public int getLevel() {
        return level;
    }

    public String getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public String getParentTableName() {
        return parentTableName;
    }

    public String getParentId() {
        return parentId;
    }

    public boolean isTableFlag() {
        return tableFlag;
    }

    public void setTableFlag(boolean tableFlag) {
        this.tableFlag = tableFlag;
    }

    public List<String> getCurGroupItems() {
        return curGroupItems;
    }

    public void setCurGroupItems(List<String> curGroupItems) {
        this.curGroupItems = curGroupItems;
    }

    public int getFirstRow() {
        return firstRow;
    }

    public void setFirstRow(int firstRow) {
        this.firstRow = firstRow;
    }

    public int getLastRow() {
        return lastRow;
    }

    public void setLastRow(int lastRow) {
        this.lastRow = lastRow;
    }

    public int getFirstCol() {
        return firstCol;
    }

    public void setFirstCol(int firstCol) {
        this.firstCol = firstCol;
    }

    public int getLastCol() {
        return lastCol;
    }

    public void setLastCol(int lastCol) {
        this.lastCol = lastCol;
    }
}
