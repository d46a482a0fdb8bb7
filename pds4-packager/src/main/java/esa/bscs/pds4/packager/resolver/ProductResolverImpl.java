/*
 * Keys each label by the logical_identifier value found under the PDS namespace, and findProduct
 * looks labels up in that map. An unknown identifier returns null.
 */
package esa.bscs.pds4.packager.resolver;

import esa.bscs.pds4.reader.model.Dictionary;
import esa.bscs.pds4.reader.model.Pds4Label;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Indexes the given labels by their PDS logical identifier.
 */
public class ProductResolverImpl implements ProductResolver {
    private final Map<String, Pds4Label> pds4Labels;

    /**
     * Two labels with the same logical identifier make toMap throw IllegalStateException, so
     * construction fails.
     */
    public ProductResolverImpl(List<Pds4Label> pds4Labels) {
        this.pds4Labels =
                pds4Labels.stream().collect(Collectors.toMap(label -> {
                    return label.getRootClass().searchValue(Dictionary.PDS.uri(),
                            "logical_identifier", String.class);
                }, Function.identity()));
    }

    @Override
    public Pds4Label findProduct(String logicalIdentifier) {
        return pds4Labels.get(logicalIdentifier);
    }
}
