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
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      data.writeString(paramString);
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
  public final int setItemEnabled(String paramString, boolean paramBoolean)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      data.writeString(paramString);
      int j = 1;
      if (!paramBoolean)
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
  public final int queryItem(String paramString)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      data.writeString(paramString);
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
  public final int deleteItem(String paramString)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      data.writeString(paramString);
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
  public final String fetchItemInfo(String paramString)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      data.writeString(paramString);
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
  public final int updateItem(String paramString, boolean paramBoolean)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      data.writeString(paramString);
      int j = 0;
      if (paramBoolean)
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
  public final int queryItemWithKeyAndValue(String paramString1, String paramString2, String paramString3)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      data.writeString(paramString1);
      data.writeString(paramString2);
      data.writeString(paramString3);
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
  public final int addItem(String paramString)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      data.writeString(paramString);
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
  public final int queryItemWithKey(String paramString1, String paramString2)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.zalralix.caredearservice.aidl.IFamilyService");
      data.writeString(paramString1);
      data.writeString(paramString2);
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
