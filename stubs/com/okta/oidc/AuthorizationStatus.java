// Stand-in for Okta's OIDC client (sign-in service), which is not rebuilt here: only the members
// the app calls.
package com.okta.oidc;

public enum AuthorizationStatus {
    AUTHORIZED,
    SIGNED_OUT
}
