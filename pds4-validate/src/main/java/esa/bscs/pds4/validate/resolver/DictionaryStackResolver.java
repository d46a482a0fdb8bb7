package esa.bscs.pds4.validate.resolver;

import java.util.Map;

public class DictionaryStackResolver {
    private Map<String, DictionaryStackDefinition> configuration;

    public DictionaryStackResolver(Map<String, DictionaryStackDefinition> configuration){
        this.configuration = configuration;
    }

    /**
     * Returns the stack for the exact identity, or the "default" entry for any identity without
     * its own entry.
     */
    public DictionaryStackDefinition resolveApplicableStack(String specimenIdentity){
        if(configuration.containsKey(specimenIdentity)) {
            return configuration.get(specimenIdentity);
        } else {
            return configuration.get("default");
        }
    }
}
