// Stand-in for the XM analytics SDK (no registry serves it): the ShuMei device-id settings, which
// this stand-in, with no device-id service, does not use.
package com.xm.xmcommon.interfaces.config;

public class ShuMeiParamConfig {
    public void setOrganization(String organization) {
    }

    public void setAppid(String appid) {
    }
}
