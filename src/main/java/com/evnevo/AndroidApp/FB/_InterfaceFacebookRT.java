/*
 * Lists what the takers need from the Facebook plugin: token access, the configured permissions,
 * and login and logout.
 */
package com.evnevo.AndroidApp.FB;

import android.app.Activity;

import com.facebook.AccessToken;

public interface _InterfaceFacebookRT {
    public String getAccessToken ();
    public AccessToken getRawAccessToken ();

    public String[] getFacebookReadPermissions ();
    public String[] getFacebookPublishPermissions();

    public void facebookLogin ( Activity activity);
    public void facebookLogout ( Activity activity);

}
