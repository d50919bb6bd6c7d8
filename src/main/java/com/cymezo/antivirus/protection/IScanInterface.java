/*
 * Lets a client ask a scanning service to start or stop a scan, call getTotal, or pass it a
 * string. scanNow carries an IScanCallBack binder along with an int type, so the service receives
 * an object it can call back on. Stub unpacks each call and dispatches to the subclass, while
 * Proxy packs it and sends it one-way, so none of these calls returns anything to the caller.
 */
package com.cymezo.antivirus.protection;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScanInterface extends IInterface {
   void scanNow( IScanCallBack callback, int type ) throws RemoteException;

   void stopScan() throws RemoteException;

   void getTotal() throws RemoteException;

   void sendData( String data ) throws RemoteException;

   public abstract static class Stub extends Binder implements IScanInterface {
      private static final String DESCRIPTOR = "com.cymezo.antivirus.protection.IScanInterface";
      /**
       * These codes appear again as literals in onTransact and in Proxy, so all three places must
       * stay in step.
       */
      static final int TRANSACTION_scanNow = 1;
      static final int TRANSACTION_stopScan = 2;
      static final int TRANSACTION_getTotal = 3;
      static final int TRANSACTION_sendData = 4;

      public Stub() {
         this.attachInterface(this, "com.cymezo.antivirus.protection.IScanInterface");
      }

      public static IScanInterface asInterface( IBinder obj ) {
         Object result;
         if ( obj == null ) {
            result = null;
         } else {
            // A same-process object is returned as is; any other binder is wrapped in a Proxy, and
            // a null binder gives null.
            IInterface iin = obj.queryLocalInterface("com.cymezo.antivirus.protection.IScanInterface");
            if ( iin != null && iin instanceof IScanInterface ) {
               result = (IScanInterface)iin;
            } else {
               result = new Proxy(obj);
            }
         }

         return (IScanInterface)result;
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException {
         boolean handled;
         switch(code) {
            case 1:
               data.enforceInterface("com.cymezo.antivirus.protection.IScanInterface");
               // The callback arrives as a raw binder and is turned back into an IScanCallBack; a
               // null binder becomes a null callback, and a binder from another process becomes an
               // IScanCallBack Proxy.
               IScanCallBack callback = com.cymezo.antivirus.protection.IScanCallBack.Stub.asInterface(data.readStrongBinder());
               int type = data.readInt();
               this.scanNow(callback, type);
               handled = true;
               break;
            case 2:
               data.enforceInterface("com.cymezo.antivirus.protection.IScanInterface");
               this.stopScan();
               handled = true;
               break;
            case 3:
               data.enforceInterface("com.cymezo.antivirus.protection.IScanInterface");
               // getTotal has no arguments, and the one-way call brings no reply parcel, so this
               // case writes nothing back.
               this.getTotal();
               handled = true;
               break;
            case 4:
               data.enforceInterface("com.cymezo.antivirus.protection.IScanInterface");
               String payload = data.readString();
               this.sendData(payload);
               handled = true;
               break;
            case 1598968902:
               // INTERFACE_TRANSACTION: reply with the descriptor
               reply.writeString("com.cymezo.antivirus.protection.IScanInterface");
               handled = true;
               break;
            default:
               handled = super.onTransact(code, data, reply, flags);
         }

         return handled;
      }

      private static class Proxy implements IScanInterface {
         private IBinder mRemote;

         Proxy( IBinder remote ) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.cymezo.antivirus.protection.IScanInterface";
         }

         public void scanNow( IScanCallBack callback, int type ) throws RemoteException {
            Parcel parcel = Parcel.obtain();

            try {
               parcel.writeInterfaceToken("com.cymezo.antivirus.protection.IScanInterface");
               IBinder binder;
               // A null callback is allowed: a null binder is written, and the stub side then
               // passes null to scanNow.
               if ( callback != null ) {
                  binder = callback.asBinder();
               } else {
                  binder = null;
               }

               // The binder is written before the type because case 1 reads readStrongBinder first
               // and readInt second.
               parcel.writeStrongBinder(binder);
               parcel.writeInt(type);
               // Flag 1 is IBinder.FLAG_ONEWAY with a null reply, so scanNow returns here without
               // waiting for the remote scanNow to run.
               this.mRemote.transact(1, parcel, (Parcel)null, 1);
            } finally {
               // Recycling in finally returns the parcel to the pool even when transact throws.
               parcel.recycle();
            }

         }

         public void stopScan() throws RemoteException {
            Parcel parcel = Parcel.obtain();

            try {
               parcel.writeInterfaceToken("com.cymezo.antivirus.protection.IScanInterface");
               this.mRemote.transact(2, parcel, (Parcel)null, 1);
            } finally {
               parcel.recycle();
            }

         }

         public void getTotal() throws RemoteException {
            Parcel parcel = Parcel.obtain();

            try {
               parcel.writeInterfaceToken("com.cymezo.antivirus.protection.IScanInterface");
               this.mRemote.transact(3, parcel, (Parcel)null, 1);
            } finally {
               parcel.recycle();
            }

         }

         public void sendData( String data ) throws RemoteException {
            Parcel parcel = Parcel.obtain();

            try {
               parcel.writeInterfaceToken("com.cymezo.antivirus.protection.IScanInterface");
               parcel.writeString(data);
               this.mRemote.transact(4, parcel, (Parcel)null, 1);
            } finally {
               parcel.recycle();
            }

         }
      }
   }
}
