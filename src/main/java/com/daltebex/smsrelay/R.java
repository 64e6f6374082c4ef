package com.daltebex.smsrelay;

public final class R {
    private R() {
    }

    public static final class color {
        public static int colorBackground = 2131034163;
        public static int colorError = 2131034164;
        public static int colorErrorContainer = 2131034165;
        public static int colorOnBackground = 2131034166;
        public static int colorOnError = 2131034167;
        public static int colorOnErrorContainer = 2131034168;
        public static int colorOnPrimary = 2131034169;
        public static int colorOnPrimaryContainer = 2131034170;
        public static int colorOnSecondary = 2131034171;
        public static int colorOnSecondaryContainer = 2131034172;
        public static int colorOnSurface = 2131034173;
        public static int colorOnSurfaceVariant = 2131034174;
        public static int colorOnTertiary = 2131034175;
        public static int colorOnTertiaryContainer = 2131034176;
        public static int colorPrimary = 2131034177;
        public static int colorPrimaryContainer = 2131034178;
        public static int colorSecondary = 2131034179;
        public static int colorSecondaryContainer = 2131034180;
        public static int colorSurface = 2131034181;
        public static int colorSurfaceVariant = 2131034182;
        public static int colorTertiary = 2131034183;
        public static int colorTertiaryContainer = 2131034184;
        public static int outline = 2131035071;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165352;
        public static int ic_launcher_foreground = 2131165353;
        public static int log_background_border = 2131165366;

        private drawable() {
        }
    }

    public static final class id {
        public static int alarmPermissionBtn = 2131230795;
        public static int alarmPermissionStatusTextView = 2131230796;
        public static int batteryOptimizationBtn = 2131230819;
        public static int batteryOptimizationStatusTextView = 2131230820;
        public static int clearLogsBtn = 2131230853;
        public static int copyTokenBtn = 2131230869;
        public static int fcmTokenTextView = 2131230926;
        public static int logMessage = 2131230988;
        public static int logRecyclerView = 2131230989;
        public static int logTimestamp = 2131230990;
        public static int startBtn = 2131231174;
        public static int statusTextView = 2131231181;
        public static int stopBtn = 2131231183;
        public static int toolbar = 2131231223;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int log_item = 2131427377;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131755038;
        public static int copy_token = 2131755075;
        public static int gcm_defaultSenderId = 2131755085;
        public static int google_api_key = 2131755086;
        public static int google_app_id = 2131755087;
        public static int google_crash_reporting_api_key = 2131755088;
        public static int google_storage_bucket = 2131755089;
        public static int listening_to_outbox = 2131755093;
        public static int notification_channel_name = 2131755201;
        public static int notification_listening = 2131755202;
        public static int notification_title = 2131755203;
        public static int notification_waiting_for_token = 2131755204;
        public static int permissions_set_ready = 2131755210;
        public static int project_id = 2131755211;
        public static int token_copied = 2131755219;
        public static int token_message = 2131755220;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_DalteBexSMS = 2131821163;

        private style() {
        }
    }
}
