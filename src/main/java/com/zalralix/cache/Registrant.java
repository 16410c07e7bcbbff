package com.zalralix.cache;

import android.os.Handler;

import java.lang.ref.WeakReference;

public final class Registrant
{
    WeakReference ref;
    int what;
    Object userObj;

    public Registrant(Handler h, int what)
    {
        this(h, what, null);
    }

    public Registrant(Handler h, int what, Object obj)
    {
        ref = new WeakReference(h);
        this.what = what;
        userObj = obj;
    }

    public final Handler getHandler()
    {
        if(ref == null)
            return null;
        return (Handler)ref.get();
    }

    public final void clear()
    {
        ref = null;
        userObj = null;
    }
}
