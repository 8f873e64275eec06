package cn.dalbevia.marsroom.tools.toast.config;

import android.support.annotation.NonNull;

/**
 * No setters; values are copied when build runs, so later Builder changes never reach a watcher
 * already built.
 */
public class ActivityWatcher {
    private int timeoutMillis;
    private ActivityListener listener;
    private int flags;

    private ActivityWatcher(@NonNull Builder builder) {
        this.timeoutMillis = builder.timeoutMillis;
        this.listener = builder.listener;
        this.flags = builder.flags;
    }

    public ActivityListener getListener() {
        return listener;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public int getFlags() {
        return flags;
    }

    public static class Builder {
        /**
         * Defaults: 2500 ms timeout, flags 0 and no listener.
         */
        private int timeoutMillis = 2500;
        private int flags = 0;
        private ActivityListener listener = null;

        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public Builder setTimeoutMillis(int timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder setListener(ActivityListener listener) {
            this.listener = listener;
            return this;
        }

        public ActivityWatcher build() {
            return new ActivityWatcher(this);
        }
    }
}
