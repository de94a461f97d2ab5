package com.zentavo.sdk.hook.mirror.os;

import android.os.Handler;

import com.zentavo.sdk.hook.mirror.Ref;

/** Handler.mCallback, the callback a handler asks before its own handleMessage. */
public class HandlerCallbackHook {
    public static final Ref.Field<Handler.Callback> mCallback = new Ref.Field<Handler.Callback>(Handler.class, "mCallback");
}
