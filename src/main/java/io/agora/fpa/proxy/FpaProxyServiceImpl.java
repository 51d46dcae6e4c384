/*
 * Bridges the Java API to the agora_fpa_service and agora_fpa_sdk native libraries. The static
 * initializer loads them once, the constructor runs nativeSetup, and each public instance method
 * holds the instance lock while it calls its native counterpart. start passes native code a
 * WeakReference to this object; the static handle* methods take such a reference, resolve it and
 * forward events to the current listener. stop clears both the listener and mNativePtr, after
 * which setParameters returns -1.
 */
package io.agora.fpa.proxy;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.agora.fpa.proxy.annotations.AccessedByNative;
import io.agora.fpa.proxy.annotations.CalledByNative;

import java.lang.ref.WeakReference;

/**
 * Fpa Proxy Service
 */
public class FpaProxyServiceImpl {

    private static final String TAG = "FpaProxyServiceImpl";

    /**
     * Read and set only under the class lock in loadSharedLibrary, so the pair of
     * System.loadLibrary calls runs at most once.
     */
    private static boolean libLoaded = false;

    static {
        FpaProxyServiceImpl.loadSharedLibrary();
    }

    private static void loadSharedLibrary() {
        synchronized (FpaProxyServiceImpl.class) {
            if (!libLoaded) {
                System.loadLibrary("agora_fpa_service");
                System.loadLibrary("agora_fpa_sdk");
                libLoaded = true;
            }
        }
    }

    @AccessedByNative
    private long mNativePtr = 0;

    /**
     * Written under the instance lock, but the static handle* callbacks read it without taking
     * that lock.
     */
    private IFpaServiceListener mListener = null;

    public FpaProxyServiceImpl() {
        nativeSetup();
    }

    public synchronized void setListener(IFpaServiceListener listener) {
        mListener = listener;
    }

    public synchronized void stop() {
        // The native stop runs before the listener is cleared, so events delivered while
        // nativeStop runs still find the old listener.
        nativeStop();
        // setListener takes the same monitor again, which Java allows because this thread already
        // holds it.
        setListener(null);
        mNativePtr = 0;
    }

    public synchronized int start(FpaProxyServiceConfig config) throws Exception {
        if (config == null) {
            throw new RuntimeException("must have a config instance");
        }
        // A null or empty appId fails here before any native call. The token is not checked.
        if (TextUtils.isEmpty(config.appId)) {
            throw new RuntimeException("appId and token not empty");
        }
        // The WeakReference lets the callbacks reach this object without that reference keeping it
        // alive.
        int ret = nativeServiceStart(new WeakReference<>(this), config);
        // Any negative native result becomes an exception; zero or a positive value is returned to
        // the caller.
        if (ret < 0) {
            throw new RuntimeException("start service failed");
        }
        return ret;
    }

    public synchronized int setOrUpdateHttpProxyChainConfig(@NonNull FpaHttpProxyChainConfig chainConfig) {
        // A null config, or one with an empty chainArray, returns -1 without a native call. For
        // example, a Builder with no addChainInfo calls produces length 0 and gets -1.
        if (chainConfig != null && chainConfig.chainArray.length > 0) {
            return nativeSetOrUpdateHttpProxyChainConfig(chainConfig);
        }
        return -1;
    }

    public synchronized int setParameters(String jsonSettings) {
        // While mNativePtr is 0, including any time after stop, this returns -1. Otherwise the
        // JSON string is passed through as is.
        if (mNativePtr == 0) {
            return -1;
        }
        return nativeSetParameters(jsonSettings);
    }

    public synchronized int getHttpProxyPort() {
        return nativeGetHttpProxyPort();
    }

    public synchronized int getTransparentProxyPort(int chainId, String address, int port, boolean fallback) {
        return nativeGetTransparentProxyPort(chainId, address, port, fallback);
    }

    public synchronized FpaProxyServiceDiagnosisInfo getDiagnosisInfo() {
        return nativeGetDiagnosisInfo();
    }

    // ---------------------- Native Trigger Start ---------------------------

    @CalledByNative
    private static void handleOnConnected(WeakReference<FpaProxyServiceImpl> thiz, @Nullable FpaProxyConnectionInfo connectionInfo) {
        // The event is dropped when the reference is null, its target has been collected, or no
        // listener is set. The other three handlers follow the same pattern.
        if (thiz != null && thiz.get() != null) {
            IFpaServiceListener listener = thiz.get().mListener;
            if (listener != null) {
                listener.onConnected(connectionInfo);
            }
        }
    }

    @CalledByNative
    private static void handleOnAccelerationSuccess(WeakReference<FpaProxyServiceImpl> thiz, @Nullable FpaProxyConnectionInfo connectionInfo) {
        if (thiz != null && thiz.get() != null) {
            IFpaServiceListener listener = thiz.get().mListener;
            if (listener != null) {
                listener.onAccelerationSuccess(connectionInfo);
            }
        }
    }

    @CalledByNative
    private static void handleOnConnectionFailed(WeakReference<FpaProxyServiceImpl> thiz, @Nullable FpaProxyConnectionInfo connectionInfo, int reason) {
        if (thiz != null && thiz.get() != null) {
            IFpaServiceListener listener = thiz.get().mListener;
            if (listener != null) {
                // The raw int reason is converted with FailedReason.create before it reaches the
                // listener; handleOnDisconnectedAndFallback does the same.
                listener.onConnectionFailed(connectionInfo, FailedReason.create(reason));
            }
        }
    }

    @CalledByNative
    private static void handleOnDisconnectedAndFallback(WeakReference<FpaProxyServiceImpl> thiz, @Nullable FpaProxyConnectionInfo connectionInfo, int reason) {
        if (thiz != null && thiz.get() != null) {
            IFpaServiceListener listener = thiz.get().mListener;
            if (listener != null) {
                listener.onDisconnectedAndFallback(connectionInfo, FailedReason.create(reason));
            }
        }
    }

    // ---------------------- Native Trigger End ---------------------------

    private native int nativeSetup();

    private native int nativeStop();

    private native int nativeServiceStart(WeakReference<FpaProxyServiceImpl> thiz, FpaProxyServiceConfig config);

    private native int nativeSetOrUpdateHttpProxyChainConfig(FpaHttpProxyChainConfig chainConfig);

    private native int nativeSetParameters(String jsonSettings);

    private native int nativeGetHttpProxyPort();

    private native int nativeGetTransparentProxyPort(int chainId, String address, int port, boolean fallback);

    private native FpaProxyServiceDiagnosisInfo nativeGetDiagnosisInfo();

    private static native String nativeGetSDKBuildInfo();

    private static native String nativeGetSDKVersion();

    /**
     * Static and unsynchronized, so it needs no instance. Only class initialization, which loads
     * the libraries, runs before the native call.
     */
    public static String getSdkBuildInfo() { return FpaProxyServiceImpl.nativeGetSDKBuildInfo();  }

    public static String getSdkVersion()   { return FpaProxyServiceImpl.nativeGetSDKVersion(); }

}
