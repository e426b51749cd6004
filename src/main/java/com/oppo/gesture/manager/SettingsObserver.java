/*
 * Watches one Settings.System value and reports it as on or off to the subclass's onUpdate. The
 * constructor registers for changes on the setting's URI and then reads it once. That first read
 * is passed on only when the value is on; every later change is passed on either way.
 */
package com.oppo.gesture.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

public abstract class SettingsObserver extends ContentObserver {
        String mTarget;
        Context mContext;
        boolean isInit = true;
        public SettingsObserver(Context context, Handler handler, String target) {
            super(handler);
            mTarget = target;
            mContext = context;
            ContentResolver resolver = mContext.getContentResolver();
            resolver.registerContentObserver(Settings.System.getUriFor(mTarget),
                    false, this);
            // Runs inside the constructor, so the subclass's onUpdate can fire before the
            // subclass's own construction finishes.
            update();
        }

        abstract void onUpdate(boolean on);

        @Override
        public void onChange(boolean selfChange) {
            update();
        }

        public void update() {
            ContentResolver resolver = mContext.getContentResolver();
            // Any non-zero value counts as on; a setting that does not exist reads as 0, that is
            // off.
            boolean on = (Settings.System.getInt(resolver, mTarget, 0) != 0);
            // Only the first read can be dropped, and only when it is off, so a setting that
            // starts off produces no removal.
            if(isInit){
                isInit = false;
                if(!on) return ;
            }
            onUpdate(on);
        }
    }
