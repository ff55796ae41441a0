/*
 * Serializable holder for a list of newbie works: NewBieBean wraps one NewBie, whose works list,
 * exposed as getList and setList, holds Works entries made of an id and a work name.
 */
package com.renberia.app.module.main.recommend;

import java.io.Serializable;
import java.util.List;

public class NewBieBean implements Serializable {

    private NewBie newBie;

    public NewBie getNewBie() {
        return newBie;
    }

    public void setNewBie(NewBie newBie) {
        this.newBie = newBie;
    }

    public class NewBie implements Serializable{

        private List<Works> works;

        public List<Works> getList() {
            return works;
        }

        public void setList(List<Works> list) {
            works = list;
        }

        /**
         * As inner classes, NewBie and Works each hold a hidden reference to their enclosing
         * instance, which Java serialization writes as well; this works because both enclosing
         * classes implement Serializable.
         */
        public class Works implements Serializable{
            private String id;
            private String workname;

            public void setWorkname(String t) {
                workname = t;
            }

            public String getWorkname() {
                return workname;
            }

            public void setId(String t) {
                id = t;
            }

            public String getId() {
                return id;
            }
        }
    }
}
