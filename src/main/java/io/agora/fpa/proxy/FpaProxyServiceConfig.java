/*
 * Immutable start-up settings for the proxy service: app id, token, log level, log file path and
 * log file size. They are assembled by the nested Builder and passed to FpaProxyServiceImpl.start,
 * which throws when appId is null or empty.
 */
package io.agora.fpa.proxy;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.agora.fpa.proxy.annotations.AccessedByNative;

public final class FpaProxyServiceConfig {

    @AccessedByNative
    public final String appId;

    @AccessedByNative
    public final String token;

    @AccessedByNative
    public final int logLevel;

    @AccessedByNative
    public final String logFilePath;

    @AccessedByNative
    public final int fileSizeInKb;

    private FpaProxyServiceConfig(String appId, String token, int logLevel, int fileSizeInKb, String logFilePath) {
        this.appId = appId;
        this.token = token;
        this.logLevel = logLevel;
        this.logFilePath = logFilePath;
        this.fileSizeInKb = fileSizeInKb;
    }

    public static final class Builder {

        private String mAppId;
        /**
         * Empty by default. setToken never replaces it with null or empty, so a built config's
         * token is never null.
         */
        private String mToken = "";
        /**
         * Stays 0 unless setLogLevel stores level.getLevel().
         */
        private int mLogLevel = 0;
        private int mLogFileSizeInKb = 1024;
        private String mLogFilePath;

        /**
         *
         * @param logFilePath you must set log file path
         */
        public Builder(@NonNull String logFilePath) {
            // A null or empty path throws while the builder is being constructed. Because
            // mLogFilePath is assigned only here, every built config carries a non-empty
            // logFilePath.
            if (TextUtils.isEmpty(logFilePath)) {
                throw new RuntimeException("must set log file path " +
                        "like: Context.getCacheDir().getAbsoluteFile()");
            }
            mLogFilePath = logFilePath;
        }

        public FpaProxyServiceConfig build() {
            return new FpaProxyServiceConfig(mAppId, mToken,
                    mLogLevel, mLogFileSizeInKb, mLogFilePath);
        }

        /**
         * Nothing is checked here; an unset or empty appId only fails later, in
         * FpaProxyServiceImpl.start.
         */
        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder setToken(String token) {
            // A null or empty token is ignored, and the previous value (initially empty) is kept.
            if (!TextUtils.isEmpty(token))
                mToken = token;
            return this;
        }

        /**
         * level must be non-null, since getLevel() is called on it. Only its int value is kept.
         */
        public Builder setLogLevel(LogLevel level) {
            mLogLevel = level.getLevel();
            return this;
        }

        public Builder setLogFileSizeKb(int sizeKb) {
            // Zero or negative sizes fall back to the 1024 KB default. For example, 0 or -5 gives
            // 1024, while 2048 stays 2048.
            if (sizeKb <= 0) {
                mLogFileSizeInKb = 1024;
            }
            else {
                mLogFileSizeInKb = sizeKb;
            }
            return this;
        }
    }
}
