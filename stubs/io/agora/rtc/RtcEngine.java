// Stand-in for Agora RTC's RtcEngine (the SDK's native libraries cannot load on the JVM): takes the calls
// and answers 0, joins nothing and renders nothing, so no event reaches the handler.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {
    private static RtcEngine instance;

    private RtcEngine() {
    }

    /**
     * Declares no exception, unlike Agora's create, which throws Exception; appId and handler are
     * ignored.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (instance == null) instance = new RtcEngine();
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int disableVideo() {
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        return 0;
    }

    public int leaveChannel() {
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }
}
