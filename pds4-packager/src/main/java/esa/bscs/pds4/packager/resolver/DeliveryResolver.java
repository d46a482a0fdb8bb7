package esa.bscs.pds4.packager.resolver;

/**
 * For resolving the package name based on product bundle identifier.
 */
public interface DeliveryResolver {
    /**
     * The BSCS and PSA implementations throw IllegalArgumentException for a null bundleId.
     */
    String getBaseName(String bundleId);
}
