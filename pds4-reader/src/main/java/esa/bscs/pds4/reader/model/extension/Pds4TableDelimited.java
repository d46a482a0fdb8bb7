/*
 * Reads the rows of a delimited table into objects of a class the caller gives. It opens the data
 * file named by the File entry found through the table's parent, skips the declared offset and
 * reads the declared number of lines. Each line is split with the regular expression that
 * resolveSeparator builds from field_delimiter. Each piece is then parsed using its field's
 * data_type and set through the setter that the mapping names for that field.
 */
package esa.bscs.pds4.reader.model.extension;

import esa.bscs.pds4.reader.model.Dictionary;
import esa.bscs.pds4.reader.model.Pds4Class;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.reflect.MethodUtils;

public class Pds4TableDelimited extends Pds4Table {

	public <T> List<T> readData(final Class<T> clazz, final Map<String, String> fieldToAttributeMapping) throws IOException {
		if (clazz == null || fieldToAttributeMapping == null) throw new IllegalArgumentException();

		Pds4Class parent = (Pds4Class) this.getParent();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(parent.searchEntry(Pds4File.class).resolveLocation().openStream()))) {
			List<T> data = new ArrayList<>();

			Integer offset = this.searchValue(Dictionary.PDS.uri(), "offset", Integer.class);
			Integer records = this.searchValue(Dictionary.PDS.uri(), "records", Integer.class);
			String fieldDelimiter = this.searchValue(Dictionary.PDS.uri(), "field_delimiter", String.class);
			// Only the first Record_Delimited child is used, and get(0) fails if the table has
			// none.
			List<Pds4FieldDelimited> recordDefinition = this.searchChildren(Pds4RecordDelimited.class).get(0).getRecordDefinition();

			String separator = this.resolveSeparator(fieldDelimiter);

			// Because the reader works on decoded text, skip counts characters rather than bytes.
			reader.skip(offset);
			for (int i = 0; i < records; i++) {
				String line = reader.readLine();
				// The class needs a no-argument constructor, since reflection failures are
				// rethrown as IOException below.
				T instance = clazz.newInstance();

				if (line == null)
					throw new IOException("Null value returned while reading record " + i + " but " + records + " declared");

				// The limit -1 keeps trailing empty strings, so "a,b," gives 3 components, the last
				// one empty.
				List<String> components = Arrays.asList(line.split(separator, -1));
				// For example, three declared fields and the line "a,b" give two components, so
				// the record is rejected.
				if (components.size() != recordDefinition.size())
					throw new IOException("Declared fields " + recordDefinition.size() + " but record components " + components.size());

				for (int j = 0; j < recordDefinition.size(); j++) {
					String name = recordDefinition.get(j).searchValue(Dictionary.PDS.uri(), "name", String.class);
					String dataType = recordDefinition.get(j).searchValue(Dictionary.PDS.uri(), "data_type", String.class);

					Object value = this.parseValue(dataType, components.get(j));

					// The mapping is checked before the null test, so an unmapped field fails even
					// when its value is empty.
					if (!fieldToAttributeMapping.containsKey(name)) throw new IOException("Mapping not found: " + name);

					// A null value leaves the field unset. The setter is the one whose parameter
					// takes the value, as its class or as the matching primitive.
					if (value != null)
						MethodUtils.invokeMethod(instance, fieldToAttributeMapping.get(name), value);
				}
				data.add(instance);
			}

			return data;
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}

	// Returns a regular expression usable with String.split for the declared delimiter
	private String resolveSeparator(final String fieldDelimiter) {
		// Only the capitalised and lower-case spellings are accepted, so "COMMA" reaches the
		// exception.
		if ("Comma".equals(fieldDelimiter) || "comma".equals(fieldDelimiter)) {
			return String.valueOf(',');
		} else if ("Horizontal Tab".equals(fieldDelimiter) || "horizontal tab".equals(fieldDelimiter)) {
			return String.valueOf('\t');
		} else if ("Semicolon".equals(fieldDelimiter) || "semicolon".equals(fieldDelimiter)) {
			return String.valueOf(';');
		} else if ("Vertical Bar".equals(fieldDelimiter) || "vertical bar".equals(fieldDelimiter)) {
			// The bar is escaped because a bare | is regex alternation and would not split on the
			// bar.
			return "\\|";
		} else {
			throw new IllegalArgumentException("pds:field_delimiter " + fieldDelimiter);
		}
	}

}
