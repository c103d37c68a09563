package com.elteren.feishuteleprompter.android;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int app_icon_source = 0x7f08004f;

        public static final int ic_launcher_background = 0x7f0800af;

        public static final int ic_launcher_foreground = 0x7f0800b0;

        public static final int ic_stage_check = 0x7f0800b1;

        public static final int ic_stage_minimize_2 = 0x7f0800b2;

        public static final int ic_stage_move = 0x7f0800b3;

        public static final int ic_stage_rotate_cw = 0x7f0800b4;

        public static final int ic_stage_settings = 0x7f0800b5;

        private drawable() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0e0000;

        public static final int ic_launcher_round = 0x7f0e0001;

        private mipmap() {}
    }

    public static final class string {
        public static final int add_script = 0x7f10001b;

        public static final int add_script_hint = 0x7f10001c;

        public static final int ai_follow = 0x7f10001d;

        public static final int alignment = 0x7f10001e;

        public static final int app_name = 0x7f100020;

        public static final int back = 0x7f100022;

        public static final int cancel = 0x7f10002a;

        public static final int character_count = 0x7f10002b;

        public static final int confirm = 0x7f10002e;

        public static final int constant_speed = 0x7f10002f;

        public static final int countdown = 0x7f100030;

        public static final int create_hint = 0x7f100031;

        public static final int delete = 0x7f100034;

        public static final int delete_confirm_message = 0x7f100035;

        public static final int delete_confirm_title = 0x7f100036;

        public static final int document_library = 0x7f100037;

        public static final int edit = 0x7f100039;

        public static final int eye_guide = 0x7f10006e;

        public static final int feishu = 0x7f10006f;

        public static final int feishu_sync = 0x7f100070;

        public static final int font_size = 0x7f100071;

        public static final int hide_annotations = 0x7f100072;

        public static final int line_height = 0x7f100075;

        public static final int local = 0x7f100076;

        public static final int loop = 0x7f100077;

        public static final int merge = 0x7f1000b2;

        public static final int mirror = 0x7f1000b3;

        public static final int my_documents = 0x7f1000b4;

        public static final int nav_calendar = 0x7f1000b5;

        public static final int nav_editor = 0x7f1000b6;

        public static final int nav_library = 0x7f1000b7;

        public static final int nav_preview = 0x7f1000b8;

        public static final int nav_prompter = 0x7f1000b9;

        public static final int new_document = 0x7f1000bb;

        public static final int new_script = 0x7f1000bc;

        public static final int no_documents = 0x7f1000bd;

        public static final int no_search_results = 0x7f1000be;

        public static final int pause_recording = 0x7f1000c0;

        public static final int preview = 0x7f1000c1;

        public static final int prompter = 0x7f1000c2;

        public static final int record = 0x7f1000c5;

        public static final int resume_recording = 0x7f1000c6;

        public static final int rotation = 0x7f1000c7;

        public static final int save = 0x7f1000c8;

        public static final int search = 0x7f1000c9;

        public static final int search_my_scripts = 0x7f1000cb;

        public static final int segment = 0x7f1000cc;

        public static final int settings = 0x7f1000ce;

        public static final int start_recording = 0x7f1000d0;

        public static final int stop_recording = 0x7f1000d5;

        public static final int sync_feishu_docs = 0x7f1000d7;

        public static final int sync_feishu_subtitle = 0x7f1000d8;

        private string() {}
    }

    public static final class style {
        public static final int Theme_FeishuTeleprompter = 0x7f11012e;

        private style() {}
    }

    public static final class xml {
        public static final int backup_rules = 0x7f130000;

        public static final int data_extraction_rules = 0x7f130001;

        private xml() {}
    }
}
