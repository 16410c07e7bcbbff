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
    boolean handled = true;
    switch (paramInt1)
    {
    case 1:
    {
      paramParcel1.enforceInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      int result = setItemEnabled(paramParcel1.readString(), paramParcel1.readInt() != 0);
      paramParcel2.writeNoException();
      paramParcel2.writeInt(result);
      break;
    }
    case 2:
    {
      paramParcel1.enforceInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      int result = updateItem(paramParcel1.readString(), paramParcel1.readInt() != 0);
      paramParcel2.writeNoException();
      paramParcel2.writeInt(result);
      break;
    }
    case 3:
    {
      paramParcel1.enforceInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      int result = queryItem(paramParcel1.readString());
      paramParcel2.writeNoException();
      paramParcel2.writeInt(result);
      break;
    }
    case 4:
    {
      paramParcel1.enforceInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      int result = queryItemWithKeyAndValue(paramParcel1.readString(), paramParcel1.readString(), paramParcel1.readString());
      paramParcel2.writeNoException();
      paramParcel2.writeInt(result);
      break;
    }
    case 5:
    {
      paramParcel1.enforceInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      int result = removeItem(paramParcel1.readString());
      paramParcel2.writeNoException();
      paramParcel2.writeInt(result);
      break;
    }
    case 6:
    {
      paramParcel1.enforceInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      int result = addItem(paramParcel1.readString());
      paramParcel2.writeNoException();
      paramParcel2.writeInt(result);
      break;
    }
    case 7:
    {
      paramParcel1.enforceInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      int result = deleteItem(paramParcel1.readString());
      paramParcel2.writeNoException();
      paramParcel2.writeInt(result);
      break;
    }
    case 8:
    {
      paramParcel1.enforceInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      int result = queryItemWithKey(paramParcel1.readString(), paramParcel1.readString());
      paramParcel2.writeNoException();
      paramParcel2.writeInt(result);
      break;
    }
    case 9:
    {
      paramParcel1.enforceInterface("com.zalralix.caredearservice.aidl.IFamilyService");
      String result = fetchItemInfo(paramParcel1.readString());
      paramParcel2.writeNoException();
      paramParcel2.writeString(result);
      break;
    }
    case INTERFACE_TRANSACTION:
      paramParcel2.writeString("com.zalralix.caredearservice.aidl.IFamilyService");
      break;
    default:
      handled = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      break;
    }
    return handled;
  }
}
