/*
 * Holds one page of agents from an agentlist element, together with the count and the totalcount
 * values.
 */
package com.lorranix.android.xml;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class AgentsList implements Serializable {

    private static final long serialVersionUID = 4285024733499823849L;

    /**
     * These fields are ints, so they read as 0 when count or totalcount is absent.
     */
    @Element(name = "count", required = false)
    private int count;

    @Element(name = "totalcount", required = false)
    private int totalCount;

    private List<Agent> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * The list is mapped through this getter and setter pair, whose annotations must keep the same
     * name and entry. Each agent element becomes one Agent in the list.
     */
    @ElementList(name = "agentlist", entry = "agent")
    public List<Agent> getList() {
        return list;
    }

    @ElementList(name = "agentlist", entry = "agent")
    public void setList(List<Agent> list) {
        this.list = list;
    }
}
