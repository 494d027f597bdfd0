/*
 * Exercises the thermal camera library under Robolectric against the UsbCameraShadow camera,
 * checking the error code of each call. setUp builds the library on the application's UsbManager;
 * found plugs the camera in and expects exactly one device from Find, and started goes on to Open
 * and Start, storing the device so tearDown closes it. Tests then compare frames with the known
 * scene, set features and read them back, cycle Stop and Start, and check that bad arguments
 * return their error codes.
 */
package com.elbenex.Seekware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import stubs.UsbCameraShadow;

/** The library alone, under a plain Application: the app's own never started its camera manager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SeekwareTest {
    private Seekware seekware;
    /**
     * Set only once a test opens a camera, so tearDown closes it; a test that closes the device
     * itself sets this back to null.
     */
    private SeekDevice device;

    @Before
    public void setUp() {
        seekware = new Seekware((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE));
    }

    @After
    public void tearDown() {
        // Closes the camera after each test so the next one starts from a closed device.
        if (device != null) seekware.Close(device);
    }

    /**
     * With permitted false, Find still lists the device but Open later fails with PERMERR.
     */
    private SeekDevice found(boolean permitted) {
        UsbCameraShadow.plugIn(permitted);
        ArrayList<SeekDevice> devices = new ArrayList<>();
        assertEquals(Seekware.error.NONE, seekware.Find(devices));
        assertEquals(1, devices.size());
        return devices.get(0);
    }

    /**
     * Open must come before Start; both must return NONE before any frame is read.
     */
    private SeekDevice started() {
        device = found(true);
        assertEquals(Seekware.error.NONE, seekware.Open(device));
        assertEquals(Seekware.error.NONE, seekware.Start(device));
        return device;
    }

    /**
     * Asks for exactly cols times rows temperatures, 4 bytes each as little-endian floats; the
     * order is set before asFloatBuffer so the view reads floats the same way. rewind puts the
     * position back to 0 before reading.
     */
    private float[] thermal() {
        int n = device.thermFrameCols() * device.thermFrameRows();
        ByteBuffer buffer = ByteBuffer.allocateDirect(n * 4).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(Seekware.error.NONE, seekware.GetThermographyImage(device, buffer, n));
        float[] out = new float[n];
        buffer.rewind();
        buffer.asFloatBuffer().get(out);
        return out;
    }

    /**
     * Grabs a frame first, because the MINMAX feature reports the extremes of the last frame read,
     * as framesFollowTheScene checks.
     */
    private Seekware.MinMax minMax() {
        thermal();
        return (Seekware.MinMax) seekware.GetFeature(device, Seekware.feature.MINMAX);
    }

    @Test
    public void findListsOnlyTheCameraAndReportsSuccess() {
        ArrayList<SeekDevice> devices = new ArrayList<>();
        // With nothing plugged in, Find returns GENERAL and leaves the list empty.
        assertEquals(Seekware.error.GENERAL, seekware.Find(devices));
        assertTrue(devices.isEmpty());
        found(true);
    }

    @Test
    public void openReadsSerialModelAndFrameSizes() {
        assertEquals(Seekware.error.PERMERR, seekware.Open(found(false)));
        device = found(true);
        assertEquals(Seekware.error.NONE, seekware.Open(device));
        // Opening an already opened device answers OPENEX rather than NONE.
        assertEquals(Seekware.error.OPENEX, seekware.Open(device));
        assertEquals(UsbCameraShadow.SERIAL, device.serialNumber());
        assertEquals(UsbCameraShadow.MODEL, device.modelNumber());
        assertEquals(UsbCameraShadow.COLS, device.thermFrameCols());
        assertEquals(UsbCameraShadow.ROWS, device.colorFrameRows());
    }

    @Test
    public void framesFollowTheScene() {
        started();
        int n = device.thermFrameCols() * device.thermFrameRows(), cols = device.thermFrameCols();
        Seekware.ImageBuffer image = new Seekware.ImageBuffer();
        // One frame fills three buffers: 4-byte floats for temperatures, 4 bytes per pixel of
        // colour and 2 bytes per pixel of filtered image.
        image.ThermImageFrame = ByteBuffer.allocateDirect(n * 4).order(ByteOrder.LITTLE_ENDIAN);
        image.ColorImageFrame = ByteBuffer.allocateDirect(n * 4);
        image.FilteredImageFrame = ByteBuffer.allocateDirect(n * 2);
        assertEquals(Seekware.error.NONE, seekware.GetImage(device, image));
        float[] therm = new float[n];
        image.ThermImageFrame.rewind();
        image.ThermImageFrame.asFloatBuffer().get(therm);
        int hot = 0, cold = 0;
        for (int i = 0; i < n; i++) {
            // Keeps the first index of the largest and smallest value; the hot spot must lie in
            // row 42 and the cold one in column 150.
            if (therm[i] > therm[hot]) hot = i;
            if (therm[i] < therm[cold]) cold = i;
        }
        assertEquals(36.8f, therm[hot], 0.5f);
        assertEquals(42, hot / cols);
        assertEquals(4.0f, therm[cold], 1.5f);
        assertEquals(150, cold % cols);
        // getInt at hot * 4 reads the colour pixel at the same index as the temperature, so the
        // hot and cold spots must be drawn in different colours.
        assertNotEquals(image.ColorImageFrame.getInt(hot * 4), image.ColorImageFrame.getInt(cold * 4));

        Seekware.MinMax mm = (Seekware.MinMax) seekware.GetFeature(device, Seekware.feature.MINMAX);
        assertEquals(therm[hot], mm.MaxTemp, 0.01f);
        assertEquals(therm[cold], mm.MinTemp, 0.01f);
        // SPOT returns a Float near 22.8 degrees for this scene.
        assertEquals(22.8f, (Float) seekware.GetFeature(device, Seekware.feature.SPOT), 1f);
        assertEquals(Seekware.error.NONE, seekware.GetDisplayImage(device, ByteBuffer.allocateDirect(n * 4), n));
    }

    @Test
    public void featuresAreSetAndReadBack() {
        started();
        assertEquals(Seekware.error.NONE, seekware.SetFeature(device, Seekware.feature.COLOR_LUT, Seekware.colorLut.IRON));
        // The IRON table reads back as the number 20, not as the enum constant.
        assertEquals(20, seekware.GetFeature(device, Seekware.feature.COLOR_LUT));
        assertEquals(Seekware.error.NONE, seekware.SetFeature(device, Seekware.feature.SMOOTHING, true));
        assertEquals(true, seekware.GetFeature(device, Seekware.feature.SMOOTHING));
        assertEquals(Seekware.error.NONE, seekware.SetFeature(device, Seekware.feature.TIMEOUT, 800));
        assertEquals(800, seekware.GetFeature(device, Seekware.feature.TIMEOUT));
        // Restores a longer timeout for the frame reads below; its result is not checked.
        seekware.SetFeature(device, Seekware.feature.TIMEOUT, 5000);

        float maxAtDefault = minMax().MaxTemp;
        assertEquals(Seekware.error.NONE, seekware.SetFeature(device, Seekware.feature.EMISSIVITY, 0.5f));
        assertEquals(0.5f, (Float) seekware.GetFeature(device, Seekware.feature.EMISSIVITY), 0f);
        // The first frame after the emissivity change is read and dropped; the next one must show
        // a maximum more than 5 degrees above the default.
        minMax();
        assertTrue(minMax().MaxTemp > maxAtDefault + 5);

        assertEquals(Seekware.error.NONE, seekware.SetFeature(device, Seekware.feature.TEMP_UNITS, Seekware.tempUnits.KELVIN));
        // KELVIN reads back as 2, and a minimum above 250 shows the temperatures are now in
        // kelvin.
        assertEquals(2, seekware.GetFeature(device, Seekware.feature.TEMP_UNITS));
        minMax();
        assertTrue(minMax().MinTemp > 250);

        // MINMAX is get-only; asking for BACKGROUND returns the NOTIMPLEMENTED code in place of a
        // value.
        assertEquals(Seekware.error.GETONLY, seekware.SetFeature(device, Seekware.feature.MINMAX, 1));
        assertEquals(Seekware.error.NOTIMPLEMENTED, seekware.GetFeature(device, Seekware.feature.BACKGROUND));
    }

    @Test
    public void stopThenStartGivesFramesAgainAndCloseEnds() {
        started();
        thermal();
        assertEquals(Seekware.error.NONE, seekware.Stop(device));
        assertEquals(Seekware.error.NONE, seekware.Start(device));
        thermal();
        assertEquals(Seekware.error.NONE, seekware.Close(device));
        // After Close, GetImage answers NOTOPENED; device is then cleared so tearDown does not
        // close it twice.
        assertEquals(Seekware.error.NOTOPENED, seekware.GetImage(device, new Seekware.ImageBuffer()));
        device = null;
    }

    @Test
    public void mistakesAnswerTheirError() {
        // A null device is rejected with BPARAM before any camera is plugged in.
        assertEquals(Seekware.error.BPARAM, seekware.Open(null));
        started();
        // A 16-byte buffer for 4 pixels is not enough for a whole frame and answers BPARAM.
        assertEquals(Seekware.error.BPARAM, seekware.GetDisplayImage(device, ByteBuffer.allocateDirect(16), 4));
        // A String for EMISSIVITY is the wrong type and gives BPARAM, while 1.5f has the right
        // type but an out-of-range value and gives GENERAL.
        assertEquals(Seekware.error.BPARAM, seekware.SetFeature(device, Seekware.feature.EMISSIVITY, "0.9"));
        assertEquals(Seekware.error.GENERAL, seekware.SetFeature(device, Seekware.feature.EMISSIVITY, 1.5f));
    }
}
