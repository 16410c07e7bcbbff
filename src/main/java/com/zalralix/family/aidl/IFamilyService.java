package com.zalralix.family.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IFamilyService extends IInterface
{
  public abstract int addItem(String paramString)
    throws RemoteException;

  public abstract int deleteItem(String paramString)
    throws RemoteException;

  public abstract String fetchItemInfo(String paramString)
    throws RemoteException;

  public abstract int queryItem(String paramString)
    throws RemoteException;

  public abstract int queryItemWithKey(String paramString1, String paramString2)
    throws RemoteException;

  public abstract int queryItemWithKeyAndValue(String paramString1, String paramString2, String paramString3)
    throws RemoteException;

  public abstract int removeItem(String paramString)
    throws RemoteException;

  public abstract int setItemEnabled(String paramString, boolean paramBoolean)
    throws RemoteException;

  public abstract int updateItem(String paramString, boolean paramBoolean)
    throws RemoteException;
}
