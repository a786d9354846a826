// Stand-in for the host platform: a multi-select combo field (values joined by commas).
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class MulComboProp extends ComboProp {
    public MulComboProp() {
        setPropertyType(String.class);
    }

    /** The captions of every selected item, in item order, joined by commas. */
    @Override
    public String getItemByName(String value) {
        List<String> selected = Arrays.asList(String.valueOf(value).split(","));
        return getComboItems().stream().filter(item -> selected.contains(item.getValue()))
                .map(item -> item.getName() == null ? "" : item.getName().getLocaleValue()).collect(Collectors.joining(","));
    }
}
