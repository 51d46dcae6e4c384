/*
 * Immutable value for one proxy chain entry: a chain id, a target address and port, and a
 * per-chain fallback flag.
 */
package io.agora.fpa.proxy;

import io.agora.fpa.proxy.annotations.AccessedByNative;

public final class FpaChainInfo {

    @AccessedByNative
    public final String address;

    @AccessedByNative
    public final int port;

    @AccessedByNative
    public final int chainId;

    @AccessedByNative
    public final boolean enableFallback;

    /**
     * The parameter order (chainId, address, port, enableFallback) differs from the field
     * declaration order.
     */
    public FpaChainInfo(int chainId, String address, int port, boolean enableFallback) {
        this.address = address;
        this.port = port;
        this.chainId = chainId;
        this.enableFallback = enableFallback;
    }
}
