/*
 * Carries scan events from a scanner back to whoever started the scan: the receiver subclasses
 * Stub and gets initializeScan and updateTotal with an int, sendProgress with a percent and a
 * package name, sendAppIsMalware with a package name, and sendScanComplete with nothing.
 * asInterface uses the object directly when it lives in the same process and otherwise wraps the
 * binder in a Proxy. The Proxy writes the interface token, then the arguments, and sends them
 * one-way, so the scanner does not wait on the receiver. Both sides must keep the same argument
 * order, since a parcel is read back in the order it was written.
 */
package com.cymezo.antivirus.protection;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScanCallBack extends IInterface {
   void initializeScan( int total ) throws RemoteException;

   void sendProgress( int percent, String pkg ) throws RemoteException;

   void sendAppIsMalware( String pkg ) throws RemoteException;

   void sendScanComplete() throws RemoteException;

   void updateTotal( int size ) throws RemoteException;

   public abstract static class Stub extends Binder implements IScanCallBack {
      private static final String DESCRIPTOR = "com.cymezo.antivirus.protection.IScanCallBack";
      /**
       * The switch in onTransact and the proxy methods use these numbers as literals, so a code
       * changed here must also change in both places.
       */
      static final int TRANSACTION_initializeScan = 1;
      static final int TRANSACTION_sendProgress = 2;
      static final int TRANSACTION_sendAppIsMalware = 3;
      static final int TRANSACTION_sendScanComplete = 4;
      static final int TRANSACTION_updateTotal = 5;

      public Stub() {
         // Attaching under the descriptor lets a same-process asInterface call return this object
         // instead of a Proxy.
         this.attachInterface(this, "com.cymezo.antivirus.protection.IScanCallBack");
      }

      public static IScanCallBack asInterface( IBinder obj ) {
         Object result;
         if ( obj == null ) {
            result = null;
         } else {
            // A null binder yields null; a binder from another process has no local interface and
            // is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface("com.cymezo.antivirus.protection.IScanCallBack");
            if ( iin != null && iin instanceof IScanCallBack ) {
               result = (IScanCallBack)iin;
            } else {
               result = new Proxy(obj);
            }
         }

         return (IScanCallBack)result;
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException {
         boolean handled;
         switch(code) {
            case 1:
               // Each case checks the interface token before reading arguments, so a parcel meant
               // for another interface throws instead of being misread.
               data.enforceInterface("com.cymezo.antivirus.protection.IScanCallBack");
               int total = data.readInt();
               this.initializeScan(total);
               handled = true;
               break;
            case 2:
               data.enforceInterface("com.cymezo.antivirus.protection.IScanCallBack");
               // The int is read before the string because Proxy.sendProgress writes percent first
               // and then pkg; swapping either side would misread the parcel.
               int percent = data.readInt();
               String progressPkg = data.readString();
               this.sendProgress(percent, progressPkg);
               handled = true;
               break;
            case 3:
               data.enforceInterface("com.cymezo.antivirus.protection.IScanCallBack");
               String malwarePkg = data.readString();
               this.sendAppIsMalware(malwarePkg);
               handled = true;
               break;
            case 4:
               data.enforceInterface("com.cymezo.antivirus.protection.IScanCallBack");
               this.sendScanComplete();
               handled = true;
               break;
            case 5:
               data.enforceInterface("com.cymezo.antivirus.protection.IScanCallBack");
               int size = data.readInt();
               this.updateTotal(size);
               handled = true;
               break;
            case 1598968902:
               // INTERFACE_TRANSACTION: reply with the descriptor
               reply.writeString("com.cymezo.antivirus.protection.IScanCallBack");
               handled = true;
               break;
            default:
               // Unknown codes fall to Binder.onTransact, which handles its own system codes and
               // returns false for the rest.
               handled = super.onTransact(code, data, reply, flags);
         }

         return handled;
      }

      private static class Proxy implements IScanCallBack {
         private IBinder mRemote;

         Proxy( IBinder remote ) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.cymezo.antivirus.protection.IScanCallBack";
         }

         public void initializeScan( int total ) throws RemoteException {
            Parcel parcel = Parcel.obtain();

            try {
               parcel.writeInterfaceToken("com.cymezo.antivirus.protection.IScanCallBack");
               parcel.writeInt(total);
               // Flag 1 is IBinder.FLAG_ONEWAY with a null reply, so transact returns without
               // waiting for initializeScan to run remotely.
               this.mRemote.transact(1, parcel, (Parcel)null, 1);
            } finally {
               // Recycling in finally returns the parcel to the pool even when transact throws.
               parcel.recycle();
            }

         }

         public void sendProgress( int percent, String pkg ) throws RemoteException {
            Parcel parcel = Parcel.obtain();

            try {
               parcel.writeInterfaceToken("com.cymezo.antivirus.protection.IScanCallBack");
               parcel.writeInt(percent);
               parcel.writeString(pkg);
               this.mRemote.transact(2, parcel, (Parcel)null, 1);
            } finally {
               parcel.recycle();
            }

         }

         public void sendAppIsMalware( String pkg ) throws RemoteException {
            Parcel parcel = Parcel.obtain();

            try {
               parcel.writeInterfaceToken("com.cymezo.antivirus.protection.IScanCallBack");
               parcel.writeString(pkg);
               this.mRemote.transact(3, parcel, (Parcel)null, 1);
            } finally {
               parcel.recycle();
            }

         }

         public void sendScanComplete() throws RemoteException {
            Parcel parcel = Parcel.obtain();

            try {
               parcel.writeInterfaceToken("com.cymezo.antivirus.protection.IScanCallBack");
               // sendScanComplete sends only the token, matching case 4, which reads no argument.
               this.mRemote.transact(4, parcel, (Parcel)null, 1);
            } finally {
               parcel.recycle();
            }

         }

         public void updateTotal( int size ) throws RemoteException {
            Parcel parcel = Parcel.obtain();

            try {
               parcel.writeInterfaceToken("com.cymezo.antivirus.protection.IScanCallBack");
               parcel.writeInt(size);
               // Code 5 reaches case 5, which reads exactly one int and passes it to updateTotal.
               this.mRemote.transact(5, parcel, (Parcel)null, 1);
            } finally {
               parcel.recycle();
            }

         }
      }
   }
}
