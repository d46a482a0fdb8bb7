/*
 * Loads validate.properties from the classpath into the Spring environment and registers a message
 * source that reads the messagesValidate resource bundles for validate's text.
 */
package esa.bscs.pds4.validate.config;

import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Configures the properties which are used by validate.
 *
 */
@Configuration
@PropertySource("classpath:validate.properties")
public class PropertyConfig {
    @Bean
    public MessageSource messageSource() {
        ResourceBundleMessageSource ms = new ResourceBundleMessageSource();
        // The basename is looked up as classpath resource bundles, so locale-suffixed variants of
        // messagesValidate are found next to the base bundle.
        ms.setBasenames("messagesValidate");
        return ms;
    }
}
