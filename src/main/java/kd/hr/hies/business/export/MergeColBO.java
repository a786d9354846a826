/*
 * One group of header columns merged under a common caption on an export sheet. The creator sets
 * the rows and the caption; ExcelUtil.buildMergeInfo fills in the first and last column while the
 * header is laid out, and a last column of 0 means it was never set.
 */
package kd.hr.hies.business.export;

public class MergeColBO {
    private final int firstRow;
    private final int lastRow;
    private final String value;
    private int firstCol;
    private int lastCol;

    public MergeColBO(int firstRow, int lastRow, String value) {
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        this.value = value;
    }

    public int getFirstRow() {
        return firstRow;
    }

    public int getLastRow() {
        return lastRow;
    }

    public String getValue() {
        return value;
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
