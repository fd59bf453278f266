/*
 * Plays, pauses or stops a single sound on request, driven by the integer "type" extra of each
 * start intent and matched against constants from MainActivityHttpNewInterfaceXDL. A play request
 * either loads a raw resource or streams a clip from the voice host kept in MyApplication. The one
 * player is replaced on every play and released when the service is destroyed. Binding isn't
 * supported.
 */
package com.dravevel.jx_check_new.check;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

public class PlayingMusicServices extends Service {

    private MediaPlayer mediaPlayer;
    private boolean isStop = true;

    @Override
    public void onCreate() {
        super.onCreate();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing type gives -1, which falls to default and does nothing.
        int type = intent.getIntExtra("type", -1);
        switch (type) {
            case MainActivityHttpNewInterfaceXDL.PLAT_MUSIC:
                try {
                    isStop = false;
                    // Releases the old player, then replaces it with a new one; create gives null
                    // for a sound that can't be loaded, and the next request starts afresh.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    String sound = intent.getStringExtra("sound");
                    if (sound.equals("raw")) {
                        // create returns a player that is already prepared, so start can follow at
                        // once; a missing "raw" extra passes resource id 0.
                        mediaPlayer = MediaPlayer.create(this, intent.getIntExtra("raw", 0));
                        mediaPlayer.start();
                    } else {
                        // The sound text is appended to the URL without encoding. A network sound
                        // is prepared in the background and starts once it is ready.
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(this, Uri.parse("http://" + MyApplication.getAppContext().voice + "?tag=slmh&Keywords=" + sound));
                        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
                        mediaPlayer.prepareAsync();
                    }
                    // Applies to both branches, so every sound plays once.
                    mediaPlayer.setLooping(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MainActivityHttpNewInterfaceXDL.PAUSE_MUSIC:
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                }
                break;
            case MainActivityHttpNewInterfaceXDL.STOP_MUSIC:
                if (mediaPlayer != null) {
                    // A stopped player must be prepared again before it can restart; the next play
                    // request avoids this by building a new player.
                    mediaPlayer.stop();
                    isStop = true;
                }
                break;
            default:
                break;
        }
        // If the system kills the service, it isn't recreated until another start request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
