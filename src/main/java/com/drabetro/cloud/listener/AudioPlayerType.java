package com.drabetro.cloud.listener;

/**
 * Commands to AudioPlayerService (EBAudioServiceEntity) and the states it posts back
 * (EBAudioUIEntity): PLAY_ENTRY, PAUSE and RESUME_PLAYING as done, PROGRESS while playing,
 * AUDIO_OVER when an entry ends.
 */
public class AudioPlayerType {
    public static final int SERVICE_PLAY_ENTRY = 1;
    public static final int SERVICE_PAUSE = 2;
    public static final int SERVICE_RESUME_PLAYING = 3;
    public static final int SERVICE_SEEK_TO = 4;
    public static final int SERVICE_RELEASE = 5;
    public static final int SERVICE_CLEAR_PLAYER = 6;
    public static final int SERVICE_AUDIO_OVER = 7;
    public static final int SERVICE_PROGRESS = 8;
}
