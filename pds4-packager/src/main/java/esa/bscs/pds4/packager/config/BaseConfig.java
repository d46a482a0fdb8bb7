/*
 * Spring configuration that supplies the packager's beans. The delivery resolver is picked by the
 * naming-style property. Velocity is set up to load templates from the classpath. The product
 * resolver and classifier are prototype beans, built anew for each request from the arguments the
 * caller passes. The classifier bean compiles a Groovy script into a ProductClassifier that is
 * backed by the given ProductResolver.
 */
package esa.bscs.pds4.packager.config;

import esa.bscs.pds4.packager.Packager;
import esa.bscs.pds4.packager.PackagerImpl;
import esa.bscs.pds4.packager.aip.AipBuilder;
import esa.bscs.pds4.packager.aip.AipBuilderImpl;
import esa.bscs.pds4.packager.groovy.ProductClassifier;
import esa.bscs.pds4.packager.resolver.BscsDeliveryResolver;
import esa.bscs.pds4.packager.resolver.CurrentTimeResolverImpl;
import esa.bscs.pds4.packager.resolver.DeliveryResolver;
import esa.bscs.pds4.packager.resolver.ProductResolver;
import esa.bscs.pds4.packager.resolver.ProductResolverImpl;
import esa.bscs.pds4.packager.resolver.PsaDeliveryResolver;
import esa.bscs.pds4.packager.resolver.TimeResolver;
import esa.bscs.pds4.reader.Pds4Analyser;
import esa.bscs.pds4.reader.model.Pds4Label;
import esa.bscs.pds4.reader.sax.SaxPds4Analyser;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyCodeSource;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Properties;

import org.apache.velocity.app.VelocityEngine;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

/**
 * Application base configuration.
 */
@Configuration
public class BaseConfig {
    /**
     * Source of the naming-style and classifier base URL properties read below.
     */
    @Autowired(required = true)
    protected Environment env;

    /**
     * Resolves the classifier script location, so that location may use any prefix the loader
     * understands.
     */
    @Autowired(required = true)
    protected ResourceLoader resourceLoader;

    @Bean
    public AipBuilder builder() {
        return new AipBuilderImpl();
    }

    @Bean
    public Packager packager() {
        return new PackagerImpl();
    }

    @Bean
    public Pds4Analyser analyser() {
        return new SaxPds4Analyser();
    }

    @Bean
    public DeliveryResolver deliveryResolver() {
        // Only "bscs" and "psa" are accepted; any other value, or a missing property (null),
        // throws an IllegalArgumentException without a message, so creating this bean fails.
        final String style = env.getProperty("packager.config.naming.style");
        if ("bscs".equals(style)) {
            return new BscsDeliveryResolver();
        } else if ("psa".equals(style)) {
            return new PsaDeliveryResolver();
        }
        throw new IllegalArgumentException();
    }

    @Bean
    public TimeResolver timeResolver() {
        return new CurrentTimeResolverImpl();
    }

    @Bean
    public VelocityEngine velocityEngine() {
        final Properties properties = new Properties();
        final VelocityEngine ve = new VelocityEngine();

        // Templates are looked up only on the classpath, through a loader registered under the
        // name "class".
        properties.setProperty("resource.loaders", "class");
        properties.setProperty("resource.loader.class.class",
                "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        ve.init(properties);
        return ve;
    }

    /**
     * Each request for this bean with a label list builds a fresh resolver indexing that list, so
     * callers must supply the labels as the bean argument.
     */
    @Bean
    @Scope("prototype")
    public ProductResolver productResolver(List<Pds4Label> pds4Labels) {
        return new ProductResolverImpl(pds4Labels);
    }

    @Bean
    @Scope("prototype")
    public ProductClassifier pathClassifier(String bundleId, ProductResolver resolver)
            throws IOException, ReflectiveOperationException, URISyntaxException {
        // The script location is the base URL followed by the lowercased bundle id and ".groovy",
        // e.g. bundle "BC_MPO_MCAM" gives base + "bc_mpo_mcam.groovy"; a missing base URL property
        // throws IllegalStateException.
        Resource instrumentClassifier =
                resourceLoader.getResource(env.getRequiredProperty("packager.classifier.base.url")
                        + bundleId.toLowerCase() + ".groovy");
        // Falls back to default.groovy when no per-bundle script exists; the fallback itself is
        // not checked for existence.
        if (!instrumentClassifier.exists()) {
            instrumentClassifier =
                    resourceLoader.getResource(env.getRequiredProperty("packager.classifier.base.url")
                            + "default.groovy");
        }
        // The loader is closed when the method returns or throws.
        try (GroovyClassLoader groovyClassLoader = new GroovyClassLoader()) {
            // The shared base classifier is parsed into the loader before the instrument script.
            final URI baseClassifierUri = ClassLoader.getSystemClassLoader()
                    .getResource("classifier/base.groovy").toURI();
            groovyClassLoader.parseClass(new GroovyCodeSource(baseClassifierUri));
            GroovyCodeSource codeSource = new GroovyCodeSource(
                    instrumentClassifier.getURL());
            // The script class must implement ProductClassifier, or asSubclass throws
            // ClassCastException, and must have a public constructor taking a ProductResolver, or
            // NoSuchMethodException is thrown.
            return (ProductClassifier) groovyClassLoader.parseClass(codeSource)
                    .asSubclass(ProductClassifier.class).getConstructor(ProductResolver.class)
                    .newInstance(resolver);
        }
    }
}
