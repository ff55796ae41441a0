/*
 * Serializable holder for a list of banner images, each pairing an image URL with a story work
 * name.
 */
package com.renberia.app.module.home;

import java.io.Serializable;
import java.util.List;

public class StoryBannerBean implements Serializable {


    private List<Imgs> imgs;

    public void setImgs(List<Imgs> imgs){
       this.imgs = imgs;
    }
    public List<Imgs> getImgs(){
       return  this.imgs;
    }


    /**
     * A non-static inner class, so each Imgs instance keeps a reference to its enclosing
     * StoryBannerBean.
     */
    public class Imgs implements Serializable{

        private String imgUrl;

        private String workName;

        public void setImgUrl(String imgUrl){
            this.imgUrl = imgUrl;
        }
        public String getImgUrl(){
            return  this.imgUrl;
        }
        public void setWorkName(String workName){
            this.workName = workName;
        }
        public String getWorkName(){
            return  this.workName;
        }
    }

}
