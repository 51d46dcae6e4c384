/*
 * Packs a list of FpaChainInfo entries and a global fallback flag into an immutable, array-based
 * config. The config is built through the nested Builder and handed to
 * FpaProxyServiceImpl.setOrUpdateHttpProxyChainConfig, which returns -1 when the array is empty.
 */
package io.agora.fpa.proxy;

import io.agora.fpa.proxy.annotations.AccessedByNative;

import java.util.ArrayList;
import java.util.List;

public final class FpaHttpProxyChainConfig {

    @AccessedByNative
    public final FpaChainInfo[] chainArray;

    @AccessedByNative
    public final boolean fallback_when_no_chain_available;

    private FpaHttpProxyChainConfig(List<FpaChainInfo> chainList, boolean fallback) {
        fallback_when_no_chain_available = fallback;
        // A null or empty list yields a zero-length array rather than null, so chainArray is never
        // null.
        if (chainList == null || chainList.isEmpty()) {
            chainArray = new FpaChainInfo[0];
            return;
        }
        final int size = chainList.size();
        chainArray = new FpaChainInfo[size];
        // Elements are copied into a fresh array, so adding more chains to the Builder later does
        // not change a config that was already built.
        for (int i = 0; i < size; ++i) {
            chainArray[i] = chainList.get(i);
        }
    }

    public static final class Builder {
        private final List<FpaChainInfo> _infoList = new ArrayList<>(8);
        /**
         * Stays true unless fallbackWhenNoChainAvailable is called.
         */
        private boolean _fallback = true;

        public Builder addChainInfo(int chainId, String address, int port, boolean fallback) {
            _infoList.add(new FpaChainInfo(chainId, address, port, fallback));
            return this;
        }

        public Builder fallbackWhenNoChainAvailable(boolean fallback) {
            _fallback = fallback;
            return this;
        }

        public FpaHttpProxyChainConfig build() {
            return new FpaHttpProxyChainConfig(_infoList, _fallback);
        }
    }
}
