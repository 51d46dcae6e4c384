package io.agora.fpa.proxy;

/**
 * Log level of the service, handed to the native library through {@link FpaProxyServiceConfig#logLevel}.
 */
public enum LogLevel {
    NONE(0x0000),
    INFO(0x0001),
    WARN(0x0002),
    ERROR(0x0004),
    FATAL(0x0008);

    private final int level;

    LogLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
