/*
 * Defines a single Binder call that hands a Notification, together with a package name, id and
 * tag, to another process without waiting for a result. asInterface returns the local
 * implementation when the binder carries one under the descriptor, otherwise a
 * NotificationSideChannelProxy. The proxy writes the token and the four arguments into a Parcel in
 * a fixed order and sends it as a one-way transaction.
 */
package app.notification;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NotificationSideChannel extends IInterface
{
    void notify(final String packageName, final int id, final String tag, final Notification notification) throws RemoteException;
    
    public abstract static class NotificationSideChannelStub extends Binder implements NotificationSideChannel
    {
        // Returns the in-process implementation if there is one, otherwise a proxy to the remote binder.
        public static NotificationSideChannel asInterface(final IBinder binder) {
            if (binder != null) {
                // A non-null result means the binder is an in-process object under this
                // descriptor; the instanceof check guards the cast.
                final IInterface queryLocalInterface = binder.queryLocalInterface("android.support.v4.app.INotificationSideChannel");
                if (queryLocalInterface != null && queryLocalInterface instanceof NotificationSideChannel) {
                    return (NotificationSideChannel)queryLocalInterface;
                }
                return new NotificationSideChannelProxy(binder);
            }
            // A null binder gives null, not a proxy.
            return null;
        }
        
        public static class NotificationSideChannelProxy implements NotificationSideChannel
        {
            public IBinder remote;
            
            public NotificationSideChannelProxy(final IBinder remote) {
                this.remote = remote;
            }
            
            @Override
            public IBinder asBinder() {
                return this.remote;
            }
            
            // One-way call: no reply parcel is read.
            @Override
            public void notify(final String packageName, final int id, final String tag, final Notification notification) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    // The token is written before the arguments so the receiving side can check
                    // the descriptor.
                    data.writeInterfaceToken("android.support.v4.app.INotificationSideChannel");
                    data.writeString(packageName);
                    data.writeInt(id);
                    data.writeString(tag);
                    // A 1/0 flag tells the reader whether a Notification follows; a null
                    // notification writes only 0.
                    if (notification != null) {
                        data.writeInt(1);
                        notification.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns once the transaction is queued, so there is no reply
                    // parcel and failures inside the remote notify are not reported back here.
                    this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    // Only the data parcel was obtained, so only it is recycled.
                    data.recycle();
                }
            }
        }
    }
}
