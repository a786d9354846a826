/*
 * The cell styles of one export workbook. getHeadTextStyle gives the header caption style (bold,
 * vertically centred, wrapped) for a horizontal alignment name such as "CENTER", made once per
 * alignment because a workbook holds a limited number of styles.
 */
package kd.hr.hies.business.export;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

public class ExportSheetStyle {
    private final Workbook workbook;
    private final Map<String, CellStyle> headTextStyles = new HashMap<>(4);

    public ExportSheetStyle(Workbook workbook) {
        this.workbook = workbook;
    }

    public CellStyle getHeadTextStyle(String align) {
        return headTextStyles.computeIfAbsent(align, key -> {
            CellStyle style = workbook.createCellStyle();
            Font font = workbook.createFont();
            font.setBold(true);
            style.setFont(font);
            style.setAlignment(HorizontalAlignment.valueOf(key));
            style.setVerticalAlignment(VerticalAlignment.CENTER);
            style.setWrapText(true);
            return style;
        });
    }
}
