/*
 * Runs a camera preview and a one-shot still capture with the Camera2 API, saves the JPEG and
 * closes the host activity. onResume opens the camera once the TextureView's surface exists,
 * either directly or through the surface listener. openCamera picks the first back-facing camera,
 * sizes an ImageReader to its largest JPEG output and opens the device. When the device opens, a
 * session is built with both the preview surface and the reader's surface. The picture button
 * sends a still request to the reader, whose listener writes the bytes to the EXTRA_OUTPUT file
 * and finishes the activity. onPause releases the session, device and reader.
 */
package com.acme.hsrpkyccustomer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Previews the first back camera on a TextureView; its button takes a still JPEG, writes it to the
 * file of the activity's MediaStore.EXTRA_OUTPUT and finishes the activity.
 */
public class Camera2BasicFragment extends Fragment {
    private static final String TAG = "Camera2BasicFragment";
    private TextureView mTextureView;
    /**
     * Kept by openCamera so that the session can be built from it later, in onOpened.
     */
    private SurfaceTexture mSurfaceTexture;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    /**
     * Created anew by each openCamera call and holds one image; its surface must be part of the
     * session for takePicture to target it.
     */
    private ImageReader mImageReader;
    /**
     * Destination taken from the activity's EXTRA_OUTPUT, resolved in onViewCreated.
     */
    private File mFile;
    /**
     * Camera state and image callbacks are delivered on the main looper, the same thread as the
     * click handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static Camera2BasicFragment newInstance() {
        return new Camera2BasicFragment();
    }

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // Covers the case in which onResume found the texture not yet available.
            openCamera(texture);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning true lets the TextureView release the texture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            // Stored before the session is created, because createCameraPreviewSession reads this
            // field.
            mCameraDevice = cameraDevice;
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            // The device is closed and cleared; unlike in onError, the activity stays open.
            cameraDevice.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            cameraDevice.close();
            mCameraDevice = null;
            // getActivity can be null once the fragment is detached, hence the check.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    };

    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // The reader holds at most one image, so the image is closed right after copying to
            // free that slot.
            Image image = reader.acquireNextImage();
            // A JPEG Image has one plane that holds the whole compressed file.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            image.close();
            // An IOException is only logged, so the activity finishes whether or not the write
            // succeeded.
            try (FileOutputStream output = new FileOutputStream(mFile)) {
                output.write(bytes);
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
            getActivity().finish();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera2_basic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mTextureView = view.findViewById(R.id.texture);
        view.findViewById(R.id.picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        // The extra must be present: a null Uri here throws when getPath is called.
        Uri output = getActivity().getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        mFile = new File(output.getPath());
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a pause the texture can already exist, and then no availability callback follows,
        // so the camera is opened directly.
        if (mTextureView.isAvailable()) {
            openCamera(mTextureView.getSurfaceTexture());
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // The camera is released before super.onPause, so it is not held while this screen is in
        // the background.
        closeCamera();
        super.onPause();
    }

    private void openCamera(SurfaceTexture texture) {
        mSurfaceTexture = texture;
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            // Returns after the first back camera; if there is none, nothing opens and the preview
            // stays blank.
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // A camera whose facing is unknown (null) is skipped as well.
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_BACK) {
                    continue;
                }
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Size largest = null;
                // Picks the largest size by pixel area: 4000x3000 (12,000,000) beats 4032x2268
                // (9,144,576); on a tie the strict > keeps the size seen first.
                for (Size size : map.getOutputSizes(ImageFormat.JPEG)) {
                    if (largest == null || size.getWidth() * size.getHeight() > largest.getWidth() * largest.getHeight()) {
                        largest = size;
                    }
                }
                // Still captures use this full size, while the preview uses the view's size.
                mImageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 1);
                mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mHandler);
                // A missing camera permission raises SecurityException, which the catch below
                // logs.
                manager.openCamera(cameraId, mStateCallback, mHandler);
                return;
            }
        } catch (CameraAccessException | SecurityException e) {
            Log.e(TAG, e.toString());
        }
    }

    private void createCameraPreviewSession() {
        try {
            mSurfaceTexture.setDefaultBufferSize(mTextureView.getWidth(), mTextureView.getHeight());
            Surface surface = new Surface(mSurfaceTexture);
            final CaptureRequest.Builder previewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            // Both surfaces must be declared when the session is created, because a request can
            // target only surfaces the session was configured with.
            mCameraDevice.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // If the camera was closed by onPause or onDisconnected before
                            // configuration finished, the session is not kept.
                            if (mCameraDevice == null) {
                                return;
                            }
                            mCaptureSession = session;
                            try {
                                // Repeats the preview request until the session closes, with no
                                // capture callback.
                                session.setRepeatingRequest(previewRequestBuilder.build(), null, null);
                            } catch (CameraAccessException e) {
                                Log.e(TAG, e.toString());
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Log.e(TAG, "Camera configuration failed");
                        }
                    }, mHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, e.toString());
        }
    }

    private void takePicture() {
        // A tap is ignored until onConfigured has stored a session, for example right after the
        // screen opens.
        if (mCaptureSession == null) {
            return;
        }
        try {
            // Targets only the reader, so the JPEG arrives in onImageAvailable and not on the
            // preview surface.
            CaptureRequest.Builder captureBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(mImageReader.getSurface());
            mCaptureSession.capture(captureBuilder.build(), null, null);
        } catch (CameraAccessException e) {
            Log.e(TAG, e.toString());
        }
    }

    private void closeCamera() {
        // Closes the session first, then the device, then the reader; each is nulled so that a
        // repeated close is harmless and onResume builds everything again.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }
}
