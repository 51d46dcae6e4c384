/*
 * Immutable description of one proxied connection. It is built only through the private
 * constructor marked @CalledByNative and passed to the IFpaServiceListener callbacks by
 * FpaProxyServiceImpl.
 */
package io.agora.fpa.proxy;

import io.agora.fpa.proxy.annotations.CalledByNative;

public final class FpaProxyConnectionInfo {

    public final String dst_ip_or_domain;

    public final String proxy_type;

    public final String connection_id;

    public final int    dest_port;

    public final int   local_port;

    @CalledByNative
    private FpaProxyConnectionInfo(String dstIpOrDomain, String proxyType, String connectionId, int destPort, int localPort) {
        dst_ip_or_domain = dstIpOrDomain;
        proxy_type = proxyType;
        connection_id = connectionId;
        dest_port = destPort;
        local_port = localPort;
    }

    @Override
    public String toString() {
        // Prints the class name and hex hashCode, then every field. For example, ports 443 and
        // 50000 appear as port_dest=443, port_local=50000.
        return "FpaProxyConnectionInfo@" +  Integer.toHexString(hashCode()) +
                " {" +
                "domain='" + dst_ip_or_domain + '\'' +
                ", type='" + proxy_type + '\'' +
                ", id='" + connection_id + '\'' +
                ", port_dest=" + dest_port +
                ", port_local=" + local_port +
                "}";
    }
}
