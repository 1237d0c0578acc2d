package app.sdk.core.player;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

import app.logging.Logger;

/**
 * Follows whether the viewer is in front of the screen with the front camera's face detection:
 * faces seen after none tell the listener onViewerReturned, none after faces onViewerAway.
 * PokktAdActivity registers it for a full-screen video ad whose recording mode is "1" or "2".
 */
public class ViewerPresencePlayer implements PlaybackRegistry.Player, Camera.FaceDetectionListener {

    public final int cameraId;
    public Camera camera;
    public PlaybackListener listener;
    /** Faces were seen last; the viewer counts as watching until the camera tells otherwise. */
    public boolean watching = true;
    public boolean detecting;

    public ViewerPresencePlayer(int cameraId) {
        this.cameraId = cameraId;
    }

    /** The player of the front camera, or null without the CAMERA permission or a front camera. */
    public static ViewerPresencePlayer create(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return new ViewerPresencePlayer(i);
            }
        }
        return null;
    }

    @Override
    public void attach(PlaybackListener listener) {
        this.listener = listener;
        resume();
    }

    /** Opens the camera on first use and starts detection, once a listener is attached. */
    @Override
    public void resume() {
        if (listener == null || detecting) {
            return;
        }
        try {
            if (camera == null) {
                camera = Camera.open(cameraId);
                // detection runs on the preview, which needs a surface; nothing shows it
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.setFaceDetectionListener(this);
            }
            camera.startPreview();
            camera.startFaceDetection();
            detecting = true;
        } catch (IOException | RuntimeException e) {
            Logger.error("face detection unavailable: " + e.getMessage());
            detach();
        }
    }

    @Override
    public void pause() {
        if (detecting) {
            detecting = false;
            camera.stopFaceDetection();
            camera.stopPreview();
        }
    }

    /** Releases the camera. */
    @Override
    public void detach() {
        pause();
        listener = null;
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** The front camera is mirrored: its display orientation counts the other way. */
    @Override
    public void onRotation(int rotation) {
        if (camera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        camera.setDisplayOrientation((360 - (info.orientation + rotation * 90) % 360) % 360);
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        boolean seen = faces != null && faces.length > 0;
        if (seen == watching) {
            return;
        }
        watching = seen;
        if (listener != null) {
            if (seen) {
                listener.onViewerReturned();
            } else {
                listener.onViewerAway();
            }
        }
    }
}
