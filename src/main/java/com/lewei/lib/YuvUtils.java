package com.lewei.lib;

/**
 * YUV 4:2:0 layout conversions.
 */
public class YuvUtils {

    /**
     * Planar I420 (Y, then U, then V) to semi-planar: the Y plane, then the chroma samples
     * interleaved, V before U (NV21) when vFirst is true, else U before V (NV12).
     */
    public static void I420ToNV21(byte[] src, byte[] dst, int width, int height, boolean vFirst) {
        int ySize = width * height;
        int quarter = ySize / 4;
        System.arraycopy(src, 0, dst, 0, ySize);
        for (int i = 0; i < quarter; i++) {
            byte u = src[ySize + i];
            byte v = src[ySize + quarter + i];
            dst[ySize + 2 * i] = vFirst ? v : u;
            dst[ySize + 2 * i + 1] = vFirst ? u : v;
        }
    }
}
