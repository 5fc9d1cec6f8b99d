// Stand-in for the XM analytics SDK (no registry serves it): the settings given at preInit.
package com.xm.xmcommon;

import com.xm.xmcommon.interfaces.config.ShuMeiParamConfig;
import com.xm.xmcommon.interfaces.config.XMCustomParams;

public class XMCommonConfig {
    final String appTypeId;
    final String appQid;
    final boolean test;
    final XMCustomParams customParams;

    private XMCommonConfig(Builder builder) {
        appTypeId = builder.appTypeId;
        appQid = builder.appQid;
        test = builder.test;
        customParams = builder.customParams;
    }

    public static class Builder {
        private String appTypeId;
        private String appQid;
        private boolean test;
        private XMCustomParams customParams;

        public Builder setAppTypeId(String appTypeId) {
            this.appTypeId = appTypeId;
            return this;
        }

        public Builder setAppQid(String appQid) {
            this.appQid = appQid;
            return this;
        }

        public Builder setTest(boolean test) {
            this.test = test;
            return this;
        }

        public Builder setCustomParams(XMCustomParams customParams) {
            this.customParams = customParams;
            return this;
        }

        public Builder setShuMeiParamConfig(ShuMeiParamConfig shuMeiParamConfig) {
            return this;
        }

        public XMCommonConfig build() {
            return new XMCommonConfig(this);
        }
    }
}
