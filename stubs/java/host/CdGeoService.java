// Stand-in for the phone vendor's location service (CdGeoService, action com.zalralix.action.launch.CdGeoService):
// a bound service that, when a client registers its callback, reports the phone's current position to it.
package host;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

public class CdGeoService extends Service {
    public static final String ACTION = "com.zalralix.action.launch.CdGeoService";
    private static final String SERVICE_DESCRIPTOR = "com.zalralix.location.IGeoService";
    private static final String CALLBACK_DESCRIPTOR = "com.zalralix.location.IGeoCallback";
    private static final int TRANSACTION_registerCallback = 1;
    private static final int TRANSACTION_onLocationReport = 1;

    /** The phone's current position as the location service knows it ("unKnown" = not resolved). */
    public static volatile int retCode = 0;
    public static volatile double latitude = 39.959;
    public static volatile double longitude = 116.298;
    public static volatile String province = "北京市";
    public static volatile String city = "北京市";
    public static volatile String district = "海淀区";
    public static volatile String address = "北京市海淀区中关村大街";
    public static volatile String country = "中国";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Binder binder = new GeoBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The binder a client gets when it binds the service. */
    public static IBinder newBinder() {
        return new CdGeoService().binder;
    }

    void report(final IBinder callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(CALLBACK_DESCRIPTOR);
                    data.writeInt(retCode);
                    data.writeDouble(latitude);
                    data.writeDouble(longitude);
                    data.writeString(province);
                    data.writeString(city);
                    data.writeString(district);
                    data.writeString(address);
                    data.writeString(country);
                    callback.transact(TRANSACTION_onLocationReport, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    Log.w("CdGeoService", "report location fail " + e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        });
    }

    private final class GeoBinder extends Binder {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == TRANSACTION_registerCallback) {
                data.enforceInterface(SERVICE_DESCRIPTOR);
                String pkgName = data.readString();
                IBinder callback = data.readStrongBinder();
                data.readString();
                Log.d("CdGeoService", "registerCallback from " + pkgName);
                reply.writeNoException();
                if (callback != null) {
                    report(callback);
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
