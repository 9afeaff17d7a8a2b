package app.badge.sony;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import com.onesignal.shortcutbadger.impl.SonyHomeBadger;

// The badger argument is accepted but not used.
public class SonyBadgeQueryHandler extends AsyncQueryHandler
{
    public SonyBadgeQueryHandler(final SonyHomeBadger sonyHomeBadger, final ContentResolver cr)
    {
        // AsyncQueryHandler is a Handler, so the constructing thread needs a Looper.
        super(cr);
    }
}
