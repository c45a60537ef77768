package com.sina.weibo.player.logger2.model;

/**
 * One wait of a playback: type 0 the load up to the first frame, 1 a stall, 2 a stall after a
 * seek, 3 a restart, 4 a restart at a quality the user picked. endTime 0 while it lasts; ended when
 * a stop closed it, interrupted when an error did.
 */
public class BufferEvent {
    public final int type;
    public final int position;
    public final long startTime;
    public long endTime;
    public boolean ended;
    public boolean interrupted;

    public BufferEvent(int type, int position, long startTime) {
        this.type = type;
        this.position = position;
        this.startTime = startTime;
    }
}
