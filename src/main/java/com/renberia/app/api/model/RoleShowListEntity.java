/*
 * Parsed role-show data: one RoleShowInfo per sex, each with a role id, a status, a task id, a
 * list of guide steps and a display size. Every nested value has only a getter, except Guide's
 * local_bg.
 */
package com.renberia.app.api.model;

import java.util.List;

/**
 * One entry of the "roleShow/roleShow" app config: the role shown to boys and to girls.
 */
public class RoleShowListEntity {
    private RoleShowInfo boy;
    private RoleShowInfo girl;

    public RoleShowInfo getBoy() {
        return boy;
    }

    public RoleShowInfo getGirl() {
        return girl;
    }

    /**
     * Any field absent from the parsed data stays at its default: 0 for the ints, null for the
     * strings, the guide list and size.
     */
    public static class RoleShowInfo {
        private int role_id;
        private int status;
        private String show_task_id;
        private List<Guide> guide;
        private Size size;

        public int getRole_id() {
            return role_id;
        }

        public int getStatus() {
            return status;
        }

        public String getShow_task_id() {
            return show_task_id;
        }

        public List<Guide> getGuide() {
            return guide;
        }

        public Size getSize() {
            return size;
        }

        public static class Size {
            private int width;
            private int height;

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        }

        public static class Guide {
            private String audio;
            private String head_portrait;
            private String local_bg;
            private String name;
            private String text;

            public String getAudio() {
                return audio;
            }

            public String getHead_portrait() {
                return head_portrait;
            }

            public String getLocal_bg() {
                return local_bg;
            }

            /**
             * The only setter here, so local_bg is the one value that can be replaced after
             * parsing; the other guide fields stay as parsed.
             */
            public void setLocal_bg(String local_bg) {
                this.local_bg = local_bg;
            }

            public String getName() {
                return name;
            }

            public String getText() {
                return text;
            }
        }
    }
}
