/*
 * Plain data holder for two lists of image entries, boys and girls. Each ImageModel carries an id,
 * an image string, an integer VIP flag and a nested Size holding height and width. The classes
 * hold no logic beyond getters and setters.
 */
package com.renberia.app.module.user.virtual.model;

import java.util.List;

public class VirtualImageConfig {
    private List<ImageModel> boys;

    private List<ImageModel> girls;
    public void setBoys(List<ImageModel> boys){
        this.boys = boys;
    }
    public List<ImageModel> getBoys(){return this.boys;}
    public void setGirls(List<ImageModel> girls){
        this.girls = girls;
    }
    public List<ImageModel> getGirls(){
        return this.girls;
    }
    /**
     * ImageModel is a non-static inner class, so creating one directly in code needs an enclosing
     * instance, as in config.new ImageModel().
     */
    public class ImageModel{
        private String id;
        private String image;
        private int isVip;
        /**
         * There is no setter for size, so it stays null unless something assigns the field
         * reflectively.
         */
        private Size size;
        public Size getSize(){return size;}
        public void setId(String val){
            this.id = val;
        }
        public String getId(){
            return this.id;
        }
        public void setImage(String val){
            this.image = val;
        }
        public String getImage(){
            return this.image;
        }
        public void setIsVip(int val){
            this.isVip = val;
        }
        public int getIsVip(){
            return this.isVip;
        }
        /**
         * Size has only getters and no constructor arguments, so width and height stay 0 unless
         * they are set reflectively.
         */
        public class Size{
            private int height;
            private int width;

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        }
    }
}
