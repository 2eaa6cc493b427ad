// Stand-in for Okta's OIDC client (sign-in service), which is not rebuilt here: only the members
// the app calls.
package com.okta.oidc;

public interface ResultCallback<T, U extends Exception> {
    void onSuccess(T result);

    void onCancel();

    void onError(String msg, U exception);
}
