package io.lorrerel.channel;

import android.app.Activity;
import android.content.Intent;

import io.lorrerel.common.LorreRelListener;

/**
 * A login channel that LorreRelChannel drives once it is added with addChannel.
 */
public interface LorreRelChannelInterface {
    void doInit(Activity activity);

    boolean doValidLogin(Activity activity);

    void doLogin(Activity activity, int requestCode, LorreRelChannelListener loginListener);

    /** Success delivers a LorreRelUserInfo. */
    void doLocalUser(Activity activity, LorreRelListener localUserListener);

    /** The listener may be null. */
    void doLogout(Activity activity, LorreRelListener logoutListener);

    void doUnregister(Activity activity);

    boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
