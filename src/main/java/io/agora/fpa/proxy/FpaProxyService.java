/*
 * Process-wide facade that hands its calls to a single FpaProxyServiceImpl created with the
 * singleton. Callers obtain it with getInstance, then register a listener, start with a config,
 * set chains or parameters, query ports or diagnosis info, and stop. The static SDK info methods
 * go straight to FpaProxyServiceImpl without needing the instance.
 */
package io.agora.fpa.proxy;

import androidx.annotation.NonNull;

public final class FpaProxyService {

    public static final String LOCAL_HOST = "127.0.0.1";

    private final FpaProxyServiceImpl impl = new FpaProxyServiceImpl();

    private FpaProxyService() {}

    /**
     * The holder's static field is created once, when the holder class is first initialized, so
     * every call returns the same object.
     */
    public static synchronized FpaProxyService getInstance() {
        return sInstanceHolder.sInstance;
    }

    public static final class sInstanceHolder {

        public static final FpaProxyService sInstance = new FpaProxyService();

        private sInstanceHolder() {
        }
    }

    public void setListener(IFpaServiceListener listener) {
        impl.setListener(listener);
    }

    public void stop() {
        impl.stop();
    }

    public int start(@NonNull FpaProxyServiceConfig config) throws Exception {
        try {
            return impl.start(config);
        } catch (Exception e) {
            throw e;
        }
    }

    public int setOrUpdateHttpProxyChainConfig(@NonNull FpaHttpProxyChainConfig jsonConfigArray) {
        return impl.setOrUpdateHttpProxyChainConfig(jsonConfigArray);
    }

    public int setParameters(String jsonSettings) {
        return impl.setParameters(jsonSettings);
    }

    public int getHttpProxyPort() {
        return impl.getHttpProxyPort();
    }

    /**
     * A null chainInfo returns -1 without reaching native code. Otherwise its four fields are
     * unpacked into the native call.
     */
    public int getTransparentProxyPort(FpaChainInfo chainInfo) {
        if (chainInfo == null) {
            return -1;
        }
        return impl.getTransparentProxyPort(chainInfo.chainId, chainInfo.address, chainInfo.port, chainInfo.enableFallback);
    }

    public FpaProxyServiceDiagnosisInfo getDiagnosisInfo() {
        return impl.getDiagnosisInfo();
    }

    /**
     * Calling this triggers FpaProxyServiceImpl's static initializer, so the native libraries are
     * loaded even if getInstance was never called.
     */
    public static String getSdkBuildInfo() {
        return FpaProxyServiceImpl.getSdkBuildInfo();
    }

    public static String getSdkVersion() {
        return FpaProxyServiceImpl.getSdkVersion();
    }
}
