/*
 * Runs as a background thread that, for a USB-backed device, switches the camera to mode 8 and
 * RUN. It then reads raw frames into one of two preallocated arrays and hands each array to a
 * one-slot queue that the processing thread polls. When that queue is still full, the next frame
 * overwrites the same array. Once interrupted, it puts the camera to SLEEP. For any other host
 * type, run returns at once.
 */
package com.elbenex.Seekware;

import java.util.concurrent.LinkedBlockingQueue;

class FrameCollector extends Thread {
    SeekDevice device;

    LinkedBlockingQueue<byte[]> frameQueue;
    final int queueCapacity = 1;

    byte[] frameBufferA;
    byte[] frameBufferB;
    byte[] writeBuffer;

    FrameCollector(SeekDevice device) {
        this.device = device;

        frameQueue = new LinkedBlockingQueue<>(queueCapacity);

        // Each array holds one raw frame of cols × rows × element size bytes, the same as the
        // processor's rawBuffer capacity.
        frameBufferA = new byte[device.rawFrameCols * device.rawFrameRows * device.rawElementSize];
        frameBufferB = new byte[device.rawFrameCols * device.rawFrameRows * device.rawElementSize];
        writeBuffer = frameBufferA;
    }

    @Override
    public void run() {
        if (device.host instanceof SeekUsbTransport) {
            Thread.currentThread().setName("SeekwareCollector");
            SeekUsbTransport transport = (SeekUsbTransport)device.host;
            transport.setMode(device, (byte) 8);
            transport.setPowerState(device, SeekDevice.PowerMode.RUN);

            while (!isInterrupted()) {
                device.host.readFrame(device, writeBuffer);

                // swap buffers only when the frame was queued
                if (frameQueue.offer(writeBuffer)) {
                    if (writeBuffer == frameBufferA) {
                        writeBuffer = frameBufferB;
                    } else if (writeBuffer == frameBufferB) {
                        writeBuffer = frameBufferA;
                    }
                }
            }
            transport.setPowerState(device, SeekDevice.PowerMode.SLEEP);
        }
    }
}
