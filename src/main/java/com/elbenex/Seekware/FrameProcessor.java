/*
 * Runs as a background thread that turns raw frames from the collector's queue into filtered,
 * thermography and color planes through SeekIP.process, then publishes the filled buffer on a
 * one-slot queue that GetImage polls. It alternates between two ImageBuffers, so the buffer just
 * published is not the one written next. While no collector is attached it idles in 250 ms sleeps.
 * After each accepted frame it copies the spot and min/max readings from the native parameter
 * block into fields that GetFeature reads.
 */
package com.elbenex.Seekware;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class FrameProcessor extends Thread {
    final byte modeFlag = 0x01;
    /**
     * 16 bytes fit the four 4-byte ints put into each of elementSizes and elementCounts. 28 bytes
     * fit the three floats and four ints that readParams reads (3×4 + 4×4).
     */
    final byte descriptorSize = 16;
    final byte countsSize = 16;
    final byte paramsSize = 28;

    /**
     * Only readParams writes these, on this thread, and GetFeature reads them; they stay 0 until
     * the first processed frame.
     */
    float spotTemp = 0.0f;
    float minTemp = 0.0f;
    float maxTemp = 0.0f;
    int minTempX = 0;
    int minTempY = 0;
    int maxTempX = 0;
    int maxTempY = 0;

    SeekDevice device;

    LinkedBlockingQueue<Seekware.ImageBuffer> imageQueue;

    /**
     * Little-endian int tables handed to native code in the order raw, filtered, thermography,
     * color: bytes per element and elements per frame.
     */
    IntBuffer elementSizes;
    IntBuffer elementCounts;

    ByteBuffer paramBuffer;

    Seekware.ImageBuffer primaryBuffer;
    Seekware.ImageBuffer secondaryBuffer;
    Seekware.ImageBuffer activeBuffer;

    FrameProcessor(SeekDevice device) {
        this.device = device;

        imageQueue = new LinkedBlockingQueue<>(1);

        elementSizes = ByteBuffer.allocateDirect(descriptorSize).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        elementSizes.clear();
        elementSizes.put(device.rawElementSize);
        elementSizes.put(device.FILTERED_ELEMENT_SIZE_IN_BYTES);
        elementSizes.put(device.THERM_FLOAT_ELEMENT_SIZE_IN_BYTES);
        elementSizes.put(device.COLOR_ELEMENT_SIZE_IN_BYTES);

        elementCounts = ByteBuffer.allocateDirect(countsSize).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        elementCounts.clear();
        elementCounts.put(device.rawFrameCols * device.rawFrameRows);
        elementCounts.put(device.filteredFrameColsValue * device.filteredFrameRowsValue);
        elementCounts.put(device.thermFrameColsValue * device.thermFrameRowsValue);
        elementCounts.put(device.colorFrameColsValue * device.colorFrameRowsValue);

        paramBuffer = ByteBuffer.allocateDirect(paramsSize).order(ByteOrder.LITTLE_ENDIAN);

        primaryBuffer = new Seekware.ImageBuffer(device);
        secondaryBuffer = new Seekware.ImageBuffer(device);

        activeBuffer = primaryBuffer;
    }

    /**
     * Reads from offset 0 in a fixed order: spot, min and max as floats, then min X, min Y, max X
     * and max Y as ints.
     */
    void readParams(ByteBuffer paramBuffer) {
        paramBuffer.rewind();
        spotTemp = paramBuffer.getFloat();
        minTemp = paramBuffer.getFloat();
        maxTemp = paramBuffer.getFloat();
        minTempX = paramBuffer.getInt();
        minTempY = paramBuffer.getInt();
        maxTempX = paramBuffer.getInt();
        maxTempY = paramBuffer.getInt();
    }

    @Override
    public void run() {
        Thread.currentThread().setName("SeekwareProcessor");

        while (!isInterrupted()) {
            // The reference is read once per pass, so Stop nulling imageReader cannot change it
            // partway through an iteration.
            FrameCollector reader = device.imageReader;
            if (reader == null) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    // keep the interrupt so the loop ends
                    interrupt();
                }
                continue;
            }

            // Resetting the position to 0 makes put write the frame from the start of the buffer.
            activeBuffer.rawBuffer.clear();
            try {
                // Waits up to 250 ms for a frame, so a collector ended by Stop is let go. The array
                // length equals rawBuffer's capacity, so put fills it exactly.
                byte[] frame = reader.frameQueue.poll(250, TimeUnit.MILLISECONDS);
                if (frame == null) continue;
                activeBuffer.rawBuffer.put(frame);
            } catch (InterruptedException e) {
                // keep the interrupt so the loop ends
                interrupt();
                continue;
            }

            activeBuffer.FilteredImageFrame.clear();
            activeBuffer.ThermImageFrame.clear();
            activeBuffer.ColorImageFrame.clear();

            // frames the native processor rejects are dropped
            if (SeekIP.process(device.deviceHandle, elementSizes, elementCounts, activeBuffer.rawBuffer, activeBuffer.FilteredImageFrame, activeBuffer.ThermImageFrame, activeBuffer.ColorImageFrame, paramBuffer) == 0x57A) continue;
            readParams(paramBuffer);

            // Dropping an unclaimed frame keeps only the newest one, so offer on this capacity-1
            // queue succeeds. poll, unlike remove, finds the queue empty without throwing when
            // GetImage has just taken the frame.
            if (imageQueue.remainingCapacity() == 0) imageQueue.poll();
            imageQueue.offer(activeBuffer);

            if (activeBuffer == primaryBuffer) {
                activeBuffer = secondaryBuffer;
            } else if (activeBuffer == secondaryBuffer) {
                activeBuffer = primaryBuffer;
            }

        }
    }
}
