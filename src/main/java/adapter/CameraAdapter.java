/*
 * Shows one card per camera in a RecyclerView and runs at most one live CameraStreamer, whose
 * camera, card and push-to-talk flag are guarded by the adapter's own lock. startStream stops the
 * previous stream, marks the new camera and card active, shows loading, and connects once the
 * card's TextureView has a surface. connect builds the streamer only if that camera is still the
 * active one. Each streamer's listener passes events to the card only while that streamer is
 * current. stopStreaming and onPlaybackFailed clear the shared state under the lock, release the
 * streamer outside it, post card changes to the main thread and report through the streaming
 * subject.
 */
package adapter;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norlenex.nubo.R;
import com.norlenex.nubo.application.M2Application;
import com.zenvalin.mobile_sdk.streamer.CameraStreamer;
import com.zenvalin.mobile_sdk.streamer.StreamerItem;

import java.util.ArrayList;
import java.util.List;

import app.callback.OnItemClickListener;
import app.camera2.Camera;
import app.ui.camera.CameraViewHolder;
import auth.AuthProvider;
import binder.CameraBinderPool;
import dashboard.DashboardFragment;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import player.state.CameraPlayerStateStore;
import player.state.CameraPlayerStateStoreImpl;
import player.state.PlayerState;
import snapshot.SnapshotSaver;
import streamer.DefaultStreamerListener;
import streamer.SurfaceListener;
import zone.OnItemLongClickListener;

/**
 * The dashboard's camera list: one player card per camera of the zone, of which one at a time can
 * stream live inline (with push-to-talk and snapshots).
 */
public class CameraAdapter extends RecyclerView.Adapter<CameraViewHolder> {

    /**
     * One binder pool is shared by every holder; startStream takes the LOADING binder from it.
     */
    private final CameraBinderPool binderPool = new CameraBinderPool();
    /**
     * Per-camera player state: startStream sets LOADING, and onBindViewHolder reads it only for
     * the streaming camera.
     */
    private final CameraPlayerStateStore playerStates = new CameraPlayerStateStoreImpl();
    /**
     * A BehaviorSubject, so a new subscriber to observeStreaming gets the current value (false
     * until a stream connects) at once.
     */
    private final BehaviorSubject<Boolean> streaming = BehaviorSubject.createDefault(false);
    /**
     * Card changes are posted here because stopStreaming and the streamer callbacks can run off
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OnItemClickListener itemClickListener;
    private final DashboardFragment.ScreenAwakeListener screenAwakeListener;
    private final OnItemLongClickListener longClickListener;

    private List<Camera> cameras;
    /**
     * Set by the caller; saveSnapshot does nothing while it is false.
     */
    private boolean storagePermissionGranted;
    /**
     * Set by the caller; without it, toggleTalk shows the microphone as unavailable instead of
     * toggling.
     */
    private boolean recordAudioPermissionGranted;

    /** The one live stream, its camera and the card showing it; guarded by this adapter. */
    private CameraStreamer streamer;
    private Camera activeCamera;
    private CameraViewHolder activeHolder;
    /**
     * Flipped by toggleTalk, cleared by stopStreaming and by an audio-streaming failure.
     */
    private boolean talking;

    public CameraAdapter(List<Camera> cameras, OnItemClickListener itemClickListener,
            DashboardFragment.ScreenAwakeListener screenAwakeListener, OnItemLongClickListener longClickListener) {
        this.cameras = new ArrayList<>(cameras);
        this.itemClickListener = itemClickListener;
        this.screenAwakeListener = screenAwakeListener;
        this.longClickListener = longClickListener;
        // Item ids are camera ids (getItemId), so a card keeps its identity when the list is
        // replaced.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public CameraViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_camera, parent, false);
        return new CameraViewHolder(view, binderPool, playerStates, screenAwakeListener);
    }

    @Override
    public void onBindViewHolder(@NonNull CameraViewHolder holder, int position) {
        Camera camera = cameras.get(position);
        boolean rebound;
        synchronized (this) {
            // A recycled holder that shows the stream is being bound to another camera, for
            // example the card of camera 5 reused for camera 9, so the stream must stop before the
            // surface shows a different camera.
            rebound = activeHolder == holder && activeCamera != null && activeCamera.getId() != camera.getId();
        }
        if (rebound) {
            stopStreaming();
        }
        // startStream reads this tag to get from the TextureView back to its card.
        holder.getVideoView().setTag(holder);
        // Only the streaming camera shows its stored player state; every other card is bound as
        // idle.
        holder.bindCamera(camera, cameras.size(), isStreaming(camera.getId())
                ? playerStates.getPlayerState(camera.getId()) : PlayerState.STATE_IDLE);

        View.OnClickListener controlListener = v -> onControlClick(v, holder);
        holder.setOnControlClickListener(controlListener);
        holder.binding.textEnableCamera.setOnClickListener(controlListener);
        // The position is read at tap time, not at bind time, because the holder may have moved;
        // playAt ignores -1.
        holder.setPlayButtonListener(v -> playAt(holder.getAdapterPosition(), holder));
        holder.setOnRetryClickListener(v -> playAt(holder.getAdapterPosition(), holder));
        holder.setOnPlaybackClickListener(v -> stopStreaming());
        holder.setOnTapListener(v -> saveSnapshot(holder));
        holder.itemView.setOnLongClickListener(v -> longClickListener.onItemLongClick(holder.getVideoView(), holder.camera));
    }

    @Override
    public int getItemCount() {
        return cameras.size();
    }

    @Override
    public long getItemId(int position) {
        return cameras.get(position).getId();
    }

    public void setCameras(List<Camera> cameras) {
        this.cameras = new ArrayList<>(cameras);
        // Replaces the whole list and rebinds every card; a card that was streaming and is rebound
        // to another camera stops the stream in onBindViewHolder.
        notifyDataSetChanged();
    }

    public List<Camera> getCameras() {
        // Returns the adapter's own list, not a copy.
        return cameras;
    }

    /**
     * Linear search by camera id; -1 when the camera is not listed.
     */
    public int indexOf(long cameraId) {
        for (int i = 0; i < cameras.size(); i++) {
            if (cameras.get(i).getId() == cameraId) {
                return i;
            }
        }
        return -1;
    }

    public void setStoragePermissionGranted(boolean granted) {
        storagePermissionGranted = granted;
    }

    public void setRecordAudioPermissionGranted(boolean granted) {
        recordAudioPermissionGranted = granted;
    }

    /** Emits true when a stream starts and false when it stops. */
    public Observable<Boolean> observeStreaming() {
        // hide() keeps callers from pushing values into the subject.
        return streaming.hide();
    }

    public synchronized boolean hasActiveStream() {
        return streamer != null;
    }

    public synchronized Camera getActiveCamera() {
        return activeCamera;
    }

    public synchronized boolean isStreaming(long cameraId) {
        return streamer != null && activeCamera != null && activeCamera.getId() == cameraId;
    }

    /** Starts the stream of the camera at the position on its card. */
    public void playAt(int position, CameraViewHolder holder) {
        // Rejects a missing holder and out-of-range positions, including the -1 given for a holder
        // not in the list.
        if (holder == null || position < 0 || position >= cameras.size()) {
            return;
        }
        startStream(holder.getVideoView(), cameras.get(position));
    }

    /** Stops any other stream, then plays the camera on the surface of its card. */
    public void startStream(TextureView textureView, Camera camera) {
        // Stopping first keeps the rule of one stream at a time and puts the previous card back to
        // idle.
        stopStreaming();
        // This is null if the view was never bound; the later steps check for that.
        CameraViewHolder holder = (CameraViewHolder) textureView.getTag();
        synchronized (this) {
            activeCamera = camera;
            activeHolder = holder;
        }
        playerStates.setPlayerState(camera.getId(), PlayerState.STATE_LOADING);
        mainHandler.post(() -> {
            if (holder != null) {
                holder.applyBinder(binderPool.getBinder(CameraBinderPool.LOADING));
            }
        });
        // If the surface exists, connect now; otherwise SurfaceListener calls connect once the
        // texture becomes available.
        if (textureView.isAvailable()) {
            connect(camera, textureView.getSurfaceTexture());
        } else {
            textureView.setSurfaceTextureListener(new SurfaceListener(texture -> connect(camera, texture)));
        }
    }

    private void connect(Camera camera, SurfaceTexture texture) {
        AuthProvider provider = new AuthProvider();
        // Without an access token no stream is built, and the card goes to the error state.
        if (TextUtils.isEmpty(provider.getAccessToken())) {
            onPlaybackFailed();
            return;
        }
        synchronized (this) {
            // The surface may arrive late. If the stream was stopped, another camera was started
            // meanwhile, or a streamer already exists, nothing is built.
            if (activeCamera == null || activeCamera.getId() != camera.getId() || streamer != null) {
                return;
            }
            // The streamer is assigned under the lock, so isStreaming and the listener's holder()
            // see it together with activeCamera and activeHolder.
            streamer = new CameraStreamer(M2Application.getAppContext(), new Surface(texture));
            streamer.setProvider(provider, M2Application.getServerUrl() + "/rest/v2.2/");
            // The listener is tied to this streamer instance, so events from a later-released
            // streamer are dropped.
            streamer.setCameraStreamerListener(new CardStreamerListener(streamer));
            streamer.setStreamerItem(StreamerItem.createItem(camera.getId()));
            streamer.setRate(1.0F);
        }
        // Emitted after the lock is left.
        streaming.onNext(true);
    }

    /** Releases the stream and puts its card back to idle; callable from any thread. */
    public void stopStreaming() {
        CameraStreamer released;
        CameraViewHolder holder;
        // State is taken and cleared in one locked step; callbacks of the old streamer then find
        // it is no longer current and are ignored.
        synchronized (this) {
            released = streamer;
            holder = activeHolder;
            streamer = null;
            activeCamera = null;
            activeHolder = null;
            talking = false;
        }
        if (released != null) {
            // Released outside the lock, keeping the locked part short.
            released.release();
        }
        if (holder != null) {
            mainHandler.post(holder::showIdle);
        }
        // False is emitted only when a stream was actually released, so a second stopStreaming in
        // a row emits nothing.
        if (released != null) {
            streaming.onNext(false);
        }
    }

    private void onControlClick(View v, CameraViewHolder holder) {
        int id = v.getId();
        if (id == R.id.microphone_button) {
            toggleTalk();
        } else if (id == R.id.speaker_button) {
            CameraStreamer current = currentStreamer();
            if (current != null) {
                // Activated means sound on, so the streamer is muted when the button is not
                // activated.
                v.setActivated(!v.isActivated());
                current.setAudioMuted(!v.isActivated());
            }
        } else {
            // Any other control, including the enable-camera text, goes to the item listener with
            // the card's current position.
            itemClickListener.onItemClick(v, holder.getAdapterPosition());
        }
    }

    /** Push-to-talk needs the microphone permission and a playing stream. */
    private void toggleTalk() {
        CameraStreamer current = currentStreamer();
        if (current == null) {
            return;
        }
        if (!recordAudioPermissionGranted) {
            // activeHolder is read here without taking the lock.
            CameraViewHolder holder = activeHolder;
            if (holder != null) {
                holder.showMicUnavailable();
            }
            return;
        }
        synchronized (this) {
            // The flag is flipped under the lock; the streamer is then told to start or stop
            // sending microphone audio.
            talking = !talking;
        }
        if (talking) {
            current.startAudioStreaming();
        } else {
            current.stopAudioStreaming();
        }
    }

    /** Saves the current video frame of the card, when storage may be written. */
    private void saveSnapshot(CameraViewHolder holder) {
        if (!storagePermissionGranted || holder.camera == null) {
            return;
        }
        // TextureView.getBitmap copies the frame now on screen; null is returned when there is
        // none to copy.
        Bitmap bitmap = holder.getVideoView().getBitmap();
        if (bitmap != null) {
            new SnapshotSaver(holder.itemView.getContext(), bitmap, holder.camera.getName()).save();
        }
    }

    private synchronized CameraStreamer currentStreamer() {
        return streamer;
    }

    /**
     * Like stopStreaming, but the card shows an error and false is always emitted, also when no
     * streamer was built, as on a missing access token.
     */
    private void onPlaybackFailed() {
        CameraViewHolder holder;
        CameraStreamer failed;
        synchronized (this) {
            holder = activeHolder;
            failed = streamer;
            streamer = null;
            activeCamera = null;
            activeHolder = null;
        }
        if (failed != null) {
            failed.release();
        }
        if (holder != null) {
            mainHandler.post(holder::showError);
        }
        streaming.onNext(false);
    }

    /** Passes one streamer's events to the card that shows it, on the main thread. */
    private class CardStreamerListener extends DefaultStreamerListener {
        private final CameraStreamer owner;

        CardStreamerListener(CameraStreamer owner) {
            this.owner = owner;
        }

        private CameraViewHolder holder() {
            synchronized (CameraAdapter.this) {
                // Null once this streamer is no longer current, after a stop or a newer stream, so
                // stale events never touch a card.
                return streamer == owner ? activeHolder : null;
            }
        }

        @Override
        public void onPlaybackStateChanged(CameraStreamer.CameraStreamerPlaybackState playbackState) {
            super.onPlaybackStateChanged(playbackState);
            CameraViewHolder holder = holder();
            if (holder == null) {
                return;
            }
            switch (playbackState) {
                case Playing:
                    // Playing shows the live card with the item's audio-streaming method, which
                    // decides the talk controls.
                    mainHandler.post(() -> holder.onStreamingStarted(owner.getStreamerItem().getAudioStreamingMethod()));
                    break;
                case Paused:
                    mainHandler.post(holder::showPaused);
                    break;
                case Ended:
                    // The end of playback is handled as a normal stop, so the card goes idle.
                    stopStreaming();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStatusChanged(CameraStreamer.CameraStreamerStatus status) {
            super.onStatusChanged(status);
            // A failure of a streamer that is no longer current is ignored.
            if (status == CameraStreamer.CameraStreamerStatus.Failed && holder() != null) {
                onPlaybackFailed();
            }
        }

        @Override
        public void onCurrentItemStatusChanged(StreamerItem.StreamerItemStatus status) {
            super.onCurrentItemStatusChanged(status);
            if (status == StreamerItem.StreamerItemStatus.Failed && holder() != null) {
                onPlaybackFailed();
            }
        }

        @Override
        public void onAudioStreamingStateChanged(CameraStreamer.CameraStreamerAudioStreamingState state) {
            super.onAudioStreamingStateChanged(state);
            CameraViewHolder holder = holder();
            if (holder == null) {
                return;
            }
            switch (state) {
                case Streaming:
                    mainHandler.post(holder::showSpeaking);
                    break;
                case Failed:
                    // A failed audio stream clears talking, so the next microphone tap starts
                    // talking again instead of stopping.
                    synchronized (CameraAdapter.this) {
                        talking = false;
                    }
                    mainHandler.post(holder::showMicUnavailable);
                    break;
                case Stopped:
                    mainHandler.post(() -> {
                        // When talking stops, the card returns to its playing controls and shows
                        // that it is listening.
                        holder.onStreamingStarted(owner.getStreamerItem().getAudioStreamingMethod());
                        holder.showListenNow();
                    });
                    break;
                default:
                    break;
            }
        }
    }
}
