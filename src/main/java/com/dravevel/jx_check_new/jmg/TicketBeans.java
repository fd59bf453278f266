/*
 * Wraps a list of TicketBean in one Serializable object so the whole list can be serialized
 * together.
 */
package com.dravevel.jx_check_new.jmg;

import java.io.Serializable;
import java.util.ArrayList;

public class TicketBeans implements Serializable {
    ArrayList<TicketBean> beans;

    public ArrayList<TicketBean> getBeans() {
        return beans;
    }

    public void setBeans(ArrayList<TicketBean> beans) {
        this.beans = beans;
    }
}
