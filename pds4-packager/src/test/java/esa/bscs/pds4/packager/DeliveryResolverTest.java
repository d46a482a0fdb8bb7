/*
 * Builds a Spring context that holds both delivery resolvers and a time source frozen at one
 * instant, then checks the base names each resolver makes from a bundle identifier. Because the
 * instant is fixed, the timestamp at the end of each name is known and whole names can be compared
 * exactly.
 */
package esa.bscs.pds4.packager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import esa.bscs.pds4.packager.resolver.BscsDeliveryResolver;
import esa.bscs.pds4.packager.resolver.PsaDeliveryResolver;
import esa.bscs.pds4.packager.resolver.TimeResolver;

import java.time.Instant;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The names of delivery packages, at a fixed time.
 */
class DeliveryResolverTest {

    private static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void startContext() {
        context = new AnnotationConfigApplicationContext();
        // The inner lambda is the TimeResolver itself and always returns the same instant; its
        // milliseconds do not appear in the expected names, which stop at seconds.
        context.registerBean(TimeResolver.class, () -> () -> Instant.parse("2026-01-02T03:04:05.678Z"));
        context.registerBean(BscsDeliveryResolver.class);
        context.registerBean(PsaDeliveryResolver.class);
        // Beans registered this way exist only after refresh, so calling getBean before it would
        // fail.
        context.refresh();
    }

    @AfterAll
    static void closeContext() {
        context.close();
    }

    @Test
    void namesBscsPackagesAfterTheSourceOfTheBundle() {
        BscsDeliveryResolver resolver = context.getBean(BscsDeliveryResolver.class);

        assertEquals("cambc-pds4-PI-01-bc_mtm_mcam-20260102T030405", resolver.getBaseName("bc_mtm_mcam"));
        assertEquals("mrebc-pds4-PI-01-bc_mpo_more-20260102T030405", resolver.getBaseName("bc_mpo_more"));
        assertEquals("srnbc-pds4-PI-01-bc_mpo_serena-20260102T030405", resolver.getBaseName("bc_mpo_serena"));
        // A bundle identifier with no part after its first gets the aux prefix.
        assertEquals("auxbc-pds4-PI-01-bc-20260102T030405", resolver.getBaseName("bc"));
        assertEquals("phebc-pds4-PI-01-bc_mpo_phebus-20260102T030405", resolver.getBaseName("bc_mpo_phebus"));
    }

    @Test
    void namesPsaPackagesAfterTheBundle() {
        assertEquals("bcpsa-pds4-PI-01-bc_mpo_mag-20260102T030405",
                context.getBean(PsaDeliveryResolver.class).getBaseName("bc_mpo_mag"));
    }
}
