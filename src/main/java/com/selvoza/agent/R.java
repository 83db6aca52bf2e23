package com.selvoza.agent;

/** Application-level resource IDs */
public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 0x7f090001;
        private string() {}
    }

    public static final class color {
        public static int brand = 0x7f020002;
        public static int brand_dark = 0x7f020003;
        public static int white = 0x7f02000a;
        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;
        private mipmap() {}
    }

    public static final class style {
        public static int Theme_VarahiAgent = 0x7f0a000a;
        private style() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f040006;
        public static int ic_launcher_foreground = 0x7f040007;
        public static int vfc_logo = 0x7f040015;
        private drawable() {}
    }
}
