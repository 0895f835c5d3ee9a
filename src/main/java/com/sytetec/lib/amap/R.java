package com.sytetec.lib.amap;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020444;
    }
    public static final class id {
        public static final int map=0x7f0a0099;
    }
    public static final class layout {
        public static final int activity_main=0x7f03002d;
    }
    public static final class string {
        public static final int app_name=0x7f0b000d;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c008b;
        public static final int AppTheme=0x7f0c008c;
    }
}
