package com.zalralix.family.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IFamilyService extends IInterface
{
  public abstract int addItem(String packageName)
    throws RemoteException;

  public abstract int deleteItem(String packageName)
    throws RemoteException;

  public abstract String fetchItemInfo(String packageName)
    throws RemoteException;

  public abstract int queryItem(String packageName)
    throws RemoteException;

  public abstract int queryItemWithKey(String packageName, String payload)
    throws RemoteException;

  public abstract int queryItemWithKeyAndValue(String packageName, String key, String value)
    throws RemoteException;

  public abstract int removeItem(String packageName)
    throws RemoteException;

  public abstract int setItemEnabled(String packageName, boolean enable)
    throws RemoteException;

  public abstract int updateItem(String packageName, boolean vibrate)
    throws RemoteException;
}
