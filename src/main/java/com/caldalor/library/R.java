package com.caldalor.library;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static int bga_refresh_loding=0x7f060003;
        public static int xlistview_arrow=0x7f060064;
    }
    public static final class id {
        private id() {}
        public static int iv_normal_refresh_footer_chrysanthemum=0x7f070077;
        public static int xlistview_footer_content=0x7f0700ef;
        public static int xlistview_footer_progressbar=0x7f0700f0;
        public static int xlistview_header_arrow=0x7f0700f1;
        public static int xlistview_header_content=0x7f0700f2;
        public static int xlistview_header_hint_textview=0x7f0700f3;
        public static int xlistview_header_progressbar=0x7f0700f4;
        public static int xlistview_header_text=0x7f0700f5;
    }
    public static final class layout {
        private layout() {}
        public static int xlistview_footer=0x7f090028;
        public static int xlistview_header=0x7f090029;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int bga_refresh_loading01=0x7f0b0000;
        public static int bga_refresh_loading02=0x7f0b0001;
        public static int bga_refresh_loading03=0x7f0b0002;
        public static int bga_refresh_loading04=0x7f0b0003;
        public static int bga_refresh_loading05=0x7f0b0004;
        public static int bga_refresh_loading06=0x7f0b0005;
        public static int bga_refresh_loading07=0x7f0b0006;
        public static int bga_refresh_loading08=0x7f0b0007;
        public static int bga_refresh_loading09=0x7f0b0008;
        public static int bga_refresh_loading10=0x7f0b0009;
        public static int bga_refresh_loading11=0x7f0b000a;
        public static int bga_refresh_loading12=0x7f0b000b;
    }
    public static final class string {
        private string() {}
        public static int app_name=0x7f0d000a;
        public static int xlistview_footer_hint_normal=0x7f0d0161;
        public static int xlistview_footer_hint_ready=0x7f0d0162;
        public static int xlistview_header_hint_loading=0x7f0d0163;
        public static int xlistview_header_hint_normal=0x7f0d0164;
        public static int xlistview_header_hint_ready=0x7f0d0165;
        public static int xlistview_header_last_time=0x7f0d0166;
    }
}
