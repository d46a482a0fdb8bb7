/*
 * Shared base of the product classifiers, parsed before the classifier of a bundle. A classifier gives the directory
 * of each product inside the delivery package.
 */
import esa.bscs.pds4.packager.groovy.ProductClassifier
import esa.bscs.pds4.packager.resolver.ProductResolver
import esa.bscs.pds4.reader.model.Dictionary
import esa.bscs.pds4.reader.model.Pds4Label

abstract class BaseClassifier implements ProductClassifier {

    /**
     * Finds the other labels of the delivery by their logical identifier.
     */
    protected final ProductResolver resolver

    BaseClassifier(ProductResolver resolver) {
        this.resolver = resolver
    }

    protected static String logicalIdentifier(Pds4Label label) {
        label.rootClass.searchValue(Dictionary.PDS.uri(), 'logical_identifier', String)
    }

    /**
     * The parts of the logical identifier after urn:<agency>:<authority>: the bundle id, then the collection id and
     * the product id where there are.
     */
    protected static List<String> identifierParts(Pds4Label label) {
        logicalIdentifier(label).split(':').drop(3) as List<String>
    }

    /**
     * The kind of product: the root element of the label, such as Product_Collection.
     */
    protected static String productType(Pds4Label label) {
        label.rootClass.name
    }
}
