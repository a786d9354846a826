// Stand-in for the host platform: the enabled languages, from the system property "bos.enabled.langs" (comma separated, default zh_CN,en_US).
package kd.bos.servicehelper.inte;

import java.util.ArrayList;
import java.util.List;

import kd.bos.inte.api.EnabledLang;

public class InteServiceHelper {
    public static List<EnabledLang> getMultiLangEnabledLang() {
        List<EnabledLang> langs = new ArrayList<>();
        for (String number : System.getProperty("bos.enabled.langs", "zh_CN,en_US").split(",")) {
            if (!number.trim().isEmpty()) {
                langs.add(new EnabledLang(number.trim()));
            }
        }
        return langs;
    }
}
