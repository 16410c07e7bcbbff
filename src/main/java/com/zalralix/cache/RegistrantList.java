/*
 * Keeps handler registrations and fans one result out to each of them as Android messages.
 * register replaces a handler's earlier entry, unregister clears matching entries, and both notify
 * methods end in notifyRegistrants, which sends one Message per live entry. Entries whose ref is
 * null are pruned on every add and unregister.
 */
package com.zalralix.cache;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

public final class RegistrantList
{
    ArrayList registrants = new ArrayList();

    private synchronized void add(Registrant r)
    {
        removeCleared();
        registrants.add(r);
    }

    /**
     * Entries with a dead handler are cleared here but only pruned by the next add or unregister;
     * each live entry gets an AsyncResult pairing its own userObj with the shared result and
     * exception.
     */
    private synchronized void notifyRegistrants(Object result, Throwable exception)
    {
        int size = registrants.size();
        for(int i = 0; i < size; i++)
        {
            Registrant registrant = (Registrant)registrants.get(i);
            Handler h = registrant.getHandler();
            if(h == null)
            {
                registrant.clear();
                Log.d("Registrant", "internalNotifyRegistrant(): Warning! Handler is null, it could be already GCed. ( what=" + registrant.what + ", userObj=" + registrant.userObj + ", result=" + result + ", exception=" + exception + " )");
            } else
            {
                Message msg = Message.obtain();
                msg.what = registrant.what;
                msg.obj = new AsyncResult(registrant.userObj, result, exception);
                h.sendMessage(msg);
            }
        }

    }

    private synchronized void removeCleared()
    {
        for(int i = registrants.size() - 1; i >= 0; i--)
        {
            Registrant r = (Registrant)registrants.get(i);
            if(r.ref == null)
                registrants.remove(i);
        }

    }

    public final void notifyWithoutResult()
    {
        notifyRegistrants(null, null);
    }

    public final synchronized void unregister(Handler h)
    {
        int size = registrants.size();
        Registrant registrant;
        Handler rH;
        for(int i = 0; i < size; i++)
        {
            registrant = (Registrant)registrants.get(i);
            rH = registrant.getHandler();
            // Entries whose handler is already gone are cleared along with those for h.
            if(rH == null || rH == h)
                registrant.clear();
        }

        removeCleared();
    }

    public final synchronized void register(Handler h, int what)
    {
        unregister(h);
        add(new Registrant(h, what));
    }

    /**
     * ar must not be null; only its result and exception are forwarded, not its userObj.
     */
    public final void notifyResult(AsyncResult ar)
    {
        notifyRegistrants(ar.result, ar.exception);
    }
}
