package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the thermal camera on USB (vendor 10397), as a Robolectric shadow of the host's
 * UsbDeviceConnection. It answers the vendor requests the library sends (power, mode, LUT window
 * reads, firmware info, frame request) and serves raw frames of a changing scene on the bulk pipe
 * at a camera's pace. A raw count is an apparent temperature in hundredths of a kelvin.
 */
@Implements(UsbDeviceConnection.class)
public class UsbCameraShadow extends ShadowUsbDeviceConnection {
    public static final int VENDOR_ID = 10397;
    public static final int COLS = 206, ROWS = 156;
    public static final String SERIAL = "SC01234567", MODEL = "COMPACT-206";
    static final long FRAME_MS = 110;

    /** Scene: a 22 C background, a warm 36 C spot drifting right and a cool 5 C spot drifting down. */
    public static float warmC = 36f, coolC = 5f, backgroundC = 22f;
    static int frameNumber;
    static long nextFrameAt;
    static volatile boolean plugged;
    /** Counts the plug-ins; a connection opened before the last one is dead. */
    static volatile int plugIns;

    private final int plugInAtOpen = plugIns;
    private final byte[] lut = new byte[5120];
    private int windowWord;
    private int firmwareSelector;
    private int powerMode;
    private byte[] frame;
    private int framePos;

    /** The LUT holds serial (12 bytes at 0x10) and model (16 bytes at 0xC04) padded with '0'. */
    public UsbCameraShadow() {
        Arrays.fill(lut, 0x10, 0x10 + 12, (byte) '0');
        Arrays.fill(lut, 0xC04, 0xC04 + 16, (byte) '0');
        System.arraycopy(SERIAL.getBytes(StandardCharsets.US_ASCII), 0, lut, 0x10, SERIAL.length());
        System.arraycopy(MODEL.getBytes(StandardCharsets.US_ASCII), 0, lut, 0xC04, MODEL.length());
    }

    /** Plugs the camera into the host's USB manager, with or without the user's permission. */
    public static UsbDevice plugIn(boolean permitted) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "camera", 0xFF, 0xF0, 0);
        usbInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "run", 0x80, 250);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR_ID, 0x0010, 0, 0, 0,
                "Thermal", "Camera", "1.0", new UsbConfiguration[]{configuration}, SERIAL,
                false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, permitted);
        plugged = true;
        plugIns++;
        return device;
    }

    /** Pulls the camera out: it leaves the USB manager and answers no more frame requests. */
    public static void unplug(UsbDevice device) {
        plugged = false;
        shadowOf(usbManager()).removeUsbDevice(device);
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
                                  int length, int timeout) {
        return controlTransfer(requestType, request, value, index, buffer, 0, length, timeout);
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
                                  int offset, int length, int timeout) {
        switch (request) {
            case 0x3C: // set power state
                powerMode = buffer[offset] & 0xFF;
                return length;
            case 0x3D: // power state, little-endian 16 bits as it was set
                buffer[offset] = (byte) powerMode;
                buffer[offset + 1] = 0;
                return length;
            case 0x3E: // mode
            case 0x55: // firmware info selector
                firmwareSelector = buffer[offset] & 0xFF;
                return length;
            case 0x56: // window: word count, word offset, mode
                windowWord = (buffer[offset + 2] & 0xFF) | (buffer[offset + 3] & 0xFF) << 8;
                return length;
            case 0x58: { // read the window from the LUT
                int start = windowWord * 2;
                int n = Math.max(0, Math.min(length, lut.length - start));
                System.arraycopy(lut, start, buffer, offset, n);
                return n;
            }
            case 0x4E: // firmware info: the selector and the firmware version 3.0
                buffer[offset] = (byte) firmwareSelector;
                buffer[offset + 1] = 3;
                return length;
            case 0x53: { // frame request: pixel count, little-endian
                int pixels = (buffer[offset] & 0xFF) | (buffer[offset + 1] & 0xFF) << 8
                        | (buffer[offset + 2] & 0xFF) << 16 | (buffer[offset + 3] & 0xFF) << 24;
                if (!plugged || plugInAtOpen != plugIns) return pause();
                int number = waitForFrameTime();
                if (pixels != COLS * ROWS || powerMode != 1) return 0;
                frame = render(number);
                framePos = 0;
                return length;
            }
            case 53: // error code of the last request
                buffer[offset + 3] = 5;
                return length;
            default:
                return -1;
        }
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (frame == null || framePos >= frame.length) return -1;
        int n = Math.min(length, frame.length - framePos);
        System.arraycopy(frame, framePos, buffer, offset, n);
        framePos += n;
        return n;
    }

    /** Waits for the camera's next frame time; returns that frame's number. */
    private static int waitForFrameTime() {
        long wait;
        int number;
        synchronized (UsbCameraShadow.class) {
            long now = System.currentTimeMillis();
            nextFrameAt = Math.max(nextFrameAt + FRAME_MS, now);
            wait = nextFrameAt - now;
            number = ++frameNumber;
        }
        try {
            Thread.sleep(wait);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return number;
    }

    /** A dead connection's frame request fails after a frame's time. */
    private static int pause() {
        try {
            Thread.sleep(FRAME_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    /** The scene as it is at the given frame. */
    private static byte[] render(int frameNumber) {
        int warmX = 30 + (frameNumber * 3) % (COLS - 60), warmY = 50;
        int coolX = 150, coolY = 30 + (frameNumber * 2) % (ROWS - 60);
        byte[] raw = new byte[COLS * ROWS * 2];
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < COLS; x++) {
                float c = backgroundC + (float) y / ROWS;
                if (sq(x - warmX) + sq(y - warmY) <= 64) c = warmC;
                if (sq(x - coolX) + sq(y - coolY) <= 64) c = coolC;
                int count = Math.round((c + 273.15f) * 100f);
                raw[(y * COLS + x) * 2] = (byte) count;
                raw[(y * COLS + x) * 2 + 1] = (byte) (count >> 8);
            }
        }
        return raw;
    }

    private static int sq(int v) {
        return v * v;
    }
}
