/*
 * Binder interface for posting a notification to a remote side channel; Stub.Proxy writes the
 * package, id, tag and notification into a Parcel and sends it as a one-way transaction.
 */
package app.notification;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NotificationSideChannel extends IInterface {
    void postNotification(String pkg, int id, String tag, Notification notification);

    public static abstract class Stub extends Binder implements NotificationSideChannel {
        public static final int RESERVED_CODE = 0;

        public static final class Proxy implements NotificationSideChannel {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void postNotification(String pkg, int id, String tag, Notification notification) {
                Parcel localParcel = Parcel.obtain();
                try {
                    // The receiver checks this token and reads the fields back in this same order.
                    localParcel.writeInterfaceToken("android.support.v4.app.INotificationSideChannel");
                    localParcel.writeString(pkg);
                    localParcel.writeInt(id);
                    localParcel.writeString(tag);
                    // A leading 1 or 0 tells the reader whether a Notification follows, so a null
                    // notification is sent as only the 0 flag.
                    if (notification != null) {
                        localParcel.writeInt(1);
                        notification.writeToParcel(localParcel, 0);
                    } else {
                        localParcel.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply means the call returns without waiting for the
                    // remote side.
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, localParcel, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    throw rethrow(e);
                } finally {
                    // Recycling in finally returns the parcel to the pool on errors too.
                    localParcel.recycle();
                }
            }

            // Rethrows the checked exception without declaring it
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }
}
