package com.elbenex.Seekware;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * Java-level pass-throughs for the functionality of the Seekware native library that
 * the {@link SeekDevice} relies upon.
 */
class SeekIP {
	/**
	 * Loads the Seekware library into the virtual machine
	 */
	static{
	    // This runs once, on the first use of SeekIP. If the library cannot be found,
	    // UnsatisfiedLinkError is thrown and SeekIP fails to initialize, so no native method here
	    // can be called.
	    System.loadLibrary("Seekware");
	}	

	/**
	 * Method to initialize the native library
	 * 
	 * @param lut the device specific look-up table
	 * @param headerBuffer the device specific frame header buffer
	 * @param defaultPipe an additional buffer handed to the native library
	 * @return a value from the native library
	 */
    native static int init(ByteBuffer lut, ByteBuffer headerBuffer, ByteBuffer defaultPipe);

	/**
	 * Method to clean-up device-specific native structures based on the specified device handle
	 * 
	 * @param deviceHandle the handle that indicates which device is being referenced
	 * @return a status code from the native library
	 */
	native static int deinit(long deviceHandle);

	/**
	 * Receives values from the native code based on the supplied parameters
	 * 
	 * @param handle the device handle that uniquely references the native device structure
	 * @param feature indicates what value is being requested
	 * @param outBuff the buffer that receives the returned value
	 * @param valueSize the number of bytes that are needed to hold the return value
	 * @return a status code from the native library
	 */
    native static int getfeature(long handle, int feature, ByteBuffer outBuff, int valueSize);

	/**
	 * Sends values to the native code based on the supplied parameters
	 * 
	 * @param handle the device handle that uniquely references the native device structure
	 * @param feature indicates the variable that should be set to the supplied value
	 * @param value the value to transmit to the native code
	 * @param valueSize the number of bytes of the value
	 * @return a status code from the native library
	 */
    native static int setfeature(long handle, int feature, ByteBuffer value, int valueSize);
        
    /**
     * Processes a frame in the native library
     * 
     * @param handle the device handle that uniquely references the native device structure
     * @param rawFrameRows the number of rows of the raw frame
     * @param rawFrameCols the number of columns of the raw frame
     * @param raw the raw frame data buffer
     * @param filtered the buffer to receive the filtered frame
     * @param thermBuf the buffer to receive the thermal data
     * @param color the colored frame buffer
     * @param params the parameter buffer handed to the native library
     * @return a status code from the native library
     */
    native static int process(long handle, IntBuffer rawFrameRows, IntBuffer rawFrameCols,
    		ByteBuffer raw, ByteBuffer filtered, ByteBuffer thermBuf, ByteBuffer color, 
    		ByteBuffer params);

    /**
     * The set of features that are available for configuration and access through the
     * {@link SeekIP#setfeature} and {@link SeekIP#getfeature} methods
     */
    enum Feature{
        /**
         * These numbers are the feature codes passed to getfeature and setfeature. They must stay
         * exactly as the native layer expects, and renumbering or reordering the constants would
         * not change them.
         */
        ColorLut(7),
        TempUnits(50030),
        Emissivity(50010),        
		EnhancedProcessing(900),
		/**
		 * The image metadata codes run in groups of three, width, height and element size, one
		 * group per image kind. For example, raw is 500, 501 and 502, and filtered starts at 503.
		 * SeekDevice.initialize reads only the width and height codes.
		 */
		RawImageFrameWidth(500),
		RawImageFrameHeight(501),
		RawImageFrameElementSizeInBytes(502),
		FilteredImageFrameWidth(503),
		FilteredImageFrameHeight(504),
		FilteredImageFrameElementSizeInBytes(505),
		ThermImageFrameWidth(506),
		ThermImageFrameHeight(507),
		ThermImageFrameElementSizeInBytes(508),
		ColorImageFrameWidth(509),
		ColorImageFrameHeight(510),
		ColorImageFrameElementSizeInBytes(511);   
        
		/**
		 * This is the fixed native code for each constant. It is unrelated to ordinal(), which
		 * follows declaration order.
		 */
		private int value;
        Feature(int value){
            this.value = value;
        }
        
        /**
         * Callers pass this code, not the enum, across the native boundary, as in
         * SeekIP.Feature.RawImageFrameWidth.getValue(), which gives 500.
         */
        int getValue(){return value;}
    }
}
