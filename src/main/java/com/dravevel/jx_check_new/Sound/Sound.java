/*
 * Lazily creates one process-wide instance under a lock and keeps only the application context,
 * not the context passed in.
 */
package com.dravevel.jx_check_new.Sound;

import android.content.Context;

/**
 * 声音单例，保存应用 Context
 */
public class Sound {

    private static Sound sound;

    private Context context;

    private Sound(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Sound getInstance(Context context) {
        if (sound == null) {
            sound = new Sound(context);
        }
        return sound;
    }
}
