// Stand-in for Okta's OIDC client (sign-in service), which is not rebuilt here. The app only
// holds the session client, so it has no members.
package com.okta.oidc.clients.sessions;

public class SessionClient {
}
