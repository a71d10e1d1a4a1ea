package net.zenbezo.jiggling2;

public final class R {
    private R() {}
    public static final class color {
        public static int black=0x7f050021;
        public static int purple_200=0x7f0503a3;
        public static int purple_500=0x7f0503a4;
        public static int purple_700=0x7f0503a5;
        public static int teal_200=0x7f0503b2;
        public static int teal_700=0x7f0503b3;
        public static int white=0x7f0503b6;
        private color() {}
    }

    public static final class drawable {
        public static int button_activate=0x7f070082;
        public static int button_active2=0x7f070083;
        public static int button_nonactive=0x7f070084;
        public static int deletebutton=0x7f070085;
        public static int ic_launcher_background=0x7f070097;
        public static int ic_launcher_foreground=0x7f070098;
        public static int start_button=0x7f0700eb;
        public static int stop_button=0x7f0700ec;
        private drawable() {}
    }

    public static final class id {
        public static int Jiggling=0x7f080005;
        public static int JigglingTotal=0x7f080006;
        public static int btnDelete=0x7f08006b;
        public static int btnStart=0x7f08006c;
        public static int btnStop=0x7f08006d;
        public static int imgv=0x7f0800ec;
        public static int listRecords=0x7f080100;
        public static int text1=0x7f0801d5;
        public static int txtTimer=0x7f0801f9;
        public static int txtTodayDate=0x7f0801fa;
        public static int txtTodayTotal=0x7f0801fb;
        private id() {}
    }

    public static final class layout {
        public static int activity_main=0x7f0b001c;
        public static int list_item_large=0x7f0b002f;
        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher=0x7f0d0000;
        public static int ic_launcher_foreground=0x7f0d0001;
        public static int ic_launcher_round=0x7f0d0002;
        private mipmap() {}
    }

    public static final class raw {
        public static int jig=0x7f0f0000;
        private raw() {}
    }

    public static final class string {
        public static int app_name=0x7f10001c;
        private string() {}
    }

    public static final class style {
        public static int Base_Theme_Jiggling2=0x7f110058;
        public static int Theme_Jiggling2=0x7f11026c;
        private style() {}
    }

    public static final class xml {
        public static int backup_rules=0x7f130000;
        public static int data_extraction_rules=0x7f130001;
        private xml() {}
    }
}
