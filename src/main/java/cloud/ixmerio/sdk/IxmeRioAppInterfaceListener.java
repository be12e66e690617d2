/*
 * Defines the callback contract a host implements to receive events and answer queries: playback
 * control and state, navigation and deeplinks, sharing, chat and picture-in-picture clicks,
 * campaign status, sound playback, screen and layout changes, and errors. Two methods return
 * booleans and two return objects, so an implementation must supply values as well as react.
 * Parameters marked Nullable may arrive as null, while NonNull parameters and return values must
 * not be null.
 */
package cloud.ixmerio.sdk;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cloud.ixmerio.sdk.common.IxmeRioCommonError;

import kotlin.Unit;

import org.json.JSONObject;

public interface IxmeRioAppInterfaceListener {
    @NonNull
    String getLibraryVersionName();

    void written(int length);

    /**
     * The url may be null, so an implementation must check it before using it.
     */
    void navigation(@Nullable String url);

    void customAction(@NonNull JSONObject data);

    void posterImageDownload(@Nullable String data);

    void downloadCoupon(@Nullable String couponId);

    void pause();

    void play();

    void playVideoByWeb();

    void error(@NonNull IxmeRioCommonError error);

    void close();

    void videoInitialized();

    void setSwipeDown(boolean data);

    void vibrate(@NonNull String type);

    void setScreenOrientation(@NonNull String type);

    void openDeeplink(@NonNull Uri uri);

    boolean isPlaying();

    boolean isMuted();

    void seekTo(float data);

    void setLiveStreamUrl(@Nullable String data);

    void setVideoMute(boolean data);

    void setUserName(@NonNull String data);

    void setPlaybackSpeed(float data);

    void setConfiguration(@NonNull String data);

    void setVideoPosition(int width, int height, int top, int leftMargin, boolean isAnimated);

    void reloadVideo();

    void setIsPlayingVideo(boolean playing);

    void onConfigReceived(@NonNull String data);

    void onClickShareButton(@NonNull IxmeRioPlayerShareData data);

    void onChatClicked();

    void onPIPClicked();

    void onReceivedCommand(@NonNull Context context, @NonNull String command, @NonNull JSONObject data);

    void onChangedActivityType(@NonNull String data);

    void onCampaignStatusChanged(@NonNull String status);

    void onSuccessCampaignJoin();

    void willRedirectCampaign(@NonNull String data);

    /**
     * A Java implementation returns a Function1 whose invoke takes a String and must return
     * Unit.INSTANCE, as Kotlin function types require.
     */
    @NonNull
    kotlin.jvm.functions.Function1<String, kotlin.Unit> getWebLogCallback();

    void playSound(@NonNull String soundId, @NonNull String sound);

    void stopSound(@NonNull String soundId);

    void onChangedVideoExpanded(boolean videoExpanded);
}
