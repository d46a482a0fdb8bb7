package esa.bscs.pds4.packager.config;

import esa.bscs.pds4.validate.Pds4Validator;
import esa.bscs.pds4.validate.Pds4ValidatorImpl;

import java.util.ArrayList;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Dummy validation configuration providing a validator with an empty list.
 */
@Configuration
public class DummyValidationConfig {
    /**
     * Validator built with an empty list, for contexts that import this configuration.
     */
    @Bean
    public Pds4Validator validator() {
        return new Pds4ValidatorImpl(new ArrayList<>());
    }
}
