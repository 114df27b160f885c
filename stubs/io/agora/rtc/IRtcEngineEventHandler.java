// Stand-in for Agora RTC's IRtcEngineEventHandler: the callbacks its caller overrides, all empty.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    /**
     * Has no fields here, unlike Agora's RtcStats, which carries the call's statistics.
     */
    public static class RtcStats {
    }
}
