package esa.bscs.pds4.validate.config;

import esa.bscs.pds4.validate.aspect.ValidateProfiler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.EnableLoadTimeWeaving;
import org.springframework.context.annotation.LoadTimeWeavingConfigurer;
import org.springframework.instrument.classloading.InstrumentationLoadTimeWeaver;
import org.springframework.instrument.classloading.LoadTimeWeaver;

/**
 * Configures load-time weaving and profiling.
 *
 */
@Configuration
@EnableAspectJAutoProxy(proxyTargetClass = true)
@EnableLoadTimeWeaving(aspectjWeaving = EnableLoadTimeWeaving.AspectJWeaving.AUTODETECT)
public class ProfilerConfig implements LoadTimeWeavingConfigurer {
    /**
     * Spring uses this weaver for load-time weaving, as its loadTimeWeaver bean. The instrumentation
     * weaver starts in any JVM; it weaves only if the Spring instrument agent was given to the JVM.
     */
    @Override
    public LoadTimeWeaver getLoadTimeWeaver() {
        return loadTimeWeaver();
    }

    public InstrumentationLoadTimeWeaver loadTimeWeaver() {
        return new InstrumentationLoadTimeWeaver();
    }

    /**
     * Registered as a bean so auto-proxying applies it; proxyTargetClass makes proxies subclass
     * the target, so advised beans need no interface.
     */
    @Bean
    public ValidateProfiler validateProfiler() {
        return new ValidateProfiler();
    }
}
