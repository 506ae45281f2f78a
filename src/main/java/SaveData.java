/*
 * Plays MIDI tracks through a single Player driven by a background thread. queuePlay and queueStop
 * write command codes into a static ring buffer, and run reads them back and calls startTrack,
 * stopTrack or setVolume. A play command is two entries, code 1 then the track index, and a volume
 * command is code 3 then the level, so the reader must take both in order. The constructor starts
 * the thread, and resumeTrack re-queues the last looping track when the player is not running.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SaveData implements Runnable {
    public static int currentTrack = 0;
    public static boolean trackActive = false;
    public static boolean loopEnabled = false;
    /**
     * Play commands do nothing while this is below 1.
     */
    public byte soundOn = 0;
    /**
     * The saved sound setting, 1 on and 0 off; saveRecords writes this one into the record.
     */
    public byte mode = 0;
    private static final byte commandPlay = 1;
    private static final byte commandStop = 2;

    // Ring buffer of commands processed by the background thread
    private static int[] commandQueue = new int[] {
        0, 0, 0, 0, 0, 
        0, 0, 0, 0, 0, 
        0, 0, 0, 0, 0, 
        0, 0, 0, 0, 0
    };
    /**
     * queueSize counts pending entries; queueTail is the next slot written and queueHead the next
     * slot read, both wrapping at the buffer length of 20.
     */
    private static int queueSize = 0;
    private static int queueTail = 0;
    private static int queueHead = 0;

    public String[] trackPaths;
    public Player player;
    public VolumeControl[] volumeControls;

    /**
     * Closes any existing player first, so at most one is open; a negative index does only that.
     * The track is read fully into memory and realized before looping is set: 200 loops for most
     * tracks, a single play for indices 7 and 8. Its volume control is kept per track and set to
     * 50.
     */
    public final void playTrack(int trackIndex) {
        try {
            if (player != null) {
                player.close();
                player = null;
            }

            if (trackIndex < 0) {
                return;
            }

            byte[] trackData = readResource(trackPaths[trackIndex] + ".mid");
            player = Manager.createPlayer(new ByteArrayInputStream(trackData), "audio/midi");
            player.realize();

            // Handle looping for different track types
            if (trackIndex == 7 || trackIndex == 8) {
                loopEnabled = false;
            } else {
                player.setLoopCount(200);
                loopEnabled = true;
            }

            volumeControls[trackIndex] = (VolumeControl) player.getControl("VolumeControl");
            volumeControls[trackIndex].setLevel(50);
        } catch (Exception ex) {
        }
    }

    public static synchronized void queuePlay(int trackId) {
        enqueueCommand(commandPlay);
        enqueueCommand(trackId);
    }

    /**
     * Records the track as current and active before playing, so resumeTrack can re-queue it
     * later.
     */
    private void startTrack(int trackIndex) {
        if (this.soundOn < 1) {
            return;
        }
        SaveData.currentTrack = trackIndex;
        SaveData.trackActive = true;
        try {
            this.playTrack(trackIndex);
            this.player.prefetch();
            this.player.start();
        } catch (Exception ex) {
            if (this.player != null) {
                this.player.deallocate();
            }
        }
    }

    public static void queueStop() {
        enqueueCommand(commandStop);
    }

    /**
     * Clearing trackActive first stops resumeTrack from re-queuing, even when no player exists.
     */
    private void stopTrack() {
        SaveData.trackActive = false;
        if (this.player == null) {
            return;
        }
        try {
            this.player.stop();
            this.player.deallocate();
        } catch (Exception ex) {
        }
    }

    private void setVolume(int level) {
        for (int i = 0; i < this.volumeControls.length; i++) {
            if (this.volumeControls[i] != null) {
                this.volumeControls[i].setLevel(level);
            }
        }
    }

    /**
     * Finds the length by skipping up to 40000 bytes, so at most 40000 bytes are ever returned. It
     * then reopens the resource and reads until the buffer is full or the stream ends, since one
     * read may return fewer bytes. A missing or empty resource gives null.
     */
    private static byte[] readResource(String resourcePath) {
        try {
            if (resourcePath == null) {
                return null;
            }

            InputStream inputStream = Runtime.getRuntime().getClass().getResourceAsStream(resourcePath);
            if (inputStream == null) {
                return null;
            }

            int skippedBytes = (int) inputStream.skip(40000);
            inputStream.close();
            if (skippedBytes < 1) {
                return null;
            }

            inputStream = Runtime.getRuntime().getClass().getResourceAsStream(resourcePath);
            byte[] buffer = new byte[skippedBytes];
            int totalRead = 0, bytesRead = 0;

            do {
                bytesRead = inputStream.read(buffer, totalRead, buffer.length - totalRead);
                totalRead += bytesRead;
            } while (bytesRead != -1 && totalRead < buffer.length);

            inputStream.close();
            return buffer;
        } catch (Exception ex) {
            return null;
        }
    }

    public final void resumeTrack() {
        try {
            // Any state but STARTED, or no player at all, counts as stopped.
            if ((this.player != null && this.player.getState() != Player.STARTED) || this.player == null) {
                if (SaveData.trackActive && SaveData.loopEnabled) {
                    queuePlay(currentTrack);
                }
            }
        } catch (Exception ex) {
        }
    }

    private static synchronized int dequeueCommand() {
        int command = commandQueue[queueHead];
        // Wraps to the start: from slot 19 the head moves to 0.
        queueHead = ++queueHead % commandQueue.length;
        queueSize--;
        return command;
    }

    private static synchronized void enqueueCommand(int command) {
        commandQueue[queueTail] = command;
        queueTail = ++queueTail % commandQueue.length;
        queueSize++;
    }

    /**
     * Handles one command per pass and sleeps 50 ms when the queue is empty; unknown codes are
     * consumed and ignored.
     */
    public final void run() {
        while (true) {
            if (queueSize > 0) {
                int command = dequeueCommand();
                switch (command) {
                    case commandPlay:
                        startTrack(dequeueCommand());
                        break;
                    case commandStop:
                        stopTrack();
                        break;
                    case 3:
                        setVolume(dequeueCommand());
                        break;
                }
            } else {
                try {
                    Thread.sleep(50);
                } catch (Exception ex) {
                }
            }
            Thread.yield();
        }
    }

    // Constructor and array initialization
    public SaveData() {
        // Initialize track paths
        this.trackPaths = new String[] {
            "/title", "/map", "/library", 
            "/skyscraper", "/street", "/hotel", 
            "/sewer", "/win", "/lose", 
            "/timeattack"
        };

        // Initialize player and volume controls
        this.player = null;
        // One slot per track path, filled by playTrack and read by setVolume.
        this.volumeControls = new VolumeControl[this.trackPaths.length];

        // Start background thread
        Thread.yield();
        // Starting the thread here means commands already waiting in the static buffer are handled
        // as soon as an instance exists.
        new Thread(this).start();
    }
}
