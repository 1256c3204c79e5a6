// Stand-in for Pgyer's update check (com.pgyersdk.update.PgyUpdateManager): there is no update service here, so a
// registered check finds no newer build and shows nothing.
package com.pgyersdk.update;

import android.util.Log;

public class PgyUpdateManager {
    private static Builder registered;

    public static void unRegister() {
        registered = null;
    }

    public static class Builder {
        private boolean forced;
        private boolean userCanRetry;
        private boolean deleteHistoryApk;

        public Builder setForced(boolean forced) {
            this.forced = forced;
            return this;
        }

        public Builder setUserCanRetry(boolean userCanRetry) {
            this.userCanRetry = userCanRetry;
            return this;
        }

        public Builder setDeleteHistroyApk(boolean deleteHistoryApk) {
            this.deleteHistoryApk = deleteHistoryApk;
            return this;
        }

        public void register() {
            registered = this;
            Log.i("PgyUpdateManager", "no update service; no newer build (forced=" + forced
                    + ", retry=" + userCanRetry + ", deleteOld=" + deleteHistoryApk + ")");
        }
    }
}
