// Stand-in for Okta's OIDC client (sign-in service), which is not rebuilt here: only the members
// the app calls.
package com.okta.oidc;

public interface RequestCallback<T, U extends Exception> {
    void onSuccess(T result);

    void onError(String msg, U exception);
}
