package esa.bscs.pds4.packager.config;

import esa.bscs.pds4.packager.aspect.PackagerProfiler;
import esa.bscs.pds4.validate.aspect.ValidateProfiler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.EnableLoadTimeWeaving;
import org.springframework.context.annotation.LoadTimeWeavingConfigurer;
import org.springframework.instrument.classloading.InstrumentationLoadTimeWeaver;
import org.springframework.instrument.classloading.LoadTimeWeaver;

/**
 * Sets up Spring AOP and Spring Load Time Weaving for profiling purposes.
 */
@Configuration
@EnableAspectJAutoProxy(proxyTargetClass = true)
@EnableLoadTimeWeaving(aspectjWeaving = EnableLoadTimeWeaving.AspectJWeaving.AUTODETECT)
public class ProfilerConfig implements LoadTimeWeavingConfigurer {
    /**
     * Spring uses this weaver for load-time weaving, as its loadTimeWeaver bean. proxyTargetClass
     * makes proxies subclass the bean class, so beans without interfaces can be advised.
     */
    @Override
    public LoadTimeWeaver getLoadTimeWeaver() {
        return loadTimeWeaver();
    }

    /**
     * The instrumentation weaver starts in any JVM; it only weaves if the Spring instrument agent
     * was given to the JVM at startup.
     */
    public InstrumentationLoadTimeWeaver loadTimeWeaver() {
        return new InstrumentationLoadTimeWeaver();
    }

    @Bean
    public PackagerProfiler packagerProfiler() {
        return new PackagerProfiler();
    }

    @Bean
    public ValidateProfiler validateProfiler() {
        return new ValidateProfiler();
    }
}
