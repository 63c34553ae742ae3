/*
 * Keeps a static registry of callbacks keyed by a callback id, so each registration fires at most
 * once.
 */
package com.gardaza.ane.java;

import java.util.HashMap;

public class CallbackManager {
    public interface MyCallback<T>  {
        public void invoke(T t);
    }
    private static final HashMap<Object,MyCallback> mCallBackMgmt =new HashMap<Object,MyCallback>();
    public static void remove(Object cbid){
        if(mCallBackMgmt.containsKey(cbid)){
            mCallBackMgmt.remove(cbid);
        }
    }
    public static void add(Object cbid,MyCallback action){
        mCallBackMgmt.put(cbid,action);
    }
    public static Boolean invoke(Object cbid){
        // invoke removes the entry before running it with a null argument. It returns false when
        // no callback is registered for cbid.
        MyCallback action =mCallBackMgmt.remove(cbid);
        if(action !=null) {
            action.invoke(null);
            return true;
        }
        return false;
    }
}
