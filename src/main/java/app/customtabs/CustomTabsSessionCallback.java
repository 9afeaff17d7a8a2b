package app.customtabs;

import android.os.IInterface;

/** The session callback a client hands to CustomTabsService; only its binder crosses the call. */
public interface CustomTabsSessionCallback extends IInterface {
}
