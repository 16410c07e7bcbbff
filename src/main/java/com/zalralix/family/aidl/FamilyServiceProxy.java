package com.zalralix.family.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class FamilyServiceProxy
  implements IFamilyService
{
  private IBinder remote;

  FamilyServiceProxy(IBinder paramIBinder)
  {
    this.remote = paramIBinder;
  }

  @Override
  public final IBinder asBinder()
  {
    return this.remote;
  }

  @Override
  public final int removeItem(String paramString)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      localParcel1.writeString(paramString);
      this.remote.transact(5, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return localParcel2.readInt();
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final int setItemEnabled(String paramString, boolean paramBoolean)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      localParcel1.writeString(paramString);
      int j = 1;
      if (!paramBoolean)
        j = 0;
      localParcel1.writeInt(j);
      this.remote.transact(1, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return localParcel2.readInt();
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final int queryItem(String paramString)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      localParcel1.writeString(paramString);
      this.remote.transact(3, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return localParcel2.readInt();
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final int deleteItem(String paramString)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      localParcel1.writeString(paramString);
      this.remote.transact(7, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return localParcel2.readInt();
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final String fetchItemInfo(String paramString)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      localParcel1.writeString(paramString);
      this.remote.transact(9, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return localParcel2.readString();
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final int updateItem(String paramString, boolean paramBoolean)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      localParcel1.writeString(paramString);
      int j = 0;
      if (paramBoolean)
        j = 1;
      localParcel1.writeInt(j);
      this.remote.transact(2, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return localParcel2.readInt();
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final int queryItemWithKeyAndValue(String paramString1, String paramString2, String paramString3)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      localParcel1.writeString(paramString1);
      localParcel1.writeString(paramString2);
      localParcel1.writeString(paramString3);
      this.remote.transact(4, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return localParcel2.readInt();
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final int addItem(String paramString)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      localParcel1.writeString(paramString);
      this.remote.transact(6, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return localParcel2.readInt();
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }

  @Override
  public final int queryItemWithKey(String paramString1, String paramString2)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      localParcel1.writeString(paramString1);
      localParcel1.writeString(paramString2);
      this.remote.transact(8, localParcel1, localParcel2, 0);
      localParcel2.readException();
      return localParcel2.readInt();
    }
    finally
    {
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }
}
