package esa.bscs.pds4.validate.resolver;

import java.util.Map;

public class DictionaryStackResolver {
    private Map<String, DictionaryStackDefinition> configuration;

    public DictionaryStackResolver(Map<String, DictionaryStackDefinition> configuration){
        this.configuration = configuration;
    }

    /**
     * Returns the stack for the exact bundle id, or the "default" entry for any bundle id without
     * its own entry.
     */
    public DictionaryStackDefinition resolveApplicableStack(String bundleId){
        if(configuration.containsKey(bundleId)) {
            return configuration.get(bundleId);
        } else {
            return configuration.get("default");
        }
    }
}
