// Stand-in for the XM analytics SDK (no registry serves it): one activity log entry.
package com.xm.xmlog.bean;

public class XMActivityBean {
    private final String actentryid;
    private final String entrytype;
    private final String materialid;
    private final String type;
    private final String actid;
    private final String subactid;

    private XMActivityBean(Builder builder) {
        actentryid = builder.actentryid;
        entrytype = builder.entrytype;
        materialid = builder.materialid;
        type = builder.type;
        actid = builder.actid;
        subactid = builder.subactid;
    }

    @Override
    public String toString() {
        return "actentryid=" + actentryid + " entrytype=" + entrytype + " materialid=" + materialid
                + " type=" + type + " actid=" + actid + " subactid=" + subactid;
    }

    public static class Builder {
        private String actentryid;
        private String entrytype;
        private String materialid;
        private String type;
        private String actid;
        private String subactid;

        public Builder setActentryid(String actentryid) {
            this.actentryid = actentryid;
            return this;
        }

        public Builder setEntrytype(String entrytype) {
            this.entrytype = entrytype;
            return this;
        }

        public Builder setMaterialid(String materialid) {
            this.materialid = materialid;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setActid(String actid) {
            this.actid = actid;
            return this;
        }

        public Builder setSubactid(String subactid) {
            this.subactid = subactid;
            return this;
        }

        public XMActivityBean build() {
            return new XMActivityBean(this);
        }
    }
}
