/*
 * Describes a cloud knowledge listing: storage usage for a user, a total, and file entries with
 * name, type, size, upload date, url and an int invalid flag. Each file also carries view-side
 * state beside the received fields: itemType, selectPos starting at -1, and a public isSelect
 * flag.
 */
package com.torrator.qingyan.bean;

import java.util.List;

public class CloudKnowledgeData {

    private StorageInfoBean storage_info;
    /**
     * Kept apart from files and read as received; nothing here derives it from the list's size.
     */
    private int total;
    private List<FilesBean> files;

    public List<FilesBean> getFiles() {
        return files;
    }

    public StorageInfoBean getStorage_info() {
        return storage_info;
    }

    public int getTotal() {
        return total;
    }

    public void setFiles(List<FilesBean> files) {
        this.files = files;
    }

    public void setStorage_info(StorageInfoBean storage_info) {
        this.storage_info = storage_info;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public static class StorageInfoBean {
        private int total;
        /**
         * Both values are ints, so use / total in integer arithmetic is 0 for any use below total.
         * For example, 30 / 100 gives 0.
         */
        private int use;
        private String user;

        public int getTotal() {
            return total;
        }

        public int getUse() {
            return use;
        }

        public String getUser() {
            return user;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setUse(int use) {
            this.use = use;
        }

        public void setUser(String user) {
            this.user = user;
        }
    }

    public static class FilesBean {

        /**
         * content_length is a long and size is an int; neither is derived from the other here.
         */
        private long content_length;
        private String icon;
        /**
         * An int, not a boolean, with a getter and no setter.
         */
        private int is_invalid;
        private String name;
        private int size;
        private String type;
        private String upload_date;
        private String url;
        private int selectPos = -1;

        private int itemType;

        //是否被选中
        public boolean isSelect;


        public long getContent_length() {
            return content_length;
        }

        public String getIcon() {
            return icon;
        }

        public int getIs_invalid() {
            return is_invalid;
        }

        public int getItemType() {
            return itemType;
        }

        public String getName() {
            return name;
        }

        public int getSize() {
            return size;
        }

        public String getType() {
            return type;
        }

        public String getUpload_date() {
            return upload_date;
        }

        public String getUrl() {
            return url;
        }

        public void setContent_length(long content_length) {
            this.content_length = content_length;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSize(int size) {
            this.size = size;
        }


        public void setUpload_date(String upload_date) {
            this.upload_date = upload_date;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
