package io.lorrerel.channel;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;

import io.lorrerel.channel.facebook.LorreRelFacebook;
import io.lorrerel.channel.google.playgame.LorreRelGooglePlaygame;
import io.lorrerel.channel.google.signin.LorreRelGoogleSignin;
import io.lorrerel.channel.naver.LorreRelNaver;
import io.lorrerel.common.LorreRelTestBase;

import org.junit.After;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sets the SDK up against the platform server stand-in and adds every channel, as the Unity
 * activity does. A sign-in screen is answered with answer().
 */
public abstract class ChannelTestBase extends LorreRelTestBase {
    protected LorreRelChannel channel;

    /** A login listener that records its one answer. */
    public static class Login extends Result implements LorreRelChannelListener<Object> {
        public LorreRelUserInfo user() { return (LorreRelUserInfo) value; }
    }

    private LorreRelChannelInterface[] channels;

    protected void addChannels() {
        channel = LorreRelChannel.getInstance();
        channels = new LorreRelChannelInterface[]{new LorreRelGooglePlaygame(), new LorreRelGoogleSignin(), new LorreRelFacebook(), new LorreRelNaver()};
        channel.addChannel(activity, LorreRelChannelType.GOOGLEPLAY, channels[0]);
        channel.addChannel(activity, LorreRelChannelType.GOOGLE, channels[1]);
        channel.addChannel(activity, LorreRelChannelType.FACEBOOK, channels[2]);
        channel.addChannel(activity, LorreRelChannelType.NAVER, channels[3]);
    }

    protected static Login await(Login login) throws InterruptedException {
        await(() -> login.event != null);
        return login;
    }

    protected void ready() throws InterruptedException {
        setupReady();
        addChannels();
    }

    /** Answers the sign-in screen started last: an account name, none (a failure) or a cancel. */
    protected void answer(int resultCode, String account) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent data = new Intent(started.intent);
        if (account != null) data.putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
        channel.onActivityResult(activity, started.requestCode, resultCode, data);
    }

    protected Login login(LorreRelChannelType type, int resultCode, String account) throws InterruptedException {
        Login login = new Login();
        channel.login(activity, type, login);
        if (type != LorreRelChannelType.GUEST) answer(resultCode, account);
        return await(login);
    }

    /** Signs every channel out, so that no sign-in outlives its test. */
    @After
    public void signOutChannels() {
        if (channel == null) return;
        for (LorreRelChannelInterface ch : channels) ch.doLogout(activity, null);
        channel.onDestroy();
    }
}
