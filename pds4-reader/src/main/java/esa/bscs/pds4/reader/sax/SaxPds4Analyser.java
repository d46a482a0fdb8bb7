package esa.bscs.pds4.reader.sax;

import esa.bscs.pds4.reader.Pds4Analyser;
import esa.bscs.pds4.reader.exception.Pds4Exception;
import esa.bscs.pds4.reader.model.Pds4Label;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class SaxPds4Analyser implements Pds4Analyser {

	/**
	 * Parses the label data into a PDS4 representation instance using SAX.
	 *
	 * @param pds4LabelLocation the location of the PDS4 file to parse data from
	 * @return The parsed label. If reading or parsing fail, a Pds4Exception is thrown.
	 */
    @Override
    public Pds4Label analyse(URL pds4LabelLocation) {
		// Null, query-bearing, fragment-bearing or unreachable URLs fail here with
		// IllegalArgumentException, not Pds4Exception.
		this.checkUrl(pds4LabelLocation);

		try (InputStream inputStream = pds4LabelLocation.openStream()) {
              SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
              // The handler relies on uri and localName and reads schemaLocation by namespace, all
              // of which need namespace awareness.
              saxParserFactory.setNamespaceAware(true);
            // Labels are parsed without resolving external entities or loading external DTDs.
            saxParserFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
              SAXParser saxParser = saxParserFactory.newSAXParser();
              // A fresh handler is used on each call because a handler keeps the label it created.
              Pds4Handler saxHandler = new Pds4Handler(pds4LabelLocation);
              saxParser.parse(inputStream, saxHandler);
              return saxHandler.getPds4Label();
        } catch (IOException | ParserConfigurationException | SAXException e) {
            throw new Pds4Exception(pds4LabelLocation, e);
        }
    }

	/**
	 * Validates the location of the desired file
	 *
	 * @param pds4LabelLocation File's location
	 */
	private void checkUrl(URL pds4LabelLocation) {
		if (pds4LabelLocation == null) throw new IllegalArgumentException();

		if (pds4LabelLocation.getQuery() != null || pds4LabelLocation.getRef() != null) throw new IllegalArgumentException();

		try {
			// This connection is only a reachability check, closed at once; the stream is
			// opened again for parsing.
			pds4LabelLocation.openConnection().getInputStream().close();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

}
