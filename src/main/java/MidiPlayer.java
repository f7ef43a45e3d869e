/*
 * Wraps one MMAPI player for a MIDI resource in the jar. setMedia1 loads it once; playMidi, stop
 * and rewind do nothing while no player is held. An END_OF_MEDIA event calls rewind, which replays
 * only from the PREFETCHED state. closePlayer drops the player so a later setMedia1 can load
 * again.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer implements PlayerListener {

    /**
     * Null means no media is loaded; setMedia1 only loads while this is null, so a second track
     * needs closePlayer first.
     */
    public Player mPlayer = null;
    public VolumeControl mVolumeControl = null;
    public boolean flagXoKhuan = true;

    public void setMedia1(String midiName) {
        InputStream inputStream = null;
        if (mPlayer != null) {
            return;
        }

        try {
            inputStream = this.getClass().getResourceAsStream(midiName);
            if (inputStream == null) {
                System.out.println("Error happens: InputStream not found " + midiName);
                return;
            }

            if (mPlayer == null) {
                mPlayer = Manager.createPlayer(inputStream, "audio/midi");
            } else {
                mPlayer.stop();
                mPlayer.close();
                mPlayer = null;
                mPlayer = Manager.createPlayer(inputStream, "audio/midi");
            }


            if (mPlayer == null) {
                System.out.println("Error handler happens: InputStream " + midiName);
            } else {
                mPlayer.addPlayerListener(this);
                // Realizing and then prefetching brings the player to PREFETCHED, so start can
                // begin without a load delay and rewind's state check can pass.
                mPlayer.realize();
                mPlayer.prefetch();
            }
            mVolumeControl = (VolumeControl) mPlayer.getControl("VolumeControl");
        } catch (IOException io) {
            closePlayer();
        } catch (MediaException iie) {
            closePlayer();
        }


    }

    public void closePlayer() {
        if (mPlayer != null) {
            try {
                mPlayer.close();
                mPlayer = null;
            } catch (Exception e) {
                mPlayer = null;
            }
        }
    }

    public void playMidi(int loopCount, boolean start) {
        if (mPlayer != null) {
            try {
                if (start) {
                    mPlayer.stop();
                }
                // When start is true, stopping first lets setLoopCount run, since MMAPI rejects it
                // on a started player.
                mPlayer.setLoopCount(loopCount);
                mPlayer.start();
            } catch (MediaException e) {
            }
        }
    }

    public void stop() {
        if ((mPlayer != null) && (mPlayer.getState() == Player.STARTED)) {
            try {
                mPlayer.stop();
            } catch (MediaException e) {
            }
        }
    }

    public void rewind() {
        if ((mPlayer != null) && (mPlayer.getState() == Player.PREFETCHED)) {
            try {
                // MMAPI treats a negative media time as zero, so this seeks back to the start
                // before replaying.
                mPlayer.setMediaTime(-1);
                mPlayer.start();
            } catch (MediaException e) {
            }
        }
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            rewind();
        }
    }


}
