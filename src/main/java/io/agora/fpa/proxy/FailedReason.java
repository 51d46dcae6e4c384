package io.agora.fpa.proxy;

/**
 * Why a connection failed or fell back, as the native library reports it to {@link IFpaServiceListener}.
 */
public enum FailedReason {
    UNKNOWN(-1),
    DNS_QUERY(1),
    SOCKET_CREATE(2),
    SOCKET_CONNECT(3),
    CONNECT_TIMEOUT(4),
    NO_CHAIN_ID_MATCH(5),
    DATA_READ(6),
    DATA_WRITE(7),
    TOO_FREQUENTLY(8),
    TOO_MANY_CONNECTIONS(9);

    private final int reason;

    FailedReason(int reason) {
        this.reason = reason;
    }

    public static FailedReason create(int reason) {
        for (FailedReason value : values()) {
            if (value.reason == reason) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
