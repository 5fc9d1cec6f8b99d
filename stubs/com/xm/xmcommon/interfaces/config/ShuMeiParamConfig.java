// Stand-in for the XM analytics SDK (no registry serves it): the ShuMei device-id settings.
package com.xm.xmcommon.interfaces.config;

public class ShuMeiParamConfig {
    private String organization;
    private String appid;

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }
}
