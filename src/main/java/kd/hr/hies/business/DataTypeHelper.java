/*
 * Normalizes imported cell text into the display form for an entity property's type, and signals a
 * bad value by returning null. formatValidate is the entry point. Combo fields are resolved
 * through visible combo items cached per field id. Other types go through an ordered table of type
 * predicates and converters. Converters and parse throw one shared exception, which formatValidate
 * catches, logs and turns into null. Because the number formats and combo cache are instance
 * fields, one instance keeps its cache across calls.
 */
package kd.hr.hies.business;

import com.google.common.collect.Maps;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Function;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hies.common.HiesCommonRes;
import kd.hr.hies.common.util.ExcelStyleUtil;
import kd.hr.hies.common.util.FourFunction;
import kd.hr.hies.common.util.HIESUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 数据类型校验工具类
 */
@ExcludeFromJacocoGeneratedReport
public class DataTypeHelper {

    private static final Log LOGGER = LogFactory.getLog(DataTypeHelper.class);

    /**
     * A single instance is reused as a failure signal rather than carrying a message.
     * formatValidate's catch block is what consumes it.
     */
    private final RuntimeException checkFailComException = new RuntimeException();

    /**
     * Integer-only parsing stops at the decimal point, so for integer props "12.7" passes the
     * isParsable check and becomes "12".
     */
    public DecimalFormat longFormat = new DecimalFormat();

    /**
     * Makes parse return BigDecimal, so "1,234.50" becomes "1234.50" with its scale kept.
     */
    public DecimalFormat bigDecimalFormat = new DecimalFormat();

    /**
     * 缓存下拉选项值
     */
    private final Map<String, Map<String, LocaleString>> comboPropMap = new HashMap<>(8);

    /**
     * 业务类型转换
     */
    private final Map<Function<IDataEntityProperty, Boolean>, FourFunction<String, String, String, IDataEntityProperty, String>> instanceofMap = Maps
            .newLinkedHashMapWithExpectedSize(16);

    {
        longFormat.setParseIntegerOnly(true);

        bigDecimalFormat.setParseBigDecimal(true);

        // The map is a LinkedHashMap, so formatValidate tests predicates in this insertion order
        // and the first match wins. Boolean text maps to the localized yes or no label, and
        // anything HIESUtil recognizes as neither fails.
        instanceofMap.put(prop -> prop instanceof BooleanProp, (fieldId, value, dataFormat, prop) -> {
            if (HIESUtil.getBoolMap(String.valueOf(value))) {
                return ResManager.loadKDString("是", HiesCommonRes.DataTypeHelper_0.resId(), "hrmp-hies-common", new Object[0]);
            } else if (HIESUtil.getBooleanOfFalse(String.valueOf(value))) {
                return ResManager.loadKDString("否", HiesCommonRes.DataTypeHelper_1.resId(), "hrmp-hies-common", new Object[0]);
            } else {
                throw checkFailComException;
            }
        });
        // LongProp, BigIntProp and IntegerProp all share longFormat and ignore the mask argument.
        instanceofMap.put(prop -> prop instanceof LongProp, (fieldId, value, dataFormat, prop) -> numberToStr(parse(value, longFormat)));
        instanceofMap.put(p -> p instanceof BigIntProp, (fieldId, value, dataFormat, prop) -> numberToStr(parse(value, longFormat)));
        instanceofMap.put(p -> p instanceof IntegerProp, (fieldId, value, dataFormat, prop) -> numberToStr(parse(value, longFormat)));
        instanceofMap.put(p -> p instanceof DecimalProp, (fieldId, value, dataFormat, prop) -> numberToStr(parse(value, bigDecimalFormat)));
        // Non-lenient parsing rejects out-of-range parts such as month 13. The value is then
        // re-rendered with the same mask, so valid input is normalized to that pattern.
        instanceofMap.put(p -> p instanceof DateTimeProp, (fieldId, value, dataFormat, prop) -> {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dataFormat);
                simpleDateFormat.setLenient(false);
                return HRDateTimeUtils.format(simpleDateFormat.parse(value), dataFormat);
            } catch (ParseException parseException) {
                throw checkFailComException;
            }
        });
        instanceofMap.put(p -> p instanceof TimeProp, (fieldId, value, dataFormat, prop) -> {
            try {
                // Falls back to "HH:mm:ss" when no mask is given. The result is LocalTime.toString
                // in the system zone, so "08:05:00" becomes "08:05" because zero seconds are
                // omitted.
                dataFormat = StringUtils.isBlank(dataFormat) ? "HH:mm:ss" : dataFormat;
                return String.valueOf(new SimpleDateFormat(dataFormat).parse(value).toInstant().atZone(ZoneId.systemDefault()).toLocalTime());
            } catch (ParseException parseException) {
                throw checkFailComException;
            }
        });
    }

    /**
     * 格式转换为long或者bigDecimal
     *
     * @param val           待转换文本
     * @param decimalFormat 使用的数字格式
     * @return 转换后的数值
     */
    private Number parse(String val, DecimalFormat decimalFormat) {
        // Thousands separators are stripped first, e.g. "1,234" becomes "1234". Blank or
        // non-numeric text such as "12a" then fails isParsable before DecimalFormat is tried.
        val = val.replace(",", "");
        if (!NumberUtils.isParsable(val)) {
            throw checkFailComException;
        }
        try {
            return decimalFormat.parse(val);
        } catch (Exception ex) {
            throw checkFailComException;
        }
    }

    /**
     * 若能按属性类型转换，则返回转换后文本；转换失败返回null；无法识别的类型原样返回
     *
     * @param fieldId        字段标识
     * @param originalVal    被转换文本
     * @param property       被判断类型
     * @param specialFormats 按属性名指定的格式
     * @return 转换后文本
     */
    public String formatValidate(String fieldId, String originalVal, IDataEntityProperty property, Map<String, String> specialFormats) {
        // Blank input yields null, the same value as a failed conversion. An empty property skips
        // all checks and returns the text unchanged.
        if (StringUtils.isBlank(originalVal)) {
            return null;
        } else if (ObjectUtils.isEmpty(property)) {
            return originalVal;
        }
        if (property instanceof ComboProp) {
            try {
                // getOrDefault hands back a fresh, uncached map on a miss. It is stored under
                // fieldId only after visible items were found, so fields with no visible items are
                // reloaded on every call.
                Map<String, LocaleString> comboItemMap = comboPropMap.getOrDefault(fieldId, new HashMap<>(16));
                if (MapUtils.isEmpty(comboItemMap)) {
                    List<ValueMapItem> comboItems = ((ComboProp) property).getComboItems();
                    if (CollectionUtils.isNotEmpty(comboItems)) {
                        comboItems.removeIf(next -> !next.isItemVisible());
                        if (CollectionUtils.isNotEmpty(comboItems)) {
                            for (ValueMapItem comboItem : comboItems) {
                                comboItemMap.put(comboItem.getValue(), comboItem.getName());
                            }
                            comboPropMap.put(fieldId, comboItemMap);
                        }
                    }
                }
                if (MapUtils.isNotEmpty(comboItemMap)) {
                    LocaleString localeString = comboItemMap.get(originalVal);
                    // A value not among the visible items yields "", not null, so an unknown
                    // option is distinguishable from a failed conversion.
                    return localeString == null ? "" : localeString.getLocaleValue();
                }
            } catch (Exception ex) {
                LOGGER.warn("formatValidate error,fieldId:{},originalVal:{}", fieldId, originalVal);
                LOGGER.error(ex);
            }
            // Reached when the field has no visible items or loading threw, leaving the text as
            // given.
            return originalVal;
        }
        Iterator<Entry<Function<IDataEntityProperty, Boolean>, FourFunction<String, String, String, IDataEntityProperty, String>>> iterator = instanceofMap
                .entrySet().iterator();
        Entry<Function<IDataEntityProperty, Boolean>, FourFunction<String, String, String, IDataEntityProperty, String>> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (entry.getKey().apply(property)) {
                try {
                    // The mask is looked up by property name. A blank mask falls back to the
                    // default date, datetime or time mask depending on the property kind. Numeric
                    // and boolean converters ignore it.
                    String mask = specialFormats.get(property.getName());
                    if (StringUtils.isBlank(mask)) {
                        if (property instanceof DateProp) {
                            mask = ExcelStyleUtil.getDefaultMask("date");
                        } else if (property instanceof DateTimeProp) {
                            mask = ExcelStyleUtil.getDefaultMask("datetime");
                        } else if (property instanceof TimeProp) {
                            mask = ExcelStyleUtil.getDefaultMask("time");
                        }
                    }
                    return entry.getValue().apply(fieldId, originalVal, mask, property);
                } catch (Exception ex) {
                    LOGGER.warn("formatValidate error,fieldId:{},originalVal:{}", fieldId, originalVal);
                    LOGGER.error(ex);
                }
                // Any exception from the matching converter, including the shared sentinel, ends
                // here as null after logging.
                return null;
            }
        }
        // No predicate matched, so an unrecognized property type passes the text through
        // unchanged.
        return originalVal;
    }

    private static String numberToStr(Number val) {
        // A null number yields null; otherwise Number.toString decides the text.
        if (ObjectUtils.isEmpty(val)) {
            return null;
        }
        return val.toString();
    }
}
