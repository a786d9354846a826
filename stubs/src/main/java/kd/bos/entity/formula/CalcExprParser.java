// Stand-in for the host platform: evaluates a condition on the active row, handed on to Apache JEXL.
package kd.bos.entity.formula;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class CalcExprParser {
    private static final JexlEngine JEXL = new JexlBuilder().strict(false).silent(false).create();

    /**
     * The value of the expression, whose fields are the active row's properties. The platform's
     * operators "=", "<>", AND, OR and NOT are read as JEXL's ==, !=, and, or and not.
     */
    public static Object getExpressionValue(ExpressionParameter parameter) {
        MapContext context = new MapContext();
        DynamicObject row = parameter.getActiveRow();
        if (row != null) {
            for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
                Object v = p.getValueFast(row);
                context.set(p.getName(), v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : v);
            }
        }
        return JEXL.createExpression(toJexl(parameter.getExpression())).evaluate(context);
    }

    static String toJexl(String expr) {
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        char quote = 0;
        for (int i = 0; i < expr.length(); i++) {
            char c = expr.charAt(i);
            if (quoted) {
                sb.append(c);
                quoted = c != quote;
                continue;
            }
            if (c == '\'' || c == '"') {
                quoted = true;
                quote = c;
                sb.append(c);
            } else if (c == '<' && i + 1 < expr.length() && expr.charAt(i + 1) == '>') {
                sb.append("!=");
                i++;
            } else if (c == '=' && (i == 0 || "=<>!".indexOf(expr.charAt(i - 1)) < 0)
                    && (i + 1 >= expr.length() || expr.charAt(i + 1) != '=')) {
                sb.append("==");
            } else {
                sb.append(c);
            }
        }
        return sb.toString().replaceAll("(?i)\\bAND\\b", "and").replaceAll("(?i)\\bOR\\b", "or")
                .replaceAll("(?i)\\bNOT\\b", "not");
    }
}
