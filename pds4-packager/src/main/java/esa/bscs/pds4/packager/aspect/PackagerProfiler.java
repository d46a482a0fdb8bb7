/*
 * Times each call to AipBuilder.buildArchiveInformationProduct and then logs how long it took, how
 * many records the transfer and checksum manifests hold, and the full name and text of each
 * manifest. The advice wraps the call and hands the same result back to the caller unchanged. If
 * the call throws, the exception passes straight through and nothing is logged.
 */
package esa.bscs.pds4.packager.aspect;

import esa.bscs.pds4.packager.aip.PackageInfo;

import org.apache.commons.lang3.time.StopWatch;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Profiler to track execution plan.
 * 
 */
@Aspect
public class PackagerProfiler {

    // Slf4j logger for this class
    private final static Logger LOGGER = LoggerFactory.getLogger(PackagerProfiler.class);

    /**
     * The pointcut matches public buildArchiveInformationProduct methods of AipBuilder, whatever
     * their arguments or return type.
     */
    @Around(value = ("execution(public * esa.bscs.pds4.packager.aip.AipBuilder.buildArchiveInformationProduct(..))"))
    public Object trackBuildArchiveInformationProductExecution(ProceedingJoinPoint proceedingJoinPoint)
            throws Throwable {
        StopWatch clock = StopWatch.createStarted();
        Object returnValue = proceedingJoinPoint.proceed();
        clock.stop();
        // The cast assumes the advised method returns a PackageInfo. Any other type fails here
        // before anything is logged.
        PackageInfo packageInfo = (PackageInfo) returnValue;
        LOGGER.info("Archive Information Product (checksum manifest + transfer manifest + PDS4 label) build took {}",
                clock);
        LOGGER.info("Transfer manifest references {} products and checksum manifest references {} files",
                packageInfo.getTransferInfo().getRecords(), packageInfo.getChecksumInfo().getRecords());
        LOGGER.info("{}: \r\n{}", packageInfo.getTransferInfo().getFilename(), packageInfo.getTransferInfo().getContent());
        LOGGER.info("{}: \r\n{}", packageInfo.getChecksumInfo().getFilename(), packageInfo.getChecksumInfo().getContent());
        return returnValue;
    }
}
