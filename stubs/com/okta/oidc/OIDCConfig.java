// Stand-in for Okta's OIDC client (sign-in service), which is not rebuilt here: only the members
// the app calls. withJsonFile reads and parses the raw config for real; a config that is not
// JSON or has no client_id fails as the real one would.
package com.okta.oidc;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class OIDCConfig {

    public static class Builder {
        private JSONObject mJson;

        public Builder withJsonFile(Context context, int rawId) {
            try (InputStream in = context.getResources().openRawResource(rawId)) {
                mJson = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (IOException | JSONException e) {
                throw new IllegalArgumentException("invalid OIDC config", e);
            }
            return this;
        }

        public OIDCConfig create() {
            if (mJson == null || mJson.optString("client_id").isEmpty()) {
                throw new IllegalStateException("No client id specified");
            }
            // Checks only client_id; the real builder also requires redirect URIs, scopes and a
            // discovery URI.
            return new OIDCConfig();
        }
    }
}
