/*
 * Holds group configs, each with index and brand config strings.
 */
package com.torrator.qingyan.bean;

import java.util.List;

public class GroupData {
    public List<GroupInfo> groups;

    public static class GroupInfo{
        public String index_conf;

        public String brand_conf;
    }
}
