/*
 * Serves as the public entry point for the camera. Find wraps each attached USB device with the
 * supported vendor id in a SeekDevice, and Open powers it up, loads a data block and optional
 * firmware info, initializes the native SeekIP library and starts the processing thread. Start and
 * Stop run and end the frame collector, and Close tears everything down. GetImage and its two
 * wrappers take the processor's latest published frame and copy the requested planes into caller
 * buffers. GetFeature and SetFeature turn requests into 4-byte native get/set calls through two
 * shared direct buffers, or answer from the processor's latest readings.
 */
package com.elbenex.Seekware;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Seekware {
    public final byte version_major = 3;
    public final byte version_minor = 0;

    public final byte build_major = 0;
    public final byte build_minor = 0;

    public final byte lib_version_major = 2;
    public final byte lib_version_minor = 5;
    public final byte lib_build_major = 3;
    public final byte lib_build_minor = 11;

    /**
     * Find uses it to list attached devices and hands it to each new transport.
     */
    UsbManager usbManager;

    /**
     * Request templates reused by GetDisplayImage and GetThermographyImage. Each has the planes it
     * does not want set to null so that GetImage skips them, and the wrapper swaps the caller's
     * buffer into the remaining plane on every call.
     */
    ImageBuffer colorBuffer;
    ImageBuffer thermBuffer;

    /**
     * 64-byte little-endian scratch buffers shared by every GetFeature and SetFeature call on this
     * instance.
     */
    ByteBuffer commandBuffer;
    ByteBuffer responseBuffer;

    public Seekware(UsbManager manager) {
        usbManager = manager;

        colorBuffer = new ImageBuffer();
        colorBuffer.FilteredImageFrame = null;
        colorBuffer.FilteredImageNumElements = 0;
        colorBuffer.FilteredImageElementSizeInBytes = 0;
        colorBuffer.ThermImageFrame = null;
        colorBuffer.ThermImageNumElements = 0;
        colorBuffer.ThermImageElementSizeInBytes = 0;

        thermBuffer = new ImageBuffer();
        thermBuffer.FilteredImageFrame = null;
        thermBuffer.FilteredImageNumElements = 0;
        thermBuffer.FilteredImageElementSizeInBytes = 0;
        thermBuffer.ColorImageFrame = null;
        thermBuffer.ColorImageNumElements = 0;
        thermBuffer.ColorImageElementSizeInBytes = 0;

        commandBuffer = ByteBuffer.allocateDirect(64).order(ByteOrder.LITTLE_ENDIAN);
        responseBuffer = ByteBuffer.allocateDirect(64).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * GetImage copies only the planes that are non-null here, so a null plane means not requested.
     * rawBuffer and the pixel fields are set only by the device constructor.
     */
    public static class ImageBuffer {
        public ByteBuffer FilteredImageFrame;
        public ByteBuffer ThermImageFrame;
        public ByteBuffer ColorImageFrame;
        public int FilteredImageNumElements;
        public int FilteredImageElementSizeInBytes;
        public int ThermImageNumElements;
        public int ThermImageElementSizeInBytes;
        public int ColorImageNumElements;
        public int ColorImageElementSizeInBytes;
        ByteBuffer rawBuffer;
        int pixelCount;
        int bytesPerPixel;

        /**
         * For callers who fill in just the planes they want; any plane left null is skipped by
         * GetImage.
         */
        public ImageBuffer() {

        }

        /**
         * Each plane gets columns × rows × element size bytes, so a 4 × 3 raw frame of 2-byte
         * elements gets 24 bytes. An uninitialized device throws InvalidParameterException.
         */
        public ImageBuffer(SeekDevice device) {
            if (!device.initialized) throw new InvalidParameterException();

            pixelCount = device.rawFrameCols * device.rawFrameRows;
            bytesPerPixel = device.rawElementSize;
            rawBuffer = ByteBuffer.allocateDirect(pixelCount * bytesPerPixel).order(ByteOrder.LITTLE_ENDIAN);

            FilteredImageNumElements = device.filteredFrameColsValue * device.filteredFrameRowsValue;
            FilteredImageElementSizeInBytes = device.FILTERED_ELEMENT_SIZE_IN_BYTES;
            FilteredImageFrame = ByteBuffer.allocateDirect(FilteredImageNumElements * FilteredImageElementSizeInBytes).order(ByteOrder.LITTLE_ENDIAN);

            ThermImageNumElements = device.thermFrameColsValue * device.thermFrameRowsValue;
            ThermImageElementSizeInBytes = device.THERM_FLOAT_ELEMENT_SIZE_IN_BYTES;
            ThermImageFrame = ByteBuffer.allocateDirect(ThermImageNumElements * ThermImageElementSizeInBytes).order(ByteOrder.LITTLE_ENDIAN);

            ColorImageNumElements = device.colorFrameColsValue * device.colorFrameRowsValue;
            ColorImageElementSizeInBytes = device.COLOR_ELEMENT_SIZE_IN_BYTES;
            ColorImageFrame = ByteBuffer.allocateDirect(ColorImageNumElements * ColorImageElementSizeInBytes).order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    /**
     * Ordinal order matters: Open returns values()[code] for a nonzero transport open code, so
     * code 6 becomes USBERR.
     */
    public enum error {
        NONE,
        NOTOPENED,
        OPENEX,
        BPARAM,
        NOFRAME,
        GENERAL,
        USBERR,
        PERMERR,
        NOTIMPLEMENTED,
        SETONLY,
        GETONLY
    }

    public enum feature {
        TIMEOUT,
        AUTOSHUTTER,
        COLOR_LUT,
        SMOOTHING,
        TEMP_UNITS,
        SPOT,
        MINMAX,
        EMISSIVITY,
        BACKGROUND,
        TEMP_DIODE_ROOM,
        TEMP_DIODE_SLOPE,
        TEMP_DIODE_OFFSET,
        GLOBAL_THERM_ADJUST,
        SCENE_THERM_ADJUST,
        ENVIRONMENT_THERM_ADJUST,
        SPECIFIC_THERM_ADJUST,
        TRANSIENT_CORRECTION_ENABLE,
        TRANSIENT_CORRECTION_PARAMS,
        THERMOGRAPHY_VERSION,
        OEM
    }

    /**
     * SetFeature sends each constant's number, not its ordinal, so IRON sends 20.
     */
    public enum colorLut {
        WHITE(1),
        BLACK(17),
        IRON(20),
        COOL(2),
        AMBER(9),
        INDIGO(10),
        TYRIAN(16),
        GLORY(8),
        ENVY(16),
        WHITE_NEW(100),
        BLACK_NEW(101),
        SPECTRA(102),
        PRISM(103),
        TYRIAN_NEW(104),
        AMBER_NEW(105),
        IRON_NEW(106),
        HI(107),
        HILO(108),
        USER0(40000),
        USER1(40001),
        USER2(40002),
        USER3(40003),
        USER4(40004),
        USER5(40005);

        private int value;

        colorLut(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    /**
     * SetFeature sends the ordinal, so CELSIUS is 0, FAHRENHEIT 1 and KELVIN 2; reordering the
     * constants changes the codes.
     */
    public enum tempUnits {
        CELSIUS,
        FAHRENHEIT,
        KELVIN
    }

    public class UserLut {
        public int lutIndex;
        public int[] lutData;
        public int length;
    }

    public class MaxTemp {

    }

    public class MinTem {

    }

    public class TempUnits {

    }

    /**
     * GetFeature(MINMAX) fills this from the processing thread's latest readings.
     */
    public class MinMax {
        public float MinTemp;
        public float MaxTemp;
        public int MinTempX;
        public int MaxTempX;
        public int MinTempY;
        public int MaxTempY;
    }

    public class TransientAdjust {
        public float decay;
        public float amplitude;
    }

    public class GlobalThermAdjust {
        public float offset;
    }

    public class SceneThermAdjust {
        public float offset;
        public float scene_temp;
    }

    public class EnvironmentThermAdjust {
        public float offset;
        public float environment_temp;
    }

    public class SpecificThermAdjust {
        public float offset;
        public float scene_temp;
        public float environment_temp;
    }

    /**
     * Order matters here. Stop ends the collector, then the processing thread is interrupted and
     * joined before SeekIP.deinit, so no process call can still be running on the handle. The
     * transport closes last, and clearing initialized makes later calls return NOTOPENED.
     */
    public error Close(SeekDevice device) {
        if (device == null) return error.BPARAM;
        if (!device.initialized) return error.NOTOPENED;

        Stop(device);

        device.controlSource.interrupt();
        try {
            device.controlSource.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        SeekIP.deinit(device.deviceHandle);
        device.host.close(device);

        device.initialized = false;

        return error.NONE;
    }

    /**
     * Replaces the list contents with one unopened SeekDevice per matching USB device. If nothing
     * matches, the list stays empty and GENERAL is returned.
     */
    public error Find(ArrayList<SeekDevice> devices) {
        if (devices == null) return error.BPARAM;
        devices.clear();

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (Map.Entry<String, UsbDevice> usbDevice : deviceList.entrySet()) {
            // USB vendor id of the supported cameras
            if(usbDevice.getValue().getVendorId() ==  10397) {
                devices.add(new SeekDevice(new SeekUsbTransport(usbManager, usbDevice.getValue())));
            }
        }

        return devices.isEmpty() ? error.GENERAL : error.NONE;
    }

    /**
     * numElements must equal the color frame's rows × columns (12 for a 4 × 3 frame), or BPARAM is
     * returned. The caller's buffer replaces the color plane of the shared colorBuffer, and its
     * capacity must hold the whole internal color plane, or put throws BufferOverflowException.
     */
    public error GetDisplayImage(SeekDevice device, ByteBuffer displayBuffer, int numElements) {
        if (device == null || displayBuffer == null) return error.BPARAM;

        if (!device.initialized) return error.NOTOPENED;

        if (numElements != (device.colorFrameRowsValue * device.colorFrameColsValue)) return error.BPARAM;

        colorBuffer.ColorImageFrame = displayBuffer;
        colorBuffer.ColorImageNumElements = numElements;
        colorBuffer.ColorImageElementSizeInBytes = device.COLOR_ELEMENT_SIZE_IN_BYTES;

        return GetImage(device, colorBuffer);
    }

    /**
     * Returns either the feature's value or an error constant, so callers must check the type.
     * Native-backed features read 4 bytes from responseBuffer at position 0 after clear. SPOT and
     * MINMAX come from the processor's fields without a native call. TIMEOUT on a non-USB host
     * falls through and returns error.NONE.
     */
    public Object GetFeature(SeekDevice device, feature feature) {
        if (device == null) return error.BPARAM;
        if (!device.initialized) return error.NOTOPENED;

        Object result = error.NONE;

        switch (feature) {
            case TIMEOUT:
                if (device.host instanceof SeekUsbTransport) {
                    SeekUsbTransport transport = (SeekUsbTransport)device.host;
                    return transport.getTimeoutMs();
                }
                break;

            case AUTOSHUTTER:
                result = error.NOTIMPLEMENTED;
                break;

            case COLOR_LUT:
                responseBuffer.clear();
                SeekIP.getfeature(device.deviceHandle, SeekIP.Feature.ColorLut.getValue(), responseBuffer, 4);
                return responseBuffer.getInt();

            case SMOOTHING:
                responseBuffer.clear();
                SeekIP.getfeature(device.deviceHandle, SeekIP.Feature.EnhancedProcessing.getValue(), responseBuffer, 4);
                // 0 and 1 map to false and true; any other native value gives GENERAL.
                switch (responseBuffer.getInt()) {
                    case 0:
                        return false;
                    case 1:
                        return true;
                    default:
                        return error.GENERAL;
                }

            case TEMP_UNITS:
                responseBuffer.clear();
                SeekIP.getfeature(device.deviceHandle, SeekIP.Feature.TempUnits.getValue(), responseBuffer, 4);
                return responseBuffer.getInt();

            case SPOT:
                return device.controlSource.spotTemp;

            case MINMAX:
                MinMax out = new MinMax();
                out.MinTemp = device.controlSource.minTemp;
                out.MaxTemp = device.controlSource.maxTemp;
                out.MaxTempX = device.controlSource.maxTempX;
                out.MaxTempY = device.controlSource.maxTempY;
                out.MinTempX = device.controlSource.minTempX;
                out.MinTempY = device.controlSource.minTempY;
                return out;

            case EMISSIVITY:
                responseBuffer.clear();
                SeekIP.getfeature(device.deviceHandle, SeekIP.Feature.Emissivity.getValue(), responseBuffer, 4);
                return responseBuffer.getFloat();

            case BACKGROUND:
                return error.NOTIMPLEMENTED;

            case TEMP_DIODE_ROOM:
                return error.NOTIMPLEMENTED;

            case TEMP_DIODE_SLOPE:
                return error.NOTIMPLEMENTED;

            case TEMP_DIODE_OFFSET:
                return error.NOTIMPLEMENTED;

            case THERMOGRAPHY_VERSION:
                return error.NOTIMPLEMENTED;

            case GLOBAL_THERM_ADJUST:
                return error.NOTIMPLEMENTED;

            case SCENE_THERM_ADJUST:
                return error.NOTIMPLEMENTED;

            case ENVIRONMENT_THERM_ADJUST:
                return error.NOTIMPLEMENTED;

            case SPECIFIC_THERM_ADJUST:
                return error.NOTIMPLEMENTED;

            case OEM:
                return error.NOTIMPLEMENTED;

        }

        return result;
    }

    /**
     * Waits up to 1000 ms for the processor's newest frame and removes it from the queue, so two
     * callers never get the same frame; a timeout or interrupt gives NOFRAME. The counts and
     * element sizes in image are not checked. Each requested plane is copied whole, from the start
     * of the internal plane into the start of the caller's plane.
     */
    public error GetImage(SeekDevice device, ImageBuffer image) {
        if (device == null || image == null) return error.BPARAM;

        if (!device.initialized) return error.NOTOPENED;

        ImageBuffer internalImage = null;
        try {
            internalImage = device.controlSource.imageQueue.poll(1000, TimeUnit.MILLISECONDS);
            if (internalImage == null) return error.NOFRAME;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return error.NOFRAME;
        }

        // If the internal buffer lacks a requested plane, NOFRAME is returned, but planes copied
        // before it stay copied.
        if (image.FilteredImageFrame != null) {
            if (internalImage.FilteredImageFrame == null) return error.NOFRAME;
            // rewind moves the source back to position 0 so put copies everything up to its limit.
            internalImage.FilteredImageFrame.rewind();
            image.FilteredImageFrame.clear();
            image.FilteredImageFrame.put(internalImage.FilteredImageFrame);
        }

        if (image.ThermImageFrame != null) {
            if (internalImage.ThermImageFrame == null) return error.NOFRAME;
            internalImage.ThermImageFrame.rewind();
            image.ThermImageFrame.clear();
            image.ThermImageFrame.put(internalImage.ThermImageFrame);
        }

        if (image.ColorImageFrame != null) {
            if (internalImage.ColorImageFrame == null) return error.NOFRAME;
            internalImage.ColorImageFrame.rewind();
            image.ColorImageFrame.clear();
            image.ColorImageFrame.put(internalImage.ColorImageFrame);
        }

        return error.NONE;
    }

    /**
     * numElements must equal the thermography rows × columns, or BPARAM is returned. Only the
     * thermography plane is copied, because thermBuffer has its other planes set to null.
     */
    public error GetThermographyImage(SeekDevice device, ByteBuffer thermographyBuffer, int numElements) {
        if (device == null || thermographyBuffer == null) return error.BPARAM;

        if (!device.initialized) return error.NOTOPENED;

        if (numElements != (device.thermFrameColsValue * device.thermFrameRowsValue)) return error.BPARAM;

        thermBuffer.ThermImageFrame = thermographyBuffer;
        thermBuffer.ThermImageNumElements = numElements;
        thermBuffer.ThermImageElementSizeInBytes = device.THERM_SHORT_ELEMENT_SIZE_IN_BYTES;

        return GetImage(device, thermBuffer);
    }

    /**
     * Setup order: open the transport, put the camera in RUN, load the 5120-byte block into
     * lutBuffer (a failed read is USBERR), load optional firmware info, then native init. A failure
     * after the transport has opened closes it again. The device is marked initialized last, so
     * other calls reject it until setup has finished.
     */
    public error Open(SeekDevice device) {
        if (device == null) return error.BPARAM;
        if (device.initialized) return error.OPENEX;

        // A nonzero open code is returned as the error with that ordinal.
        int out = device.host.open(device);
        if (out != 0) return error.values()[out];

        // Waits until the camera reports RUN; a failed read ends the wait, and the block read
        // below then fails.
        SeekDevice.PowerMode[] powerMode = {SeekDevice.PowerMode.SLEEP};
        int powerRead;
        do {
            ((SeekUsbTransport)device.host).setPowerState(device, SeekDevice.PowerMode.RUN);
            powerRead = ((SeekUsbTransport)device.host).getPowerState(device, powerMode);
        } while (powerRead > 0 && powerMode[0] != SeekDevice.PowerMode.RUN);

        // Only a count of zero or less is a failure. A short positive read still continues, and
        // the whole array, including any unread zero bytes, is copied into lutBuffer.
        byte[] buf = new byte[device.lutSize];
        int bytesread = device.host.readImage(device, buf);
        if (bytesread <= 0) {
            device.host.close(device);
            return error.USBERR;
        }
        device.lutBuffer.put(buf, 0, buf.length);

        // On a failed read headerBuffer keeps its prior contents, and native init still runs with
        // it.
        buf = new byte[device.headerSize];
        bytesread = device.host.readFirmwareInfo(device, buf);
        if (bytesread > 0) {
            device.headerBuffer.put(buf, 0, buf.length);
        }

        // The native init writes an 8-byte handle here. getLong reads it from position 0 as
        // little-endian, and every later SeekIP call passes it.
        ByteBuffer devHandleBuffer = ByteBuffer.allocateDirect(8).order(ByteOrder.LITTLE_ENDIAN);
        out = SeekIP.init(device.lutBuffer, device.headerBuffer, devHandleBuffer);
        if (out !=0) {
            device.host.close(device);
            return error.GENERAL;
        }
        device.deviceHandle = devHandleBuffer.getLong();

        device.initialize();
        // The processing thread only sleeps in 250 ms steps until Start attaches a collector.
        device.controlSource.start();

        device.initialized = true;

        return error.NONE;
    }

    /**
     * Each native-backed feature puts one 4-byte little-endian value in commandBuffer and flips it
     * to position 0 and limit 4 before the call. A parameter of the wrong type returns BPARAM
     * before anything is sent, and a nonzero native result becomes GENERAL. TIMEOUT takes effect
     * only on a USB host; otherwise it returns NONE and does nothing.
     */
    public error SetFeature(SeekDevice device, feature feature, Object parameter) {
        int result = 0;
        if (device == null || parameter == null) return error.BPARAM;
        if (!device.initialized) return error.NOTOPENED;

        switch (feature) {
            case TIMEOUT:
                if (!(parameter instanceof Integer)) return error.BPARAM;
                if (device.host instanceof SeekUsbTransport) {
                    SeekUsbTransport transport = (SeekUsbTransport)device.host;
                    transport.setTimeoutMs((Integer)parameter);
                }
                break;

            case AUTOSHUTTER:
                return error.NOTIMPLEMENTED;

            case COLOR_LUT:
                if (!(parameter instanceof colorLut)) return error.BPARAM;
                commandBuffer.clear();
                commandBuffer.putInt(((colorLut)parameter).value());
                commandBuffer.flip();
                result = SeekIP.setfeature(device.deviceHandle, SeekIP.Feature.ColorLut.getValue(), commandBuffer, 4);
                break;

            case SMOOTHING:
                if (!(parameter instanceof Boolean)) return error.BPARAM;
                commandBuffer.clear();
                if ((Boolean)parameter) {
                    commandBuffer.putInt(1);
                } else {
                    commandBuffer.putInt(0);
                }
                commandBuffer.flip();
                result = SeekIP.setfeature(device.deviceHandle, SeekIP.Feature.EnhancedProcessing.getValue(), commandBuffer, 4);
                break;

            case TEMP_UNITS:
                if (!(parameter instanceof tempUnits)) return error.BPARAM;
                commandBuffer.clear();
                commandBuffer.putInt(((tempUnits)parameter).ordinal());
                commandBuffer.flip();
                result = SeekIP.setfeature(device.deviceHandle, SeekIP.Feature.TempUnits.getValue(), commandBuffer, 4);
                break;

            case SPOT:
                return error.GETONLY;

            case MINMAX:
                return error.GETONLY;

            case EMISSIVITY:
                if (!(parameter instanceof Float)) return error.BPARAM;
                commandBuffer.clear();
                commandBuffer.putFloat((Float)parameter);
                commandBuffer.flip();
                result = SeekIP.setfeature(device.deviceHandle, SeekIP.Feature.Emissivity.getValue(), commandBuffer, 4);
                break;

            case BACKGROUND:
                return error.NOTIMPLEMENTED;

            case TEMP_DIODE_ROOM:
                return error.NOTIMPLEMENTED;

            case TEMP_DIODE_SLOPE:
                return error.NOTIMPLEMENTED;

            case TEMP_DIODE_OFFSET:
                return error.NOTIMPLEMENTED;

            case THERMOGRAPHY_VERSION:
                return error.NOTIMPLEMENTED;

            case GLOBAL_THERM_ADJUST:
                return error.NOTIMPLEMENTED;

            case SCENE_THERM_ADJUST:
                return error.NOTIMPLEMENTED;

            case ENVIRONMENT_THERM_ADJUST:
                return error.NOTIMPLEMENTED;

            case SPECIFIC_THERM_ADJUST:
                return error.NOTIMPLEMENTED;

            case OEM:
                return error.NOTIMPLEMENTED;

        }
        return (result != 0) ? error.GENERAL : error.NONE;
    }

    /**
     * Returns NONE at once if the device is already running. Stop clears imageReader, so each
     * Start after a Stop builds a new FrameCollector, which is needed because a Thread can be
     * started only once.
     */
    public error Start(SeekDevice device) {
        if (device == null) return error.BPARAM;

        if (!device.initialized) return error.NOTOPENED;

        if (device.running) return error.NONE;

        if (device.imageReader == null) device.imageReader = new FrameCollector(device);
        device.imageReader.start();

        device.running = true;

        return error.NONE;
    }

    /**
     * Interrupts the collector and waits for it to exit, which for a USB host puts the camera to
     * SLEEP; the processor then finds imageReader null and idles. running is cleared only when a
     * collector was attached.
     */
    public error Stop(SeekDevice device) {
        if (device == null) return error.BPARAM;

        if (!device.initialized) return error.NOTOPENED;

        if (!device.running) return error.NONE;

        if (device.imageReader != null) {
            device.imageReader.interrupt();
            try {
                device.imageReader.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            device.imageReader = null;
            device.running = false;
        }

        return error.NONE;
    }

    /**
     * Always returns NOTIMPLEMENTED and ignores filename.
     */
    public error UploadFirmware(SeekDevice device, String filename) {
        return error.NOTIMPLEMENTED;
    }
}
