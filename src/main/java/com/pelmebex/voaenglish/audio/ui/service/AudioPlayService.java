package com.pelmebex.voaenglish.audio.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.ksyun.media.player.KSYMediaPlayer;
import com.pelmebex.common.utils.DateTimeUtil;
import com.pelmebex.common.utils.SharedPreferencesHelper;
import com.pelmebex.voaenglish.audio.ui.activity.AudioActivity;
import com.pelmebex.voaenglish.event.DownloadGEvent;
import com.pelmebex.voaenglish.event.DownloadProgressEvent;
import com.pelmebex.voaenglish.util.MangoUtils;
import com.valtalia.base.utils.AlertUtil;
import com.valtalia.net.model.VoaInfo;
import com.valtalia.net.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plays the articles in the background. Screens bind to it (PlayAudioBinder) and become its
 * AudioCallBack; they hand it an article with the intent action "audioSetDataAction" and toggle
 * play / pause with "audioChannelName" + btnIndex 4098. The audio is downloaded once (on mobile data
 * only with the user's consent, pref "Agree4GDownload") and played from the file. ProcessManager
 * applies the play mode while it plays; the listening minutes of the day and month are kept in prefs.
 */
public class AudioPlayService extends Service implements PlayerOperateListener {
    public static final String ACTION_SET_DATA = "audioSetDataAction";
    public static final String ACTION_CHANNEL = "audioChannelName";
    public static final int BTN_PLAY = 4098;
    /** Plays when paused (seekTo sends it). */
    static final String ACTION_PLAY = "audioPlayAction";
    /** The prefs where the current article and its list are kept (MainView.DATA_CACHE_KEY, DATA_LIST_CACHE_KEY). */
    static final String DATA_CACHE_KEY = "AudioDataCache";
    static final String DATA_LIST_CACHE_KEY = "AudioListDataCache";

    /** The list the current article was picked from; 顺序 mode plays on through it. */
    public static List<VoaInfo> voainfos;
    public static TimerDownListener timerDownListener;
    /** Seconds left on the sleep timer, 0 when it is off. */
    public static long timeAlive;

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public KSYMediaPlayer mMediaPlayer;
    public AudioPlayInfo mCurNotifyData;
    public int mCurChapter;
    /** Listening time (ms) of today and of this month, and when it was last added to. */
    public long myTodayUseTime;
    public long myMonthUseTime;
    public long lastResetMediaTime;
    public int myTodayMinute;
    /** The length of the audio (ms) and the repeats left in the 1次..5次 modes. */
    public long durProgress;
    public int playCounts;

    private final ProcessManager processManager = new ProcessManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayAudioBinder binder = new PlayAudioBinder();
    private AudioCallBack callBack;
    private String mode;
    private float speed = 1f;
    /** The audio the player holds; prepared once it can play, loading while downloaded or prepared. */
    private String loadedPath;
    private boolean prepared;
    private boolean loading;
    private long pendingSeek = -1;
    private Call download;
    private String dayKey;
    private String monthKey;

    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            timeAlive = Math.max(0, timeAlive - 1);
            if (timerDownListener != null) timerDownListener.onNewTime(timeAlive);
            if (timeAlive == 0) stopPlay();
            else handler.postDelayed(this, 1000);
        }
    };

    public class PlayAudioBinder extends Binder {
        public void setCallBack(AudioCallBack callBack) {
            AudioPlayService.this.setCallBack(callBack);
        }

        public AudioPlayService getService() {
            return AudioPlayService.this;
        }
    }

    /** What a screen hears of the playback; all calls come on the main thread. */
    public interface AudioCallBack {
        void playPath(String playPath);

        void updateAudioPlayState(boolean isPlay, String playPath);

        void onLoading(boolean loading);

        void changePlayItem(AudioPlayInfo notifyData);

        /** The position and length of the audio (ms), about every 100 ms while it plays. */
        void resetMediaTime(long curPosition, long durPosition);

        void bufferingUpdate(int percent);

        /** Playback moved to the sentence at jZPosition (the screen's own getCurChapter). */
        void changeJz(int jZPosition);

        int getCurChapter();

        void setCurChapter(int pos);

        void onCompletion(MediaPlayer mp);

        void updatePlayPreviousOrNextState(boolean canClickPrevious, boolean canClickNext);

        /** Another article now plays (顺序 mode). */
        default void setNewInfo(AudioPlayInfo curNotifyData) {
        }

        /** The repeats of the 1次..5次 modes are done. */
        default void jingtingFinish() {
        }

        /** A newly loaded article started. */
        default void onStartPlay() {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(this);
        updateMode(prefs.getValue("mode"));
        setPlaySpeed(prefs.getFloat("speed"));
        loadSignTime();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_SET_DATA.equals(intent.getAction())) {
            @SuppressWarnings("unchecked")
            ArrayList<AudioPlayInfo> list = (ArrayList<AudioPlayInfo>) intent.getSerializableExtra("audioPlayData");
            String curPath = intent.getStringExtra("audioCurPath");
            if (list != null && !list.isEmpty()) {
                AudioPlayInfo data = list.get(0);
                for (AudioPlayInfo i : list) if (i.getPlayPath().equals(curPath)) data = i;
                setData(data);
            }
        } else if (intent != null && ACTION_CHANNEL.equals(intent.getAction())
                && intent.getIntExtra("btnIndex", 0) == BTN_PLAY) {
            clickPlay(true);
        } else if (intent != null && ACTION_PLAY.equals(intent.getAction()) && !isMediaPlaying()) {
            startPlayer();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        destroyPlay();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public AudioCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(AudioCallBack callBack) {
        this.callBack = callBack;
        processManager.setMAudioCallBack(callBack);
    }

    public String getMode() {
        return mode;
    }

    /** The play mode: 单篇 (or ""), 单句, 顺序, or for intensive listening 1次..5次 / 无限循环. */
    public void updateMode(String mode) {
        this.mode = mode;
        processManager.setMMode(mode);
        if (mode != null && mode.matches("[1-5]次")) playCounts = mode.charAt(0) - '0';
    }

    public boolean isMediaPlaying() {
        return prepared && mMediaPlayer.isPlaying();
    }

    /** The article to play: resumed when it is the one loaded, else loaded and played. */
    private void setData(AudioPlayInfo data) {
        mCurNotifyData = data;
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(this);
        if (data.getInfo() != null) prefs.setValue(DATA_CACHE_KEY, new Gson().toJson(data.getInfo()));
        if (voainfos != null) prefs.setValue(DATA_LIST_CACHE_KEY, new Gson().toJson(voainfos));
        if (data.getPlayPath().equals(loadedPath) && (prepared || loading)) {
            if (prepared && !isMediaPlaying()) startPlayer();
        } else {
            play(data);
        }
    }

    /** Loads the article's audio: from its file, else downloaded first. */
    private void play(AudioPlayInfo data) {
        releasePlayer();
        mCurChapter = 0;
        loadedPath = data.getPlayPath();
        AudioInitUtil.curPlayPath = loadedPath;
        if (callBack != null) callBack.changePlayItem(data);
        File file = audioFile(loadedPath);
        if (file.exists() || !loadedPath.startsWith("http")) {
            prepare(file.exists() ? file.getPath() : loadedPath);
        } else if (!NetworkUtil.isConnectInternet(this)) {
            EventBus.getDefault().post(new DownloadGEvent(false));
        } else if (isMobile() && !"true".equals(SharedPreferencesHelper.getInstance(this).getValue("Agree4GDownload"))) {
            EventBus.getDefault().post(new DownloadGEvent(true));
        } else {
            startDownload(null);
        }
    }

    /** Where the audio of url is kept. */
    private File audioFile(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        return new File(new File(getFilesDir(), "audio"), MangoUtils.md5(url) + ext);
    }

    private boolean isMobile() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Downloads the current article's audio (the argument is not used), posting its progress. */
    public void startDownload(Object unused) {
        if (mCurNotifyData == null || !mCurNotifyData.getPlayPath().startsWith("http")) return;
        final String url = mCurNotifyData.getPlayPath();
        final File file = audioFile(url);
        if (download != null) download.cancel();
        loading = true;
        EventBus.getDefault().post(new DownloadProgressEvent(true, 0f));
        download = CLIENT.newCall(new Request.Builder().url(url).build());
        download.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(call);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File part = new File(file.getPath() + ".part");
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
                    file.getParentFile().mkdirs();
                    long total = body.contentLength();
                    long done = 0;
                    int shown = 0;
                    byte[] buf = new byte[16384];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            done += n;
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != shown) {
                                shown = percent;
                                EventBus.getDefault().post(new DownloadProgressEvent(false, percent));
                            }
                        }
                    }
                    if (!part.renameTo(file)) throw new IOException("cannot keep " + file);
                    handler.post(() -> {
                        if (download == call) download = null;
                        if (url.equals(loadedPath)) prepare(file.getPath());
                    });
                } catch (IOException e) {
                    part.delete();
                    failed(call);
                }
            }
        });
    }

    private void failed(Call call) {
        if (call.isCanceled()) return;
        handler.post(() -> {
            if (download == call) {
                download = null;
                loading = false;
            }
        });
        EventBus.getDefault().post(new DownloadGEvent(false));
    }

    private void prepare(String path) {
        final KSYMediaPlayer player = new KSYMediaPlayer();
        mMediaPlayer = player;
        loading = true;
        if (callBack != null) callBack.onLoading(true);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            loading = false;
            durProgress = player.getDuration();
            if (callBack != null) callBack.playPath(loadedPath);
            processManager.startTimer(this, player, this, mode, this, callBack, mCurNotifyData);
            if (pendingSeek >= 0) player.seekTo(pendingSeek);
            pendingSeek = -1;
            startPlayer();
            if (callBack != null) callBack.onStartPlay();
        });
        player.setOnCompletionListener(mp -> {
            AudioInitUtil.isAudioPlay = false;
            if (callBack != null) {
                callBack.updateAudioPlayState(false, loadedPath);
                callBack.onCompletion(mp);
            }
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (callBack != null) callBack.bufferingUpdate(percent);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            releasePlayer();
            loadedPath = null;
            if (callBack != null) callBack.updateAudioPlayState(false, null);
            AlertUtil.showDeftToast(this, "播放失败");
            return true;
        });
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            releasePlayer();
            loadedPath = null;
            AlertUtil.showDeftToast(this, "播放失败");
        }
    }

    private void startPlayer() {
        if (!prepared) return;
        try {
            mMediaPlayer.setSpeed(speed);
        } catch (RuntimeException ignored) {
            // a player that cannot change speed plays at 1.0
        }
        mMediaPlayer.start();
        lastResetMediaTime = System.currentTimeMillis();
        AudioInitUtil.isAudioPlay = true;
        if (processManager.getTimer() == null || processManager.getTimer().isDisposed()) {
            processManager.startTimer(this, mMediaPlayer, this, mode, this, callBack, mCurNotifyData);
        }
        if (callBack != null) {
            callBack.onLoading(false);
            callBack.updateAudioPlayState(true, loadedPath);
        }
    }

    private void releasePlayer() {
        if (download != null) download.cancel();
        download = null;
        if (processManager.getTimer() != null) processManager.getTimer().dispose();
        if (mMediaPlayer != null) mMediaPlayer.release();
        mMediaPlayer = null;
        prepared = false;
        loading = false;
        pendingSeek = -1;
        AudioInitUtil.isAudioPlay = false;
        if (callBack != null) callBack.onLoading(false);
    }

    /** Plays the current article when the player does not hold it yet. */
    public void toCheckPlay() {
        if (mCurNotifyData != null && !mCurNotifyData.getPlayPath().equals(loadedPath)) play(mCurNotifyData);
    }

    /** Play / pause, as the play buttons do (the argument is not used). */
    public void clickPlay(boolean fromUser) {
        if (isMediaPlaying()) stopPlay();
        else if (prepared) startPlayer();
        else if (!loading && mCurNotifyData != null) play(mCurNotifyData);
    }

    /** Pauses; seekTo or a play tap goes on. */
    @Override
    public void stopPlay() {
        if (!isMediaPlaying()) return;
        mMediaPlayer.pause();
        AudioInitUtil.isAudioPlay = false;
        if (callBack != null) callBack.updateAudioPlayState(false, loadedPath);
    }

    /** Stops and lets go of the player and the article. */
    public void destroyPlay() {
        releasePlayer();
        loadedPath = null;
        if (callBack != null) callBack.updateAudioPlayState(false, null);
    }

    @Override
    public void seekTo(long position) {
        if (!prepared) {
            pendingSeek = position;
            toCheckPlay();
            return;
        }
        mMediaPlayer.seekTo(position);
        AudioInitUtil.curPosition = position;
        // plays on after the commands already sent: a play command sent before the seek
        // (AudioView.onWordClose) comes first, and this one then finds the player playing
        if (!mMediaPlayer.isPlaying()) startService(new Intent(this, AudioPlayService.class).setAction(ACTION_PLAY));
        if (callBack != null) callBack.changeJz(callBack.getCurChapter());
    }

    @Override
    public void playNewInfo(AudioCallBack callBack, VoaInfo info) {
        AudioPlayInfo data = AudioPlayInfo.create(this, info);
        setData(data);
        if (callBack != null) callBack.setNewInfo(data);
    }

    /** Playback speed, 1.0 = normal (0 or less: normal). */
    public void setPlaySpeed(float speed) {
        this.speed = speed > 0 ? speed : 1f;
        if (isMediaPlaying()) mMediaPlayer.setSpeed(this.speed);
    }

    /** The sleep timer: playback stops after seconds (0 turns it off). Any thread may call it. */
    public void setTimer(long seconds) {
        handler.post(() -> {
            handler.removeCallbacks(countDown);
            timeAlive = Math.max(0, seconds);
            if (timeAlive > 0) handler.postDelayed(countDown, 1000);
        });
    }

    private void loadSignTime() {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(this);
        dayKey = DateTimeUtil.getCurrentTime();
        monthKey = DateTimeUtil.getCurrentMonthTime();
        myTodayUseTime = prefs.getLong(dayKey + AudioActivity.PRE_DAKA);
        myMonthUseTime = prefs.getLong(monthKey + AudioActivity.PRE_DAKA);
        myTodayMinute = (int) (myTodayUseTime / DateUtils.MINUTE_IN_MILLIS);
    }

    /** Keeps today's and this month's listening time (ms) where the menu and the sign-in screen read them. */
    public void saveSignTime() {
        if (!dayKey.equals(DateTimeUtil.getCurrentTime()) || !monthKey.equals(DateTimeUtil.getCurrentMonthTime())) {
            loadSignTime();
            return;
        }
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(this);
        prefs.setValue(dayKey + AudioActivity.PRE_DAKA, myTodayUseTime);
        prefs.setValue(monthKey + AudioActivity.PRE_DAKA, myMonthUseTime);
    }
}
