/*
 * Tests the photo step end to end: reaching ActivityPhotoCapture through block details, taking a
 * photo, showing it, submitting it with the earlier details, and the camera screen itself. The
 * first test does not run the camera; it writes a small JPEG to the file named in the capture
 * intent and replays the activity result. The last test sets up one back camera with a 640x480
 * JPEG size and records capture requests through a shadow session. It checks that the picture
 * button sends one still request and that the camera activity returns the output Uri. Server-side
 * assertions read the files the server stores in the temporary folder.
 */
package com.acme.hsrpkyccustomer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Size;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.Spinner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

public class PhotoCaptureTest extends AppTestBase {

    private ActivityPhotoCapture photoCapture() throws Exception {
        // Fills and submits the block details form; the photo screen is built from the intent that
        // submit starts, which carries the details as extras.
        BlockDetailsActivity details = blockDetails();
        ((Spinner) details.findViewById(R.id.spRtoName)).setSelection(1);
        VehicleNumberTest.fillDetails(details, "MA3EWDE1S00123456");
        click(details, R.id.btn_submit_user);
        return next(details, ActivityPhotoCapture.class);
    }

    @Test
    public void photoIsTakenShownAndSubmittedWithTheDetails() throws Exception {
        ActivityPhotoCapture capture = photoCapture();
        click(capture, R.id.btn_capture_photo);
        // The camera activity is not launched; only its intent is inspected for the output Uri.
        Intent camera = shadowOf(capture).getNextStartedActivity();
        assertEquals(Camera2Activity.class.getName(), camera.getComponent().getClassName());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(output.getPath());
        // A 64x48 image is written where the camera would save its JPEG, so the file exists when
        // the result arrives.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result carries the Uri under "output", the key that onActivityResult reads.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("output", output));
        // A drawable shows that the file was accepted as photoFile and displayed.
        assertNotNull(((ImageView) capture.findViewById(R.id.img_capture_photo)).getDrawable());

        click(capture, R.id.btn_submit_photo);
        // Because AsyncTasks run inline, the server's reply is already on screen here.
        assertEquals("Vehicle GJ01AB1234 Blocked Successfully", alertMessage());
        Properties stored = new Properties();
        // The server is expected to keep the first submission as 1.properties and 1.jpg in the
        // temporary folder.
        try (FileReader in = new FileReader(new File(folder.getRoot(), "1.properties"))) {
            stored.load(in);
        }
        // Fields from the earlier screens and dealer_id from preferences reach the server as
        // separate form fields.
        assertEquals("GJ01AB1234", stored.getProperty("reg_no"));
        assertEquals("Ramesh Patel", stored.getProperty("OwnerName"));
        assertEquals("01", stored.getProperty("rtoCode"));
        assertEquals("GJ1-0001", stored.getProperty("dealer_id"));
        // The stored photo must equal the written file byte for byte, so Base64 and form encoding
        // lose nothing.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(folder.getRoot(), "1.jpg").toPath()));

        // OK on the success dialog must lead to ActivityVehicleNumber.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityVehicleNumber.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void submitBeforeAPhotoSendsNothing() throws Exception {
        ActivityPhotoCapture capture = photoCapture();
        click(capture, R.id.btn_submit_photo);
        assertEquals("Please Capture Photo", alertMessage());
        // An empty folder shows that no request reached the server.
        assertEquals(0, folder.getRoot().list().length);
    }

    /** Records the capture requests that the camera stand-in is sent. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class RecordingSession extends ShadowCameraCaptureSessionImpl {
        /**
         * Static, so it keeps requests across session instances; the only test that uses this
         * shadow expects exactly one entry.
         */
        static final List<CaptureRequest> captures = new ArrayList<>();

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            captures.add(request);
            // The fragment ignores the returned sequence id.
            return 1;
        }
    }

    @Test
    @Config(shadows = RecordingSession.class)
    public void cameraPreviewsAndCapturesThenReturnsTheOutputFile() {
        // Registers camera "0" as back-facing with one JPEG output size, so openCamera picks it
        // and sizes the reader to 640x480.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics characteristics = Shadow.extract(back);
        characteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        characteristics.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                // JPEG streams are listed under the HAL's BLOB format, 0x21
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x21, new Size(640, 480)).build());
        ShadowCameraManager cameras = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE));
        cameras.addCamera("0", back);

        Uri output = Uri.fromFile(new File(folder.getRoot(), "photo.jpg"));
        ActivityController<Camera2Activity> controller = Robolectric.buildActivity(Camera2Activity.class,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output)).setup();
        Camera2Activity camera = controller.get();
        TextureView texture = camera.findViewById(R.id.texture);
        // The listener is called by hand with a new texture, which opens the camera; the idle then
        // delivers onOpened and onConfigured, so the session exists before the click.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        shadowOf(Looper.getMainLooper()).idle();
        click(camera, R.id.picture);
        // Exactly one still request was sent; no image comes back, so the fragment does not finish
        // the activity itself.
        assertEquals(1, RecordingSession.captures.size());

        // Finishing by hand lets the test read the result the activity holds: RESULT_OK and the
        // same output Uri.
        camera.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(output, shadowOf(camera).getResultIntent().getParcelableExtra("output"));
    }
}
