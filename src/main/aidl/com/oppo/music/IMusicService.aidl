package com.oppo.music;

// The music app's playback service, as MusicPlayer calls it.
interface IMusicService {
    boolean isPlaying();
    void play();
    void pause();
    void prev();
    void next();
    long position();
    long duration();
    long seek(long pos);
    String getTrackName();
    String getArtistName();
    String[] getQueue();
    int getQueuePosition();
    int getPlayMode();
    void setPlayMode(int mode);
}
