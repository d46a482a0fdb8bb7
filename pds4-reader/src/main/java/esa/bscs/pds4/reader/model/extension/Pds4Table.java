/*
 * Base for tables, giving subclasses a conversion from a field's PDS4 data type and raw text to a
 * Java value.
 */
package esa.bscs.pds4.reader.model.extension;

import esa.bscs.pds4.reader.function.ToLocalDateTime;
import esa.bscs.pds4.reader.model.Pds4Class;

/**
 * Representation of a table in a PDS4 label.
 *
 */
public abstract class Pds4Table extends Pds4Class {

    /**
     * A null or unknown data type throws IllegalArgumentException, and blank text gives null,
     * which Pds4TableCharacter then leaves unset. Text is trimmed before parsing; integer types
     * become Long, ASCII_Real becomes Double, and base-2 numerals and strings stay as text.
     */
    protected Object parseValue(String pds4DataType, String value) {

        if (pds4DataType == null) {
            throw new IllegalArgumentException();
        } else if (value == null || value.trim().length() == 0) {
            return null;
        } else {

            if ("ASCII_Date_Time_YMD_UTC".equals(pds4DataType)) {
                return new ToLocalDateTime().apply(value.trim());
            } else if ("ASCII_Integer".equals(pds4DataType)) {
                return Long.valueOf(value.trim());
            } else if ("ASCII_NonNegative_Integer".equals(pds4DataType)) {
                return Long.valueOf(value.trim());
            } else if ("ASCII_Numeric_Base2".equals(pds4DataType)) {
                return value.trim();
            } else if ("ASCII_Real".equals(pds4DataType)) {
                return Double.valueOf(value.trim());
            } else if ("ASCII_String".equals(pds4DataType)) {
                return value.trim();
            } else {
                throw new IllegalArgumentException("For PDS4 data type: " + pds4DataType);
            }
        }
    }

}
