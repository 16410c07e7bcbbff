package com.zalralix.family.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class FamilyServiceProxy
  implements IFamilyService
{
  private IBinder remote;

  FamilyServiceProxy(IBinder remote)
  {
    this.remote = remote;
  }

  @Override
  public final IBinder asBinder()
  {
    return this.remote;
  }

  @Override
  public final int removeItem(String packageName)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      data.writeString(packageName);
      this.remote.transact(5, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final int setItemEnabled(String packageName, boolean enable)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      data.writeString(packageName);
      int j = 1;
      if (!enable)
        j = 0;
      data.writeInt(j);
      this.remote.transact(1, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final int queryItem(String packageName)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      data.writeString(packageName);
      this.remote.transact(3, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final int deleteItem(String packageName)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      data.writeString(packageName);
      this.remote.transact(7, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final String fetchItemInfo(String packageName)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      data.writeString(packageName);
      this.remote.transact(9, data, reply, 0);
      reply.readException();
      return reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final int updateItem(String packageName, boolean vibrate)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      data.writeString(packageName);
      int j = 0;
      if (vibrate)
        j = 1;
      data.writeInt(j);
      this.remote.transact(2, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final int queryItemWithKeyAndValue(String packageName, String key, String value)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      data.writeString(packageName);
      data.writeString(key);
      data.writeString(value);
      this.remote.transact(4, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final int addItem(String packageName)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      data.writeString(packageName);
      this.remote.transact(6, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  @Override
  public final int queryItemWithKey(String packageName, String payload)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      data.writeString(packageName);
      data.writeString(payload);
      this.remote.transact(8, data, reply, 0);
      reply.readException();
      return reply.readInt();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
