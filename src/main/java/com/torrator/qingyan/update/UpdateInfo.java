package com.torrator.qingyan.update;

import java.util.List;

public class UpdateInfo {
    public String title;  //更新信息标题
    public String description;  //更新说明
    public String id;  //更新唯一标识
    public String version;  //版本号
    public int vercode;  //版本号数字表示
    public String url;  //安装包地址
    public int over_begin;  //适用版本范围起始
    public int over_end;  //适用版本范围终止
    public List<String> models;  //机型白名单
    public List<String> frs;  //渠道白名单
    public List<String> deviceids;  //设备白名单
    public boolean isCancle; //提示框是否可取消
    public int interval;  //提示时间间隔 单位小时
    public String md5;  //安装包MD5
    public int updatetype;  //升级类型
}
