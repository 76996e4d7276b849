package com.huawei.hms.network.file;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int huawei_module_network_services = 0x7f030001;

        private array() {
        }
    }

    public static final class string {
        public static final int networkkit_httpdns_domain = 0x7f1201cb;
        public static final int spec_ip_0 = 0x7f1201df;
        public static final int spec_ip_1 = 0x7f1201e0;
        public static final int spec_ip_2 = 0x7f1201e1;

        private string() {
        }
    }
}
