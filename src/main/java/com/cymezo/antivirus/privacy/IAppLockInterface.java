/*
 * Lets a caller in the same process or across Binder ask an app-lock implementation to
 * authenticate a package, add a package, or run remove. Stub is the receiving side: a subclass
 * implements the three methods, and onTransact unpacks each incoming parcel and calls the matching
 * one. asInterface gives callers either the Stub itself or a Proxy that writes the interface token
 * and arguments into a parcel and sends it. Every proxied call is one-way, so the caller gets no
 * result back.
 */
package com.cymezo.antivirus.privacy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppLockInterface extends IInterface {
   void authenticate( String packageName ) throws RemoteException;

   void add( String packageName ) throws RemoteException;

   void remove() throws RemoteException;

   public abstract static class Stub extends Binder implements IAppLockInterface {
      private static final String DESCRIPTOR = "com.cymezo.antivirus.privacy.IAppLockInterface";
      /**
       * The switch in onTransact and the transact calls in Proxy use these codes as literals, so
       * renumbering means changing all three places.
       */
      static final int TRANSACTION_authenticate = 1;
      static final int TRANSACTION_add = 2;
      static final int TRANSACTION_remove = 3;

      public Stub() {
         // Registering this object under the descriptor is what lets queryLocalInterface in
         // asInterface find it when the caller shares the process.
         this.attachInterface(this, "com.cymezo.antivirus.privacy.IAppLockInterface");
      }

      public static IAppLockInterface asInterface( IBinder obj ) {
         Object result;
         if ( obj == null ) {
            result = null;
         } else {
            // A match means the object lives in this process and is used directly with no
            // parceling; otherwise calls go through a Proxy. A null binder gives back null.
            IInterface iin = obj.queryLocalInterface("com.cymezo.antivirus.privacy.IAppLockInterface");
            if ( iin != null && iin instanceof IAppLockInterface ) {
               result = (IAppLockInterface)iin;
            } else {
               result = new Proxy(obj);
            }
         }

         return (IAppLockInterface)result;
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException {
         boolean handled;
         switch(code) {
            case 1:
               // enforceInterface checks the token the Proxy wrote first and throws if it names
               // another interface, before any argument is read.
               data.enforceInterface("com.cymezo.antivirus.privacy.IAppLockInterface");
               String authPackage = data.readString();
               this.authenticate(authPackage);
               handled = true;
               break;
            case 2:
               data.enforceInterface("com.cymezo.antivirus.privacy.IAppLockInterface");
               String addPackage = data.readString();
               this.add(addPackage);
               handled = true;
               break;
            case 3:
               data.enforceInterface("com.cymezo.antivirus.privacy.IAppLockInterface");
               this.remove();
               handled = true;
               break;
            case 1598968902:
               // INTERFACE_TRANSACTION: reply with the descriptor
               reply.writeString("com.cymezo.antivirus.privacy.IAppLockInterface");
               handled = true;
               break;
            default:
               handled = super.onTransact(code, data, reply, flags);
         }

         return handled;
      }

      private static class Proxy implements IAppLockInterface {
         private IBinder mRemote;

         Proxy( IBinder remote ) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.cymezo.antivirus.privacy.IAppLockInterface";
         }

         public void authenticate( String packageName ) throws RemoteException {
            Parcel parcel = Parcel.obtain();

            try {
               parcel.writeInterfaceToken("com.cymezo.antivirus.privacy.IAppLockInterface");
               parcel.writeString(packageName);
               // Flag 1 is IBinder.FLAG_ONEWAY and the reply parcel is null, so transact returns
               // without waiting for authenticate to run on the other side.
               this.mRemote.transact(1, parcel, (Parcel)null, 1);
            } finally {
               // Recycling in finally returns the parcel to the pool even when transact throws a
               // RemoteException.
               parcel.recycle();
            }

         }

         public void add( String packageName ) throws RemoteException {
            Parcel parcel = Parcel.obtain();

            try {
               parcel.writeInterfaceToken("com.cymezo.antivirus.privacy.IAppLockInterface");
               parcel.writeString(packageName);
               this.mRemote.transact(2, parcel, (Parcel)null, 1);
            } finally {
               parcel.recycle();
            }

         }

         public void remove() throws RemoteException {
            Parcel parcel = Parcel.obtain();

            try {
               parcel.writeInterfaceToken("com.cymezo.antivirus.privacy.IAppLockInterface");
               // remove sends only the token, which is why the stub reads no argument for code 3.
               this.mRemote.transact(3, parcel, (Parcel)null, 1);
            } finally {
               parcel.recycle();
            }

         }
      }
   }
}
