/*
 * Immutable pair of install and instance identifiers, created through the @CalledByNative
 * constructor and returned by FpaProxyServiceImpl.getDiagnosisInfo.
 */
package io.agora.fpa.proxy;

import io.agora.fpa.proxy.annotations.AccessedByNative;
import io.agora.fpa.proxy.annotations.CalledByNative;

public final class FpaProxyServiceDiagnosisInfo {

    @AccessedByNative
    public final String installId;

    @AccessedByNative
    public final String instanceId;

    @CalledByNative
    private FpaProxyServiceDiagnosisInfo(String installId, String instanceId) {
        this.installId = installId;
        this.instanceId = instanceId;
    }
}
