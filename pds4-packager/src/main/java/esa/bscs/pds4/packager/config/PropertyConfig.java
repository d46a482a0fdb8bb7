/*
 * Adds packager.properties to the Spring environment, where BaseConfig reads its properties, and
 * provides the messages for both modules.
 */
package esa.bscs.pds4.packager.config;

import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Loads properties and message bundles.
 */
@Configuration
@PropertySource("classpath:packager.properties")
public class PropertyConfig {
    @Bean
    public MessageSource messageSource() {
        final ResourceBundleMessageSource source = new ResourceBundleMessageSource();

        // Bundles are searched in this order, so the first one that holds a code supplies its
        // text.
        source.setBasenames("messagesPackager", "messagesValidate");
        return source;
    }
}
