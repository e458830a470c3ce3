// Stand-in for the device camera under Robolectric: a shadow of android.hardware.Camera for a phone with a back and
// a front camera. Opening it needs the CAMERA permission, as on a device; a shot hands the JPEG callback a real JPEG
// of a plain picture at the set picture size (Robolectric's own shadow camera hands an empty one), after the call.
package devicecamera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    private static final int CAMERAS = 2;

    @RealObject
    private Camera camera;

    @Implementation
    protected static Camera open() {
        // This stub always opens id 0. The framework opens the first back-facing camera, or
        // returns null if there is none.
        return open(0);
    }

    @Implementation
    protected static Camera open(int cameraId) {
        if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED || cameraId < 0 || cameraId >= CAMERAS) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }

    @Implementation
    protected static int getNumberOfCameras() {
        // Fixed at 2 in this stub, where a device reports its own count.
        return CAMERAS;
    }

    /** The picture is taken from the running preview, which stops; the callbacks follow on the main looper. */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (!isPreviewing() || isReleased()) {
            throw new RuntimeException("takePicture failed");
        }
        Camera.Size size = camera.getParameters().getPictureSize();
        byte[] picture = plainPicture(size.width, size.height);
        camera.stopPreview();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (raw != null) {
                raw.onPictureTaken(null, camera);
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture, camera);
            }
        });
    }

    /** A light grey picture with a darker block, the goods, in its middle. */
    static byte[] plainPicture(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean goods = Math.abs(x - width / 2) < width / 5 && Math.abs(y - height / 2) < height / 4;
                image.setRGB(x, y, goods ? 0x2e6da4 : 0xe8e8e8);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
