package app.velsavo.urmomentz.cameraroll;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

/**
 * Shows a camera's preview, turned to the screen for the camera's facing (1 front, 0 back): it is
 * restarted when the surface changes and stopped when the surface goes.
 */
public class MyCameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mHolder;
    private Camera mCamera;
    int cameraFace;

    public MyCameraSurfaceView(Context context, int cameraFace, Camera camera) {
        super(context);
        this.mCamera = camera;
        this.cameraFace = cameraFace;
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Nothing happens before the surface exists, or when no camera was opened.
        if (mHolder.getSurface() == null || mCamera == null) {
            return;
        }
        try {
            // The preview is stopped before its orientation and display are set again.
            mCamera.stopPreview();
            // The front camera's image is mirrored, so its sensor turn is taken the other way.
            Camera.CameraInfo info = new Camera.CameraInfo();
            // If no camera has this facing, info keeps the last camera's data.
            for (int camNo = 0; camNo < Camera.getNumberOfCameras(); camNo++) {
                Camera.getCameraInfo(camNo, info);
                if (info.facing == cameraFace) {
                    break;
                }
            }
            // The display rotation constant (0 to 3) times 90 gives degrees.
            int degrees = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
            if (cameraFace == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Example: a front sensor at 270 with the screen at 90 gives (270 + 90) % 360 = 0,
                // then (360 - 0) % 360 = 0. A back sensor at 90 with the screen at 0 gives 90.
                mCamera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
            } else {
                mCamera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
            }
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // Also reached with no camera. The failure is caught and only logged.
            mCamera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
