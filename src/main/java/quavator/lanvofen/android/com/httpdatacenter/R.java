package quavator.lanvofen.android.com.httpdatacenter;

public final class R {

    public static final class id {
        public static final int center_id = 2131623942;
    }

    public static final class string {
        public static final int app_name = 2131296320;
    }
}
