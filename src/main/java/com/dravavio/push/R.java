package com.dravavio.push;

/**
 *  auto generate R for library, not use extends.
 */
public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int push_pure_close = 0x7f080692;
        public static final int stat_sys_third_app_notify = 0x7f080b69;
        private drawable() {
        }
    }

    public static final class xml {
        public static final int filepaths = 0x7f140001;
        private xml() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f11001d;
        public static final int system_default_channel = 0x7f11012b;
        private string() {
        }
    }

    public static final class layout {
        public static final int mfr_message_layout = 0x7f0d0115;
        public static final int push_expandable_big_image_notification = 0x7f0d0144;
        public static final int push_expandable_big_text_notification = 0x7f0d0145;
        public static final int push_pure_pic_notification_f6 = 0x7f0d0146;
        public static final int push_pure_pic_notification_f7 = 0x7f0d0147;
        public static final int push_pure_pic_notification_f8 = 0x7f0d0148;
        public static final int push_pure_pic_notification_f9 = 0x7f0d0149;
        public static final int push_pure_pic_notification_f9_275 = 0x7f0d014a;
        public static final int push_pure_pic_notification_f9_337 = 0x7f0d014b;
        public static final int upush_notification_banner_layout = 0x7f0d0163;
        private layout() {
        }
    }

    public static final class id {
        public static final int push_big_bigtext_defaultView = 0x7f0a0321;
        public static final int push_big_bigview_defaultView = 0x7f0a0322;
        public static final int push_big_defaultView = 0x7f0a0323;
        public static final int push_big_notification = 0x7f0a0324;
        public static final int push_big_notification_content = 0x7f0a0325;
        public static final int push_big_notification_date = 0x7f0a0326;
        public static final int push_big_notification_icon = 0x7f0a0327;
        public static final int push_big_notification_icon2 = 0x7f0a0328;
        public static final int push_big_notification_title = 0x7f0a0329;
        public static final int push_big_pic_default_Content = 0x7f0a032a;
        public static final int push_big_text_notification_area = 0x7f0a032b;
        public static final int push_pure_bigview_banner = 0x7f0a032c;
        public static final int push_pure_bigview_expanded = 0x7f0a032d;
        public static final int push_pure_close = 0x7f0a032e;
        public static final int upush_notification_banner = 0x7f0a046c;
        private id() {
        }
    }
}
