/*
 * Carries the camera's commands and data over the Android USB host API. open must run first: it
 * checks permission, opens the connection, claims every interface and picks a bulk IN endpoint
 * from interface 0, and the other methods rely on that connection and endpoint. Commands and small
 * reads go as vendor control transfers through controlWrite and controlRead, which return a byte
 * count on success and a negative code on failure. readFrame pulls the frame itself over the bulk
 * endpoint. usbManager and timeoutMs are static, so every instance shares the last manager passed
 * in and one timeout.
 */
package com.elbenex.Seekware;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.nio.ByteBuffer;

class SeekUsbTransport extends SeekTransport {

    private UsbDevice usbDevice;
    private UsbDeviceConnection connection;
    private UsbEndpoint bulkEndpoint;
    private static UsbManager usbManager;
    /**
     * Timeout in milliseconds for each control transfer; the bulk reads in readFrame use their own
     * 250 ms instead.
     */
    private static int timeoutMs = 5000;


    SeekUsbTransport(UsbManager manager,
                     UsbDevice device)
    {
        usbManager = manager;
        usbDevice = device;
    }

    int getTimeoutMs() {
        return timeoutMs;
    }

    /**
     * Writes the static field, so the new timeout applies to later transfers of every instance,
     * not just this one.
     */
    void setTimeoutMs(int timeoutMs) {
        SeekUsbTransport.timeoutMs = timeoutMs;
    }



    /**
     * Runs one vendor IN control transfer (request type 0xC1: device to host, vendor, interface
     * recipient) with value and wIndex 0. Here index is the offset into buffer where the received
     * bytes land, not the USB index field. Returns the received byte count, a fixed negative
     * constant for a null connection or a zero-length reply, or otherwise the negated error code
     * the device reports.
     */
    private static int controlRead(UsbDeviceConnection connection,
                                    int request,
                                    byte[] buffer,
                                    int length,
                                    int index) {
        int totalReceivedBytes = 0;
        int errorStatus = 0;

        if(connection != null) {
            totalReceivedBytes = connection.controlTransfer(0xC1, request, 0, 0, buffer, index, length, timeoutMs);
            if(totalReceivedBytes == 0) {
                    errorStatus = -536870913;
            }
            else if(totalReceivedBytes < 0){
                // Ask the device for its error code (request 53)
                byte[] errorCodeArray = new byte[4];
                connection.controlTransfer(0xC1,53,0,0,errorCodeArray,0,errorCodeArray.length,timeoutMs);
                // ByteBuffer reads big-endian by default, so reply bytes 00 00 00 07 give 7 and
                // the method returns -7.
                totalReceivedBytes = -(ByteBuffer.wrap(errorCodeArray).getInt());
            }
        }
        else {
            errorStatus = -536870915;
            totalReceivedBytes = 0;
        }

        // errorStatus is set only in the zero-length and null-connection cases, and then it
        // replaces the count.
        if(errorStatus != 0)
            totalReceivedBytes = errorStatus;

        return totalReceivedBytes;
    }

    /**
     * Mirrors controlRead in the OUT direction (request type 0x41: host to device, vendor,
     * interface), sending length bytes of buffer starting at offset index. Unlike controlRead, a
     * zero-byte result is also treated as a failure and answered with the device's error code.
     */
    private static int controlWrite(UsbDeviceConnection connection,
                                    int request,
                                    byte[] buffer,
                                    int length,
                                    int index) {
        int totalTransferedBytes = 0;
        int errorStatus = 0;

        if(connection != null) {
            totalTransferedBytes = connection.controlTransfer(0x41, request, 0, 0, buffer, index, length, timeoutMs);
            if(totalTransferedBytes <= 0) {
                // Ask the device for its error code (request 53)
                byte[] errorCodeArray = new byte[4];
                connection.controlTransfer(0xC1,53,0,0,errorCodeArray,0,errorCodeArray.length,timeoutMs);
                totalTransferedBytes = -(ByteBuffer.wrap(errorCodeArray).getInt());
            }
        }
        else {
            errorStatus = -536870915;
            totalTransferedBytes = 0;
        }

        if(errorStatus != 0)
            totalTransferedBytes = errorStatus;

        return totalTransferedBytes;
    }


    /**
     * Returns 0 on success, or the ordinal of a Seekware.error value. A missing permission returns
     * before any connection is opened.
     */
    @Override
    int open(SeekDevice device) {
        if(!usbManager.hasPermission(usbDevice))
        {
           return Seekware.error.PERMERR.ordinal();

        }

        connection = usbManager.openDevice(usbDevice);
        try {
            // Waits 200 ms after opening before claiming interfaces; an interruption is only
            // printed and the open continues.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        for(int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            // force = true lets Android detach a kernel driver bound to the interface. If any
            // claim fails, the connection is closed and USBERR is returned.
            if(!connection.claimInterface(usbDevice.getInterface(i), true)) {
                connection.close();
                return Seekware.error.USBERR.ordinal();
            }
        }

        /** Find the bulk endpoint */
        UsbInterface usbInterface = usbDevice.getInterface(0);
        // Only interface 0 is searched, and if it has several bulk IN endpoints, the last one
        // found is kept.
        for(int i = 0; i < usbInterface.getEndpointCount(); i++) {

            if(usbInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if(usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                    bulkEndpoint = usbInterface.getEndpoint(i);
                }
            }
        }
        if(bulkEndpoint == null) {
            Log.e("Seekware", "Cannot find USB bulk endpoint");
            // close releases every interface claimed above and closes the connection before the
            // error is returned.
            close(device);
            return Seekware.error.USBERR.ordinal();
        }

        return 0;
    }

    /**
     * Packs col and row as 16-bit little-endian values and only the low byte of mode into a 5-byte
     * payload for request 0x56. For example, col 32, row 10 and mode 0 give 20 00 0A 00 00 (hex).
     */
    private int sendWindow(SeekDevice device, short col, short row, short mode) {

        byte[] windowArray = new byte[]{
                (byte)(col),
                (byte)(col >> 8),
                (byte)(row),
                (byte)(row >> 8),
                (byte)(mode)
        };

        return controlWrite(connection, 0x56, windowArray, windowArray.length, 0);
    }

    /**
     * Sends the fixed payload 08 00, the value 8 as 16-bit little-endian, with request 0x3E, and
     * returns controlWrite's byte count or error.
     */
    int setMode(SeekDevice device, byte mode) {

        byte[] deviceModeArray = new byte[]{
                8,
                0
        };

        return controlWrite(connection, 0x3E, deviceModeArray, deviceModeArray.length, 0);
    }

    /**
     * Sends the PowerMode ordinal as a 16-bit little-endian value with request 0x3C, so reordering
     * the PowerMode constants changes the value sent.
     */
    int setPowerState(SeekDevice device, SeekDevice.PowerMode mode) {

        byte[] powerModeArray = new byte[]{
                (byte)(mode.ordinal()),
                (byte)(mode.ordinal() >> 8)
        };

        return controlWrite(connection, 0x3C, powerModeArray, powerModeArray.length, 0);
    }

    /**
     * Reads the power state, little-endian 16 bits as setPowerState sends it, into mode[0]. A
     * failed read or an unknown value leaves mode[0] as it was.
     */
    int getPowerState(SeekDevice device, SeekDevice.PowerMode[] mode) {

        byte[] powerModeArray = new byte[2];

        int error = controlRead(connection, 0x3D, powerModeArray, powerModeArray.length, 0);

        // Only the low byte of the reply is examined.
        switch(powerModeArray[0]) {
            case 0:
                mode[0] = SeekDevice.PowerMode.SLEEP;
                break;
            case 1:
                mode[0] = SeekDevice.PowerMode.RUN;
                break;
            default:
                break;
        }

        return error;
    }


    /**
     * Fetches device.lutSize bytes into buffer in 64-byte chunks. Each pass sends a window with
     * col 32 and row equal to half the bytes read so far, then reads a chunk at that offset with
     * request 0x58. For lutSize 256 the windows use rows 0, 32, 64 and 96, and the chunks land at
     * offsets 0, 64, 128 and 192. buffer needs room for 64 bytes at every offset reached. Returns
     * the last chunk's byte count, not the total, or -1 when a window write or chunk read fails.
     */
    @Override
    int readImage(SeekDevice device, byte[] buffer) {
        int numBytes = device.lutSize;
        // index is a short, so the running offset can only reach 32767 before it wraps; lutSize
        // has to stay within that range.
        short index = 0;
        int error;

        do {
            if (sendWindow(device, (short)32, (short)(index/2), (short)0) <= 0)
                return -1;
            // Read the next 64-byte chunk straight into the buffer
            error = controlRead(connection, 0x58, buffer, 64, index);
            if (error <= 0)
                return -1;
            index += error;
        } while(index < numBytes || error == 0);

        return error;
    }


    /**
     * Asks the device for rawFrameRows × rawFrameCols pixels and reads rawElementSize bytes per
     * pixel into arr. For 4 rows, 10 cols and 2-byte elements, pixelNum is 40, request 0x53
     * carries 28 00 00 00 (hex, little-endian), and 80 bytes are expected.
     */
    @Override
    int readFrame(SeekDevice device, byte[] arr) {

        int pixelNum = device.rawFrameRows * device.rawFrameCols;
        int numBytes = pixelNum * device.rawElementSize;
        int totalReadBytes = 0;

        byte[] pixelCountArray = new byte[] {
                (byte)(pixelNum),
                (byte)(pixelNum >> 8),
                (byte)(pixelNum >> 16),
                (byte)(pixelNum >> 24)};

        int error = controlWrite(connection, 0x53, pixelCountArray, pixelCountArray.length, 0);
        if(error <= 0)
            return error;

        // This check comes only after the request has been sent; arr must be exactly the frame
        // size, or BPARAM's ordinal is returned.
        if(arr == null || arr.length != pixelNum * device.rawElementSize)
            return Seekware.error.BPARAM.ordinal();


        int result;
        do {
            // Each bulk read writes at offset totalReadBytes for the bytes still missing, with a
            // 250 ms timeout; a zero-length read simply loops again.
            result = connection.bulkTransfer(bulkEndpoint, arr, totalReadBytes, numBytes, 250);
            if(result >= 0) {
                totalReadBytes += result;
                numBytes -= result;
            }
        } while(totalReadBytes < pixelNum * device.rawElementSize && result >= 0);

        // The loop stops when the frame is full or a transfer returns a negative value, so a count
        // below rows × cols × element size means the read stopped early.
        return totalReadBytes;
    }

    /**
     * Ordinals are the item numbers sent to the device, so the order of the constants fixes the
     * wire values; OPERATING_CHARACTERISTICS is 21.
     */
    private enum FirmwareInfoIndex {
        FIRMWARE_INFO_INDEX_FIRMWARE_INFO,
        FIRMWARE_INFO_INDEX_BOOTLOADER_INFO,
        FIRMWARE_INFO_INDEX_IMAGE_INFO,
        FIRMWARE_INFO_INDEX_IMAGE0_HEADER,
        FIRMWARE_INFO_INDEX_IMAGE1_HEADER,
        FIRMWARE_INFO_INDEX_IMAGE2_HEADER,
        FIRMWARE_INFO_INDEX_IMAGE0_VALID,
        FIRMWARE_INFO_INDEX_IMAGE1_VALID,
        FIRMWARE_INFO_INDEX_IMAGE2_VALID,
        FIRMWARE_INFO_INDEX_DIAGNOSTIC_RESULTS,
        FIRMWARE_INFO_INDEX_BOOTLOADER_DATA,
        FIRMWARE_INFO_INDEX_SYSTEM_TIME,
        FIRMWARE_INFO_INDEX_ERROR_COUNTS,
        FIRMWARE_INFO_INDEX_DEBUG_LOG_LENGTH,
        FIRMWARE_INFO_INDEX_DEBUG_LOG,
        FIRMWARE_INFO_INDEX_TEST_COUNTER_STATS,
        FIRMWARE_INFO_INDEX_HARDWARE_REVISION,
        FIRMWARE_INFO_INDEX_USB_MODE,
        FIRMWARE_INFO_INDEX_USB_MAX_BULK_PACKET,
        FIRMWARE_INFO_INDEX_FPA_REVISION,
        FIRMWARE_INFO_INDEX_FIRMWARE_DESCRIPTION,
        FIRMWARE_INFO_INDEX_OPERATING_CHARACTERISTICS,
        FIRMWARE_INFO_INDEX_FIRMWARE_HW_TEST_DATA,
        FIRMWARE_INFO_INDEX_DEVICE_IDENTIFICATION,
        FIRMWARE_INFO_INDEX_LAST
    }


    /**
     * Selects item 21 with request 0x55 as a 16-bit little-endian index (bytes 15 00 hex), then
     * reads infoResult.length bytes of it with request 0x4E. Returns the read's byte count, or the
     * select step's negative code if that step failed.
     */
    @Override
    int readFirmwareInfo(SeekDevice device, byte[] infoResult) {

        byte[] firmwareInfoIndexBuffer = new byte[]{
                (byte) (FirmwareInfoIndex.FIRMWARE_INFO_INDEX_OPERATING_CHARACTERISTICS.ordinal()),
                (byte) (FirmwareInfoIndex.FIRMWARE_INFO_INDEX_OPERATING_CHARACTERISTICS.ordinal() >> 8)
        };

        int error = controlWrite(connection, 0x55, firmwareInfoIndexBuffer, firmwareInfoIndexBuffer.length, 0);
        if(error >= 0)
            return controlRead(connection, 0x4E, infoResult, infoResult.length, 0);

        return error;
    }

    /**
     * Requires the connection created by open; if open never made one, the calls here throw
     * NullPointerException. Returns 0 once every interface is released and the connection is
     * closed.
     */
    @Override
    int close(SeekDevice device) {
        for(int i = 0; i < usbDevice.getInterfaceCount(); i++)
        {
            connection.releaseInterface(usbDevice.getInterface(i));
        }
        connection.close();

        return 0;
    }
}
