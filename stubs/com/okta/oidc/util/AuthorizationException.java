// Stand-in for Okta's OIDC client (sign-in service), which is not rebuilt here: only the members
// the app calls.
package com.okta.oidc.util;

public class AuthorizationException extends Exception {
    public final int code;
    public final String error;
    public final String errorDescription;

    /**
     * The real exception also carries a type, an errorUri and a cause.
     */
    public AuthorizationException(int code, String error, String errorDescription) {
        super(errorDescription);
        this.code = code;
        this.error = error;
        this.errorDescription = errorDescription;
    }
}
