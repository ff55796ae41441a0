/*
 * Singleton that is created lazily on the first getInstance call, without locking.
 * isSetVirtualImage answers false on every call.
 */
package com.renberia.app.module.user.virtual;

public class virtualImageManager {
    private static virtualImageManager instance=null;
    public static virtualImageManager getInstance()
    {
        if(instance==null)instance=new virtualImageManager();
        return instance;
    }

    public Boolean isSetVirtualImage(){
        return false;//true 已设定 false 未设定
    }

    public String getVirtualImage(){
        return "";
    }

    public void openVirtualImageChoosePanel(){
    }

    public void saveVirtualImageInfo(){
    }
}
