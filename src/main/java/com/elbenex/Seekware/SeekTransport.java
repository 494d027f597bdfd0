/*
 * Device operations a transport must supply: open, close, and reads of image, firmware info and
 * frame data, each returning an int status.
 */
package com.elbenex.Seekware;

abstract class SeekTransport {

    abstract int open(SeekDevice device);
    abstract int close(SeekDevice device);
    abstract int readImage(SeekDevice device,byte[] buffer);
    abstract int readFirmwareInfo(SeekDevice device, byte[] infoResult);
    abstract int readFrame(SeekDevice device, byte[] arr);
}
