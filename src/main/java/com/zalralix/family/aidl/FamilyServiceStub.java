package com.zalralix.family.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class FamilyServiceStub extends Binder
  implements IFamilyService
{
  public static IFamilyService asInterface(IBinder localIBinder)
  {
    IFamilyService localObject;
    if (localIBinder == null)
    {
      localObject = null;
    }
    else
    {
      IInterface localIInterface = localIBinder.queryLocalInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      if ((localIInterface != null) && ((localIInterface instanceof IFamilyService)))
        localObject = (IFamilyService)localIInterface;
      else
        localObject = new FamilyServiceProxy(localIBinder);
    }
    return localObject;
  }

  @Override
  public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
    throws RemoteException
  {
    boolean bool4 = true;
    switch (paramInt1)
    {
    case 1:
    {
      paramParcel1.enforceInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      int i6 = setItemEnabled(paramParcel1.readString(), paramParcel1.readInt() != 0);
      paramParcel2.writeNoException();
      paramParcel2.writeInt(i6);
      break;
    }
    case 2:
    {
      paramParcel1.enforceInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      int i5 = updateItem(paramParcel1.readString(), paramParcel1.readInt() != 0);
      paramParcel2.writeNoException();
      paramParcel2.writeInt(i5);
      break;
    }
    case 3:
    {
      paramParcel1.enforceInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      int i3 = queryItem(paramParcel1.readString());
      paramParcel2.writeNoException();
      paramParcel2.writeInt(i3);
      break;
    }
    case 4:
    {
      paramParcel1.enforceInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      int i2 = queryItemWithKeyAndValue(paramParcel1.readString(), paramParcel1.readString(), paramParcel1.readString());
      paramParcel2.writeNoException();
      paramParcel2.writeInt(i2);
      break;
    }
    case 5:
    {
      paramParcel1.enforceInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      int i1 = removeItem(paramParcel1.readString());
      paramParcel2.writeNoException();
      paramParcel2.writeInt(i1);
      break;
    }
    case 6:
    {
      paramParcel1.enforceInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      int n = addItem(paramParcel1.readString());
      paramParcel2.writeNoException();
      paramParcel2.writeInt(n);
      break;
    }
    case 7:
    {
      paramParcel1.enforceInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      int m = deleteItem(paramParcel1.readString());
      paramParcel2.writeNoException();
      paramParcel2.writeInt(m);
      break;
    }
    case 8:
    {
      paramParcel1.enforceInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      int k = queryItemWithKey(paramParcel1.readString(), paramParcel1.readString());
      paramParcel2.writeNoException();
      paramParcel2.writeInt(k);
      break;
    }
    case 9:
    {
      paramParcel1.enforceInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      String str2 = fetchItemInfo(paramParcel1.readString());
      paramParcel2.writeNoException();
      paramParcel2.writeString(str2);
      break;
    }
    case INTERFACE_TRANSACTION:
      paramParcel2.writeString("com.zalralix.caredearservice.aidl.IFamilyService");
      break;
    default:
      bool4 = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      break;
    }
    return bool4;
  }
}
