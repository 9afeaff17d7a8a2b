package app.prefs;

import com.melvalia.video.status.whatsapp.enums.AdapterItemTypes;
import com.melvalia.video.status.whatsapp.model.DataBean;

/** App-wide values: broadcast actions, the share link, the list marker rows and the click clocks. */
public final class AppConstants {
    /** Time of the last accepted click (SystemClock.elapsedRealtime), shared by the debounced handlers. */
    public static long lastClickTime = 0L;
    public static long lastBackClickTime = 0L;

    /** The app's share link; the splash replaces it with the server's BITLY_URL when one is set. */
    public static String shareLink = "https://play.google.com/store/apps/details?id=com.melvalia.video.status.whatsapp";
    /** The image in filesDir/media that "share app" attaches when present. */
    public static final String mediaFileName = "share_app.png";

    public static final String downloadAction = "com.melvalia.video.status.whatsapp.DOWNLOADED";
    public static final String REFRESH_ACTION = "com.melvalia.video.status.whatsapp.REFRESH_SAVED";
    public static final String LIKE_UPDATE_ACTION = "com.melvalia.video.status.whatsapp.LIKE_UPDATE";
    public static final String downloadStateAction = "com.melvalia.video.status.whatsapp.RETRY_DETAIL";
    public static final String ACTION_RETRY_CONTENTS = "com.melvalia.video.status.whatsapp.RETRY_CONTENTS";

    /** The progress row put at the end of a list while a page loads. */
    public static final DataBean PROGRESS_MARKER = new DataBean();
    /** The "rate the app" row of the newest feed. */
    public static final DataBean RATE_ITEM = new DataBean();

    static {
        PROGRESS_MARKER.setViewType(AdapterItemTypes.TYPE_PROGRESS);
        RATE_ITEM.setViewType(AdapterItemTypes.TYPE_RATE);
    }

    private AppConstants() {
    }
}
