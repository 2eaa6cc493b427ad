// Stand-in for Okta's OIDC client (sign-in service), which is not rebuilt here: only the members
// the app calls. The client it builds opens no browser and reaches no server.
package com.okta.oidc;

import android.content.Context;

import com.okta.oidc.clients.web.WebAuthClient;

public class Okta {

    public static class WebAuthBuilder {
        private OIDCConfig mConfig;

        public WebAuthBuilder withConfig(OIDCConfig config) {
            mConfig = config;
            return this;
        }

        /**
         * Ignored here, as are browser matching and tab colour; the real client uses them for its
         * browser tab.
         */
        public WebAuthBuilder withContext(Context context) {
            return this;
        }

        public WebAuthBuilder browserMatchAll(boolean matchAll) {
            return this;
        }

        public WebAuthBuilder withTabColor(int color) {
            return this;
        }

        public WebAuthClient create() {
            if (mConfig == null) {
                throw new IllegalStateException("No config specified");
            }
            return new WebAuthClient();
        }
    }
}
