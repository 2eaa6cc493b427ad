// Stand-in for Okta's OIDC client (sign-in service), which is not rebuilt here: only the members
// the app calls. signIn reports AUTHORIZED to the registered callback and signOut reports 0 (all
// steps done), each posted on the main thread as the real client's results arrive.
package com.okta.oidc.clients.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.okta.oidc.AuthorizationStatus;
import com.okta.oidc.RequestCallback;
import com.okta.oidc.ResultCallback;
import com.okta.oidc.clients.sessions.SessionClient;
import com.okta.oidc.util.AuthorizationException;

public class WebAuthClient {
    private final SessionClient mSessionClient = new SessionClient();
    private ResultCallback<AuthorizationStatus, AuthorizationException> mCallback;

    public SessionClient getSessionClient() {
        return mSessionClient;
    }

    public void registerCallback(ResultCallback<AuthorizationStatus, AuthorizationException> callback,
            Activity activity) {
        mCallback = callback;
    }

    /** The payload (null from the app) stands for the real client's AuthenticationPayload. */
    public void signIn(Activity activity, Object payload) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCallback != null) {
                mCallback.onSuccess(AuthorizationStatus.AUTHORIZED);
            }
        });
    }

    public void signOut(Activity activity, RequestCallback<Integer, AuthorizationException> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(0));
    }

    /**
     * Does nothing here; the real client uses it to finish a sign-in returning from the browser.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
