// Stand-in for the host platform: the header type of a bill entity.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    private String billNo = "billno";

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
