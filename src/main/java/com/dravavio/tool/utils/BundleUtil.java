/*
 * Builds a Bundle by chaining put calls on a Builder that wraps one Bundle and hands it back from
 * build.
 */
package com.dravavio.tool.utils;

import android.os.Bundle;

import java.io.Serializable;

/**
 * 链式构建 Bundle.
 */
public final class BundleUtil {

    private BundleUtil() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * build returns this Bundle itself, so puts made after build still change the returned
         * Bundle.
         */
        private final Bundle bundle = new Bundle();

        private Builder() {
        }

        /**
         * Each put overwrites an earlier value under the same key.
         */
        public Builder putString(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public Builder putInt(String key, int value) {
            bundle.putInt(key, value);
            return this;
        }

        public Builder putBoolean(String key, boolean value) {
            bundle.putBoolean(key, value);
            return this;
        }

        public Builder putLong(String key, long value) {
            bundle.putLong(key, value);
            return this;
        }

        public Builder putStringArray(String key, String[] value) {
            bundle.putStringArray(key, value);
            return this;
        }

        /**
         * The value must be Serializable, as StoryInfo and Feedback are.
         */
        public Builder putSerializable(String key, Serializable value) {
            bundle.putSerializable(key, value);
            return this;
        }

        public Builder putAll(Bundle other) {
            // Keys from other replace values already put under the same key.
            bundle.putAll(other);
            return this;
        }

        public Bundle build() {
            return bundle;
        }
    }
}
