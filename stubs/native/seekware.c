/*
 * Stand-in for the camera's native image library "Seekware" (JNI for com.elbenex.Seekware.SeekIP),
 * which is not available here. It keeps the features SeekIP.Feature lists per handle and turns raw
 * frames into the filtered, thermal and colour frames and the params block.
 *
 * Raw counts are apparent temperatures in hundredths of a kelvin (the USB camera stand-in sends
 * them that way). Emissivity is applied against a 20 C reflected background.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define COLS 206
#define ROWS 156
#define REJECTED 0x57A
#define REFLECTED_K 293.15

typedef struct {
    int32_t colorLut;
    int32_t units;
    float emissivity;
    int32_t enhanced;
} Handle;

static void *address(JNIEnv *env, jobject buffer) {
    return buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
}

JNIEXPORT jint JNICALL Java_com_elbenex_Seekware_SeekIP_init(JNIEnv *env, jclass cls, jobject lut,
                                                             jobject header, jobject pipe) {
    int64_t *out = address(env, pipe);
    if (!address(env, lut) || !out) return -1;
    Handle *h = calloc(1, sizeof(Handle));
    h->colorLut = 1;
    h->emissivity = 0.95f;
    *out = (int64_t)(intptr_t)h;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_elbenex_Seekware_SeekIP_deinit(JNIEnv *env, jclass cls, jlong handle) {
    free((Handle *)(intptr_t)handle);
    return 0;
}

/* Frame metadata codes 500..511: width, height and element size for raw, filtered, thermal, colour. */
static const int32_t elementSizes[4] = {2, 2, 4, 4};

JNIEXPORT jint JNICALL Java_com_elbenex_Seekware_SeekIP_getfeature(JNIEnv *env, jclass cls, jlong handle,
                                                                   jint feature, jobject out, jint size) {
    Handle *h = (Handle *)(intptr_t)handle;
    int32_t *value = address(env, out);
    if (!h || !value || size < 4) return -1;
    if (feature >= 500 && feature <= 511) {
        int kind = (feature - 500) / 3, field = (feature - 500) % 3;
        *value = field == 0 ? COLS : field == 1 ? ROWS : elementSizes[kind];
        return 0;
    }
    switch (feature) {
        case 7: *value = h->colorLut; return 0;
        case 50030: *value = h->units; return 0;
        case 50010: memcpy(value, &h->emissivity, 4); return 0;
        case 900: *value = h->enhanced; return 0;
        default: return -1;
    }
}

JNIEXPORT jint JNICALL Java_com_elbenex_Seekware_SeekIP_setfeature(JNIEnv *env, jclass cls, jlong handle,
                                                                   jint feature, jobject in, jint size) {
    Handle *h = (Handle *)(intptr_t)handle;
    int32_t *value = address(env, in);
    if (!h || !value || size < 4) return -1;
    switch (feature) {
        case 7: h->colorLut = *value; return 0;
        case 50030:
            if (*value < 0 || *value > 2) return -1;
            h->units = *value;
            return 0;
        case 50010: {
            float e;
            memcpy(&e, value, 4);
            if (!(e > 0.0f && e <= 1.0f)) return -1;
            h->emissivity = e;
            return 0;
        }
        case 900: h->enhanced = *value != 0; return 0;
        default: return -1;
    }
}

static float lerp(float a, float b, float t) { return a + (b - a) * t; }

/* Palette colour for t in 0..1 (0 coldest), by the colour LUT id set through feature 7. */
static void paint(int32_t lut, float t, uint8_t *rgba) {
    float r, g, b;
    switch (lut) {
        case 17: r = g = b = 1.0f - t; break;                         /* black hot */
        case 20:                                                      /* iron */
            r = fminf(1.0f, t * 1.6f);
            g = fmaxf(0.0f, t * 2.0f - 1.0f);
            b = t < 0.4f ? t * 1.5f : fmaxf(0.0f, 0.6f - (t - 0.4f) * 1.5f);
            break;
        case 102:                                                     /* spectra: blue, green, red */
            r = fminf(1.0f, fmaxf(0.0f, t * 2.0f - 1.0f));
            g = 1.0f - fabsf(t * 2.0f - 1.0f);
            b = fminf(1.0f, fmaxf(0.0f, 1.0f - t * 2.0f));
            break;
        case 9: r = t; g = t * 0.75f; b = 0.0f; break;                /* amber */
        case 8: r = lerp(0.2f, 1.0f, t); g = t * t; b = 0.4f * (1.0f - t); break; /* glory */
        default: r = g = b = t; break;                                /* white hot */
    }
    rgba[0] = (uint8_t)(r * 255.0f + 0.5f);
    rgba[1] = (uint8_t)(g * 255.0f + 0.5f);
    rgba[2] = (uint8_t)(b * 255.0f + 0.5f);
    rgba[3] = 255;
}

static float toUnits(int32_t units, float kelvin) {
    return units == 2 ? kelvin : units == 1 ? (kelvin - 273.15f) * 9.0f / 5.0f + 32.0f : kelvin - 273.15f;
}

JNIEXPORT jint JNICALL Java_com_elbenex_Seekware_SeekIP_process(JNIEnv *env, jclass cls, jlong handle,
                                                                jobject sizesBuf, jobject countsBuf,
                                                                jobject rawBuf, jobject filteredBuf,
                                                                jobject thermBuf, jobject colorBuf,
                                                                jobject paramsBuf) {
    Handle *h = (Handle *)(intptr_t)handle;
    int32_t *sizes = address(env, sizesBuf), *counts = address(env, countsBuf);
    uint16_t *raw = address(env, rawBuf), *filtered = address(env, filteredBuf);
    float *therm = address(env, thermBuf);
    uint8_t *color = address(env, colorBuf), *params = address(env, paramsBuf);
    int n = COLS * ROWS;
    if (!h || !sizes || !counts || !raw || !filtered || !therm || !color || !params) return REJECTED;
    for (int i = 0; i < 4; i++)
        if (sizes[i] != elementSizes[i] || counts[i] != n) return REJECTED;
    for (int i = 0; i < n; i++)
        if (raw[i] == 0) return REJECTED;                            /* 0 K: no reading, a short frame */

    double e4 = (1.0 - h->emissivity) * pow(REFLECTED_K, 4);
    float lo = INFINITY, hi = -INFINITY;
    int loAt = 0, hiAt = 0;
    for (int y = 0; y < ROWS; y++) {
        for (int x = 0; x < COLS; x++) {
            int i = y * COLS + x;
            uint32_t sum = 0, cnt = 0;
            for (int dy = -1; dy <= 1; dy++)
                for (int dx = -1; dx <= 1; dx++) {
                    int xx = x + dx, yy = y + dy;
                    if (h->enhanced ? (xx >= 0 && xx < COLS && yy >= 0 && yy < ROWS) : (dx == 0 && dy == 0)) {
                        sum += raw[yy * COLS + xx];
                        cnt++;
                    }
                }
            filtered[i] = (uint16_t)((sum + cnt / 2) / cnt);
            double apparent = pow(filtered[i] / 100.0, 4);
            float kelvin = (float)pow(fmax(apparent - e4, 1.0) / h->emissivity, 0.25);
            therm[i] = toUnits(h->units, kelvin);
            if (therm[i] < lo) { lo = therm[i]; loAt = i; }
            if (therm[i] > hi) { hi = therm[i]; hiAt = i; }
        }
    }
    for (int i = 0; i < n; i++)
        paint(h->colorLut, hi > lo ? (therm[i] - lo) / (hi - lo) : 0.0f, color + i * 4);

    /* spot (centre), min, max, min x/y, max x/y, little-endian as FrameProcessor.readParams reads */
    float spot = therm[(ROWS / 2) * COLS + COLS / 2];
    int32_t at[4] = {loAt % COLS, loAt / COLS, hiAt % COLS, hiAt / COLS};
    memcpy(params, &spot, 4);
    memcpy(params + 4, &lo, 4);
    memcpy(params + 8, &hi, 4);
    memcpy(params + 12, at, 16);
    return 0;
}
