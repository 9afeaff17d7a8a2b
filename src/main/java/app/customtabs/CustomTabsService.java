/*
 * Defines a Binder interface with three calls and the client-side code to reach it. asInterface
 * turns an IBinder into a CustomTabsService, returning the in-process object when the binder has
 * one registered under the descriptor and otherwise wrapping the binder in CustomTabsServiceProxy.
 * Each proxy method writes the interface token and its arguments into a Parcel, sends them with a
 * numeric transaction code, rethrows any exception the remote side reported and reads one int as
 * the boolean result. The write order in each method is the wire format, so it must match the
 * order in which the receiving side reads.
 */
package app.customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface CustomTabsService extends IInterface
{
    boolean mayLaunchUrl(final CustomTabsSessionCallback callback, final Uri uri, final Bundle extras, final List<Bundle> bundles) throws RemoteException;
    
    boolean newSession(final CustomTabsSessionCallback callback) throws RemoteException;
    
    boolean warmup(final long flags) throws RemoteException;
    
    public abstract static class CustomTabsServiceStub extends Binder implements CustomTabsService
    {
        // Returns the in-process implementation if there is one, otherwise a proxy to the remote binder.
        public static CustomTabsService asInterface(final IBinder binder) {
            if (binder != null) {
                // queryLocalInterface gives a non-null result only when the binder is a local
                // object attached under this descriptor; the instanceof check keeps a different
                // type registered under the same name from being cast.
                final IInterface queryLocalInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
                if (queryLocalInterface != null && queryLocalInterface instanceof CustomTabsService) {
                    return (CustomTabsService)queryLocalInterface;
                }
                // A remote or foreign binder is wrapped, so every call on the result becomes a
                // Parcel transaction.
                return new CustomTabsServiceProxy(binder);
            }
            // A null binder yields null rather than a proxy, so callers must check the result.
            return null;
        }
        
        public static class CustomTabsServiceProxy implements CustomTabsService
        {
            /**
             * Target of every transact, and also what asBinder returns, so the proxy is written
             * into Parcels as this same binder.
             */
            public IBinder remote;
            
            public CustomTabsServiceProxy(final IBinder remote) {
                this.remote = remote;
            }
            
            @Override
            public IBinder asBinder() {
                return this.remote;
            }
            
            @Override
            public boolean mayLaunchUrl(final CustomTabsSessionCallback callback, final Uri uri, final Bundle bundle, final List<Bundle> list) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    // The token goes first so the receiving side can confirm the parcel is meant
                    // for this interface descriptor.
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    IBinder asBinder;
                    // A null callback is sent as a null binder instead of being dereferenced.
                    if (callback != null) {
                        asBinder = callback.asBinder();
                    }
                    else {
                        asBinder = null;
                    }
                    data.writeStrongBinder(asBinder);
                    // Nullable parcelables are preceded by a 1/0 presence flag so the reader knows
                    // whether one follows; for example, a null uri writes only 0 and no Uri data.
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // writeTypedList writes the element count and then each Bundle, or -1 for a
                    // null list.
                    data.writeTypedList(list);
                    // Code 4 selects this method on the receiving side; flags 0 makes the call
                    // synchronous, so reply is filled before transact returns.
                    this.remote.transact(4, data, reply, 0);
                    // Rethrows an exception that the remote implementation wrote into the reply,
                    // before any result is read.
                    reply.readException();
                    // Any nonzero int counts as true.
                    return reply.readInt() != 0;
                }
                finally {
                    // Both parcels return to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public boolean newSession(final CustomTabsSessionCallback callback) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // Unlike mayLaunchUrl, the callback is dereferenced here without a null check.
                    data.writeStrongBinder(callback.asBinder());
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public boolean warmup(final long flags) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(flags);
                    // The flags travel as a 64-bit long under transaction code 2.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
