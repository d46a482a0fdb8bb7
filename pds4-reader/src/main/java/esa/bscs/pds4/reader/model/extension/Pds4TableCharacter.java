package esa.bscs.pds4.reader.model.extension;

import esa.bscs.pds4.reader.model.Dictionary;
import esa.bscs.pds4.reader.model.Pds4Class;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ClassUtils;

/**
 * Representation of a character table class in a PDS4 label.
 *
 */
public class Pds4TableCharacter extends Pds4Table {

    /**
     * Reads the associated data as a list of {@link Map} having the fields as keys.
     * @throws IOException if the data cannot be read.
     * @param fieldEnum An enum with the different fields. This enum will be needed to parse the fields as a {@link Map}.
     * @param <T> An enum with the different fields of the table.
     * @return A {@link List} of {@link Map} having the fields as keys.
     */
    public <T extends Enum<T>> List<Map<T, Object>> readData(Class<T> fieldEnum) throws IOException {
        final Pds4Class parent = (Pds4Class) getParent();
        try (final BufferedReader reader =
                new BufferedReader(new InputStreamReader(parent.searchEntry(Pds4File.class).resolveLocation().openStream()))) {
            final Integer offset = searchValue(Dictionary.PDS.uri(), "offset", Integer.class);
            final Integer records = searchValue(Dictionary.PDS.uri(), "records", Integer.class);
            final Integer recordLength = searchValue(Dictionary.PDS.uri(), "record_length", Integer.class);

            final CharBuffer buffer = CharBuffer.allocate(recordLength);
            final List<Pds4FieldCharacter> fields = searchChildren(Pds4RecordCharacter.class).get(0).getRecordDefinition();

            // Skip the offset
            reader.skip(offset);

            // Parse the records one by one
            final List<Map<T, Object>> data = new ArrayList<>();
            for (int i = 0; i < records; i++) {
                // Create the data object for this row
                final Map<T, Object> record = new EnumMap<>(fieldEnum);

                // Read the record
                buffer.clear();
                readRecord(reader, buffer.array(), i, records);

                // Parse the record fields
                for (Pds4FieldCharacter field : fields) {
                    final String fieldName = field.searchValue(Dictionary.PDS.uri(), "name", String.class).replace(" ", "_");
                    final Object typedValue = readFieldValue(buffer, field);

                    // Set the data
                    record.put(Enum.valueOf(fieldEnum, fieldName), typedValue);
                }

                data.add(record);
            }

            return data;
        }
    }

    /**
     * Reads the associated data as a list of POJO instances.
     * @throws IOException if the data cannot be read or a field has no mapping.
     * @param type Class representing the different fields of the records.
     * @param mapping A map with the keys being the field names defined in the label and the values being the names of
     * the methods to set that field in the object.
     * @param <T> Type for the class representing each record of the table.
     * @return The list with an instance of {@link T} per record in the table.
     */
    public <T> List<T> readData(Class<T> type, Map<String, String> mapping) throws IOException {
        if (type == null || mapping == null) {
            throw new IllegalArgumentException();
        } else {

            final Pds4Class parent = (Pds4Class) getParent();
            try (final BufferedReader reader =
                    new BufferedReader(new InputStreamReader(parent.searchEntry(Pds4File.class).resolveLocation().openStream()))) {
                final Integer offset = searchValue(Dictionary.PDS.uri(), "offset", Integer.class);
                final Integer records = searchValue(Dictionary.PDS.uri(), "records", Integer.class);
                final Integer recordLength = searchValue(Dictionary.PDS.uri(), "record_length", Integer.class);

                final List<T> data = new ArrayList<>();
                final CharBuffer buffer = CharBuffer.allocate(recordLength);
                final List<Pds4FieldCharacter> fields = searchChildren(Pds4RecordCharacter.class).get(0).getRecordDefinition();

                // Skip the offset
                reader.skip(offset);

                // Parse the records one by one
                for (int i = 0; i < records; i++) {
                    // Read the record
                    buffer.clear();
                    readRecord(reader, buffer.array(), i, records);

                    // Create the data object for this row
                    T instance = type.newInstance();

                    // Parse the record fields
                    for (Pds4FieldCharacter field : fields) {
                        final String key = field.searchValue(Dictionary.PDS.uri(), "name", String.class);
                        final Object typedValue = readFieldValue(buffer, field);
                        if (!mapping.containsKey(key)) {
                            throw new IOException("Mapping not found: " + key);
                        } else {
                            if (typedValue != null) {
                                final Method setterMethod = getMethod(type, mapping.get(key), typedValue);
                                setValue(setterMethod, instance, typedValue);
                            }
                        }
                    }

                    data.add(instance);
                }

                return data;
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
    }

    /* Internal methods */

    private void readRecord(BufferedReader reader, char[] record, int index, int records) throws IOException {
        // A read may return fewer characters than asked for, so it is repeated until the record is full
        for (int read = 0, count; read < record.length; read += count) {
            count = reader.read(record, read, record.length - read);
            if (count == -1) {
                throw new IOException("End of data reached while reading record " + index + " but " + records + " declared");
            }
        }
    }

    private Object readFieldValue(CharBuffer buffer, Pds4FieldCharacter field) {

        // Read the value from the buffer
        final int begin = field.searchValue(Dictionary.PDS.uri(), "field_location", Integer.class) - 1;
        final int length = field.searchValue(Dictionary.PDS.uri(), "field_length", Integer.class);
        final String value = buffer.subSequence(begin, begin + length).toString();

        return parseValue(field.searchValue(Dictionary.PDS.uri(), "data_type", String.class), value);
    }

    private Method getMethod(Class<?> type, String methodName, Object typedValue) throws NoSuchMethodException {
        try {
            return type.getMethod(methodName, typedValue.getClass());
        } catch (NoSuchMethodException e) {
            // Looking for a method with the same name that receives 1 argument
            for (Method candidate : type.getMethods()) {
                if (candidate.getName().equals(methodName) && candidate.getParameters().length == 1) {
                    return candidate;
                }
            }

            // If the method cannot be found, throw the NoSuchMethodException
            throw e;
        }
    }

    private void setValue(Method setterMethod, Object instance, Object typedValue) throws ReflectiveOperationException {
        // A primitive parameter is compared as its wrapper, the class of the parsed values
        final Class<?> setterTypeClass = ClassUtils.primitiveToWrapper(setterMethod.getParameters()[0].getType());
        final Class<?> typedValueClass = typedValue.getClass();

        if (typedValueClass.equals(setterTypeClass)) {
            // Normal situation
            setterMethod.invoke(instance, typedValue);
        } else if (typedValueClass.equals(Long.class) && setterTypeClass.equals(Integer.class)) {
            // Getting a Long from a source that should have an Integer
            final Long value = (Long) typedValue;
            if (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) {
                throw new ClassCastException(value + " outside Integer range");
            } else {
                setterMethod.invoke(instance, value.intValue());
            }
        } else {
            throw new IllegalArgumentException(setterMethod.getName() + " expects an argument of type " +
                    setterTypeClass.getName() + " but received an argument of type " + typedValue.getClass().getName());
        }
    }
}
