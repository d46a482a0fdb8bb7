/*
 * Classifier of the bundles that have none of their own: the bundle's label goes in the <bundle id> directory, a
 * collection and its products in <bundle id>/<collection id>.
 */
import esa.bscs.pds4.packager.resolver.ProductResolver
import esa.bscs.pds4.reader.model.Pds4Label

class DefaultClassifier extends BaseClassifier {

    DefaultClassifier(ProductResolver resolver) {
        super(resolver)
    }

    @Override
    String resolvePath(Pds4Label label) {
        String type = productType(label)
        List<String> parts = identifierParts(label)
        // A bundle's identifier ends in the bundle id, a collection's in the collection id, a product's in its own id.
        int expected = type == 'Product_Bundle' ? 1 : type == 'Product_Collection' ? 2 : 3
        if (parts.size() != expected) {
            throw new IllegalArgumentException("${type} ${logicalIdentifier(label)} has ${parts.size()} identifiers " +
                    "after urn:<agency>:<authority> where ${expected} are expected")
        }
        parts.take(2).join('/')
    }
}
