/*
 * Stand-in for the national online identity sign-in's request (cn.wh.auth.bean.WParams); see
 * cn.wh.auth.WAuthService.
 */
package cn.wh.auth.bean;

public class WParams {
    public final String orgId;
    public final String appId;
    public final String bizSeq;
    public final int type;

    public WParams(String orgId, String appId, String bizSeq, int type) {
        this.orgId = orgId;
        this.appId = appId;
        this.bizSeq = bizSeq;
        this.type = type;
    }
}
