/*
 * Holds the payPageSetting section that MobileAPI.queryPayDescription requests for one work name:
 * a String-to-String type map and a Work block with button, description, title, work name and
 * image URL strings.
 */
package com.renberia.app.api;

import java.io.Serializable;
import java.util.HashMap;

public class PayPageSettingEntity implements Serializable {
    /**
     * The single field name payPageSetting matches the field requested in the dispatch params.
     */
    private PayPageSetting payPageSetting;

    public void setPayPageSetting(PayPageSetting payPageSetting) {
        this.payPageSetting = payPageSetting;
    }

    public PayPageSetting getPayPageSetting() {
        return payPageSetting;
    }

    /**
     * PayPageSetting and Work are inner classes, not static, so each instance belongs to an
     * enclosing instance, and Java serialization writes that enclosing object along with it.
     */
    public class PayPageSetting implements Serializable{
        private HashMap<String,String> type;
        private Work work;

        public void setWork(Work work) {
            this.work = work;
        }

        public Work getWork() {
            return work;
        }

        public void setType(HashMap<String, String> type) {
            this.type = type;
        }

        public HashMap<String, String> getType() {
            return type;
        }

        public class Work implements Serializable{
            private String button;
            private String des;
            private String title;
            private String workname;

            public String getUrlImage() {
                return urlImage;
            }

            public void setUrlImage(String urlImage) {
                this.urlImage = urlImage;
            }

            private String urlImage;

            public void setButton(String button) {
                this.button = button;
            }

            public String getButton() {
                return button;
            }

            public void setDes(String des) {
                this.des = des;
            }

            public String getDes() {
                return des;
            }

            public String getWorkname() {
                return workname;
            }

            public void setWorkname(String workname) {
                this.workname = workname;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
