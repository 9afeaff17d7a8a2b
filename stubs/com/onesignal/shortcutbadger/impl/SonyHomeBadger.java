// Stand-in for OneSignal's bundled ShortcutBadger SonyHomeBadger: a type only (the app passes it and never
// calls it).
package com.onesignal.shortcutbadger.impl;

public class SonyHomeBadger {
}
