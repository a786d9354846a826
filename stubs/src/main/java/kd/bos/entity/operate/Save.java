// Stand-in for the host platform: the form operation of the type "save".
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Save extends FormOperate {
    public Save(String operateKey, String entityNumber) {
        super(operateKey, entityNumber);
    }
}
