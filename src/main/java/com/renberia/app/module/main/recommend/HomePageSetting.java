/*
 * Holds display settings for three home-page sections, each an inner class with fixed title,
 * description and "more" label text. The outer instance creates one object of each section when it
 * is built, so the three section getters never return null. Only the newbie section carries
 * mutable data: its work list, whose Work entries hold just an id and a work name. The other two
 * sections instead carry a maximum item count of 4.
 */
package com.renberia.app.module.main.recommend;

import java.util.List;

public class HomePageSetting {

    /**
     * These are non-static inner classes, so each section object is bound to this outer instance
     * and is created in the field initialisers.
     */
    private TreasureTrove treasureTrove = new TreasureTrove();
    private History history = new History();
    private Newbie newbie = new Newbie();

    public TreasureTrove getTreasureTrove() {
        return treasureTrove;
    }

    public class TreasureTrove {
        private String title = "宝藏佳作";
        private String des = "精品内容";
        private String moreText = "更多";
        /**
         * No setter exists, so the cap stays 4 for every instance; callers read it through
         * getMaxSize.
         */
        private int maxSize = 4;

        public String getTitle() {
            return title;
        }

        public String getDes() {
            return des;
        }

        public int getMaxSize() {
            return maxSize;
        }

        public String getMoreText() {
            return moreText;
        }
    }

    public History getHistory() {
        return history;
    }

    public class History {
        private String title = "历史追踪";
        private String des = "你玩过的作品";
        private String moreText = "更多";
        private int maxSize = 4;

        public String getTitle() {
            return title;
        }

        public String getDes() {
            return des;
        }

        public int getMaxSize() {
            return maxSize;
        }

        public String getMoreText() {
            return moreText;
        }
    }

    public Newbie getNewbie() {
        return newbie;
    }

    public class Newbie {
        private String title = "新人专享";
        private String des = "新人专享作品，限时免费";
        private String moreText = "更多";
        /**
         * Unlike the text fields, this has no default, so getWorks returns null until setWorks is
         * called.
         */
        private List<Work> works;

        public String getTitle() {
            return title;
        }

        public String getDes() {
            return des;
        }

        public String getMoreText() {
            return moreText;
        }

        public List<Work> getWorks() {
            return works;
        }

        public void setWorks(List<Work> works) {
            this.works = works;
        }

        public class Work {
            private String id;
            private String workname;

            public String getWorkName() {
                return workname;
            }

            public void setWorkName(String workname) {
                this.workname = workname;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }
    }
}
