package esa.bscs.pds4.reader.sax;

import esa.bscs.pds4.reader.model.Dictionary;
import esa.bscs.pds4.reader.model.Pds4Attribute;
import esa.bscs.pds4.reader.model.Pds4Class;
import esa.bscs.pds4.reader.model.Pds4Entry;
import esa.bscs.pds4.reader.model.Pds4Label;
import esa.bscs.pds4.reader.model.extension.Pds4DocumentFile;
import esa.bscs.pds4.reader.model.extension.Pds4FieldBinary;
import esa.bscs.pds4.reader.model.extension.Pds4FieldCharacter;
import esa.bscs.pds4.reader.model.extension.Pds4FieldDelimited;
import esa.bscs.pds4.reader.model.extension.Pds4File;
import esa.bscs.pds4.reader.model.extension.Pds4RecordBinary;
import esa.bscs.pds4.reader.model.extension.Pds4RecordCharacter;
import esa.bscs.pds4.reader.model.extension.Pds4RecordDelimited;
import esa.bscs.pds4.reader.model.extension.Pds4TableCharacter;
import esa.bscs.pds4.reader.model.extension.Pds4TableDelimited;

import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a tree of Pds4Entry from SAX events and attaches the root class to a Pds4Label. The label
 * is created once in the constructor, so parsing twice with one handler adds to the same label.
 */
public class Pds4Handler extends DefaultHandler {

	private final URL labelLocation;

	private Deque<Pds4Entry> entryStack;
	private Pds4Label pds4Label;

	/**
	 * Constructor for the Handler
	 *
	 * @param labelLocation location of PDS4 label to parse
	 */
	public Pds4Handler(final URL labelLocation) {
		if (labelLocation == null) throw new IllegalArgumentException();
		this.labelLocation = labelLocation;

		pds4Label = new Pds4Label();
	}

	/**
	 * Parses schematron declaration, expecting a processing instruction with pseudo-attribute schematypens set to "http://purl.oclc.org/dsdl/schematron" (for Schematron). If found, the
	 * resolved pseudo-attribute href is added to the list of declared Schematron files
	 *
	 * @param target processing instruction
	 * @param data   pseudo attribute listing
	 */
	@Override
	public void processingInstruction(final String target, final String data) throws SAXException {
		if ("xml-model".equals(target)) {
			Map<String, List<String>> pseudoAttrMap = this.processXmlModelInstruction(target, data);

			// Only xml-model instructions that list the Schematron namespace add their href
			// values. Every xml-model instruction still needs an href, or parsing fails.
			if (pseudoAttrMap.containsKey("schematypens") && pseudoAttrMap.get("schematypens").contains("http://purl.oclc.org/dsdl/schematron")) {
				pds4Label.getSchematrons().addAll(pseudoAttrMap.get("href"));
			}
		}
	}

	/**
	 * Initializes the temporary stack where elements will be stored before being attached. Stack instantiation is put at the start of the document parsing instead of inside the constructor to
	 * ensure it's created at the appropriate time and not accessed before it's even instantiated
	 */
	@Override
	public void startDocument() throws SAXException {
		entryStack = new ArrayDeque<>();
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
		Pds4Entry entry;
		// The first letter of the tag decides the kind: uppercase gives a class, lowercase gives
		// an attribute. Any other first character, such as '_', throws.
		if (Character.isUpperCase(localName.charAt(0))) {
			// Pds4Class is stored as an entry with no further processing
			entry = this.getInstanceForTag(uri, localName);
		} else if (Character.isLowerCase(localName.charAt(0))) {
			// Pds4Attribute is instantiated
			entry = new Pds4Attribute();
		} else {
			// Something's wrong...
			throw new IllegalArgumentException();
		}

		entry.setUri(uri);
		entry.setName(localName);
		// Attributes of the root tag declare the schemas; attributes of other tags are stored as modifiers
		if (attributes.getLength() > 0 && entryStack.isEmpty()) {
			pds4Label.getSchemas().addAll(resolveSchemas(attributes.getValue("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation")));
		} else if (attributes.getLength() > 0 && !entryStack.isEmpty()) {
			Pds4Attribute attribute = (Pds4Attribute) entry;
			for (int i = 0; i < attributes.getLength(); i++) {
				attribute.getModifiers().put(attributes.getLocalName(i), attributes.getValue(i));
			}
		}

		entryStack.push(entry);
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException {
		// Whatever remains on top of the stack encloses this element and must be a Pds4Class. An
		// empty stack means the root has closed.
		Pds4Entry entry = entryStack.pop();

		if (!entryStack.isEmpty()) {
			Pds4Class parent = (Pds4Class) entryStack.peek();
			parent.getChildren().add(entry);
			entry.setParent(parent);
		} else {
			pds4Label.setLabelLocation(labelLocation);
			pds4Label.setRootClass((Pds4Class) entry);
			entry.setParent(pds4Label);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The parser may deliver one element's text in several chunks, so chunks are appended.
		// Text directly inside classes, such as indentation, is dropped.
		String value = new String(ch).substring(start, start + length);
		if (entryStack.peek().getClass().equals(Pds4Attribute.class)) {
			Pds4Attribute attribute = ((Pds4Attribute) entryStack.peek());
			attribute.setValue((attribute.getValue() == null) ? value : attribute.getValue() + value);
		}
	}

	/**
	 * Retrieves the PDS4 label instance previously created
	 *
	 * @return parsed data
	 */
	public Pds4Label getPds4Label() {
		return pds4Label;
	}

	/**
	 * Looks for a PDS4 class instance for the tag
	 *
	 * @param uri       Namespace
	 * @param localName Tag name
	 * @return Specific Pds4Class instance, or a plain Pds4Class if the tag is not a known one
	 */
	private Pds4Class getInstanceForTag(final String uri, final String localName) {
		// Only tags in the PDS namespace get specialised subclasses. The same local name in
		// another namespace gives a plain Pds4Class.
		if ("Document_File".equals(localName) && Dictionary.PDS.uri().equals(uri)) {
			return new Pds4DocumentFile();
		} else if ("Field_Binary".equals(localName) && Dictionary.PDS.uri().equals(uri)) {
			return new Pds4FieldBinary();
		} else if ("Field_Character".equals(localName) && Dictionary.PDS.uri().equals(uri)) {
			return new Pds4FieldCharacter();
		} else if ("Field_Delimited".equals(localName) && Dictionary.PDS.uri().equals(uri)) {
			return new Pds4FieldDelimited();
		} else if ("File".equals(localName) && Dictionary.PDS.uri().equals(uri)) {
			return new Pds4File();
		} else if ("Record_Binary".equals(localName) && Dictionary.PDS.uri().equals(uri)) {
			return new Pds4RecordBinary();
		} else if ("Record_Character".equals(localName) && Dictionary.PDS.uri().equals(uri)) {
			return new Pds4RecordCharacter();
		} else if ("Record_Delimited".equals(localName) && Dictionary.PDS.uri().equals(uri)) {
			return new Pds4RecordDelimited();
		} else if ("Table_Character".equals(localName) && Dictionary.PDS.uri().equals(uri)) {
			return new Pds4TableCharacter();
		} else if ("Table_Delimited".equals(localName) && Dictionary.PDS.uri().equals(uri)) {
			return new Pds4TableDelimited();
		} else
		// TODO add more cases as needed
		{
			return new Pds4Class();
		}
	}

	/**
	 * Reads the xml-model processing instruction, storing all pseudo-attributes found with the mandatory href pseudo-attribute. The target is required for error descriptive messages
	 *
	 * @param target processing instruction
	 * @param data   pseudo attribute listing
	 */
	private Map<String, List<String>> processXmlModelInstruction(final String target, final String data) throws SAXException {
		Map<String, List<String>> pseudoAttributeMap = new HashMap<>();

		// Every non-blank token must contain '=', or substring throws. Repeated names keep all
		// their values in order, e.g. href="a.sch" href='b.sch' gives href -> [a.sch, b.sch].
		for (String entry : data.split(" ")) {
			if (entry.trim().length() > 0) {
				String pseudoAttribute = entry.substring(0, entry.indexOf('='));
				if (!pseudoAttributeMap.containsKey(pseudoAttribute)) {
					pseudoAttributeMap.put(pseudoAttribute, new ArrayList<>());
				}
				pseudoAttributeMap.get(pseudoAttribute).add(this.unquote(entry.substring(entry.indexOf('=') + 1).trim()));
			}
		}

		if (!pseudoAttributeMap.containsKey("href"))
			throw new SAXException("Invalid " + target + " processing instruction. Pseudo-attribute href is mandatory.");

		return pseudoAttributeMap;
	}

	/**
	 * Checks the start of a string for one of the chars ' or ", removing both start and end if found
	 *
	 * @param s String to unquote
	 * @return The unquoted string or null if null is provided
	 */
	private String unquote(String s) {
		// Quotes are stripped only when both ends carry the same quote character, so 'abc" is
		// returned unchanged.
		return (s == null) ? null : ((s.startsWith("\"") && s.endsWith("\"")) || (s.startsWith("'") && s.endsWith("'"))) ? s.substring(1, s.length() - 1) : s;
	}

	/**
	 * Extracts the XSD locations declared in a schemaLocation attribute
	 *
	 * @param schemaLocationAttribute Value of the schemaLocation attribute.
	 * @return The list of declared .xsd locations, empty if none.
	 */
	private List<String> resolveSchemas(String schemaLocationAttribute) {
		List<String> schemas = new ArrayList<>();
		if (schemaLocationAttribute == null || schemaLocationAttribute.trim().length() == 0) {
			return schemas;
		}

		// schemaLocation alternates namespace and location. Keeping tokens that end in ".xsd"
		// keeps the locations, e.g. "ns1 a.xsd ns2 b.xsd" gives [a.xsd, b.xsd].
		for (String location : schemaLocationAttribute.split(" ")) {
			if (location.endsWith(".xsd")) {
				schemas.add(location);
			}
		}

		return schemas;
	}

}
