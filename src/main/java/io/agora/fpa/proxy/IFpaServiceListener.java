package io.agora.fpa.proxy;

import androidx.annotation.Nullable;

public interface IFpaServiceListener {

    /**
     * connect success callback
     * @param connectionInfo connection info
     */
    default void onConnected(@Nullable FpaProxyConnectionInfo connectionInfo) { }

    /**
     * acceleration success callback
     * @param connectionInfo connection info
     */
    default void onAccelerationSuccess(@Nullable FpaProxyConnectionInfo connectionInfo) { }

    /**
     * connect failed callback.
     * @param connectionInfo connection info
     */
    default void onConnectionFailed(@Nullable FpaProxyConnectionInfo connectionInfo, FailedReason reason) { }

    /**
     * disconnected callback. more detailed see FailedReason
     * @param connectionInfo connection info
     */
    default void onDisconnectedAndFallback(@Nullable FpaProxyConnectionInfo  connectionInfo, FailedReason reason) { }
}
