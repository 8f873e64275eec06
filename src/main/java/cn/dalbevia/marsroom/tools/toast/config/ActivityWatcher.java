/*
 * Immutable settings object holding a timeout, a delay and an optional listener, filled only
 * through its Builder. The private constructor copies the three builder values once; the getters
 * expose them, and nothing here acts on them.
 */
package cn.dalbevia.marsroom.tools.toast.config;

import android.support.annotation.NonNull;

public class ActivityWatcher {
    private int timeoutMillis;
    private ActivityListener listener;
    private int delaySeconds;

    private ActivityWatcher(@NonNull Builder builder) {
        this.timeoutMillis = builder.timeoutMillis;
        this.listener = builder.listener;
        this.delaySeconds = builder.delaySeconds;
    }

    public ActivityListener getListener() {
        return listener;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public int getDelaySeconds() {
        return delaySeconds;
    }

    /**
     * Setters accept any value, including zero, negatives and a null listener, and return the
     * builder for chaining; each build copies the current values.
     */
    public static class Builder {
        /**
         * Defaults: 2500 ms timeout, no delay and no listener.
         */
        private int timeoutMillis = 2500;
        private int delaySeconds = 0;
        private ActivityListener listener = null;

        public Builder setDelaySeconds(int delaySeconds) {
            this.delaySeconds = delaySeconds;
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
