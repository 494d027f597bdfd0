package com.elbenex.Seekware;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * The device implementation responsible for handing the native layer the buffers it needs. All
 * of the working functionality for a Seek Thermal device
 */
public class SeekDevice {
	/**
	 * The power mode of the core device
	 */
	enum PowerMode {SLEEP, RUN};	
	/**
	 * The most recent error encountered.  Intended for use when a method returns boolean or NULL
	 */
	Seekware.error lastError;
	/**
	 * The structure responsible for collecting the received frames
	 */
	FrameCollector imageReader;
	/**
	 * A reference to the frame processor created for this device
	 */
	FrameProcessor controlSource;
	/**
	 * The native handle that is used to distinguish one device from another by the native code
	 */
	long deviceHandle;
	/**
	 * Status of whether or not the device has been initialized properly
	 */
	boolean initialized;
	/**
	 * Package-level state flag of the device
	 */
	boolean running;
	/**
	 * The number of bytes per raw frame pixel
	 */
	final byte rawElementSize = 2;
	/**
	 * The size, in bytes, of the LUT buffer passed to the native layer, which holds device
	 * specific values
	 */
	final short lutSize = 5*1024;
	/**
	 * The size, in bytes, of the frame header buffer passed to the native layer
	 */
	final short headerSize = 64;
	/**
	 * The size, in bytes, of the frame info data
	 */
	final short frameInfoSize = 36;
	/**
	 * The size, in bytes, of the packed data
	 */
	final byte packedSize = 8; 
	/**
	 * A little-endian scratch buffer for exchanging feature values with the native layer
	 */
	ByteBuffer scratchBuffer = ByteBuffer.allocateDirect(4).order(ByteOrder.LITTLE_ENDIAN);
	/**
	 * The number of columns in the raw (unprocessed) image
	 */
	int rawFrameCols = -1;
	/**
	 * The number of rows in the raw (unprocessed) image
	 */
	int rawFrameRows = -1;
	/**
	 * The devices serial number
	 */
	String serial = "";
	/**
	 * The string representing the device's model name
	 */
	String model = "";
	/**
	 * The date of manufacture for this unit
	 */
	String date = "";
	/**
	 * The major version byte for the firmware of the device
	 */
	byte versionMajor = -1;
	/**
	 * The minor version byte for the firmware of the device
	 */
	byte versionMinor = -1;
	/**
	 * The major build version for the firmware of the device
	 */
	byte buildMajor = -1;
	/**
	 * The minor build version for the firmware of the device
	 */
	byte buildMinor = -1;

	/**
	 * The software, parent-package level access to the number of rows in the filtered image
	 */
	int filteredFrameRowsValue = -1;
	/**
	 * The software, parent-package level access to the number of columns in the filtered image
	 */
	int filteredFrameColsValue = -1;
	/**
	 * The software, parent-package level access to the number of rows in the thermal image
	 */
	int thermFrameRowsValue = -1;
	/**
	 * The software, parent-package level access to the number of columns in the thermal image
	 */
	int thermFrameColsValue = -1;
	/**
	 * The software, parent-package level access to the number of rows in the colorified image
	 */
	int colorFrameRowsValue = -1;
	/**
	 * The software, parent-package level access to the number of columns in the colorified image
	 */
	int colorFrameColsValue = -1;
	/**
	 * The size, in use by the native library, of each pixel of the filtered image
	 */
	public final byte FILTERED_ELEMENT_SIZE_IN_BYTES = 2;
	/**
	 * The size, in use by the native library, of each pixel of the thermal image with float data
	 */
	public final byte THERM_FLOAT_ELEMENT_SIZE_IN_BYTES = 4;
	/**
	 * The size, in use by the native library, of each pixel of the thermal image with short data
	 */
	public final byte THERM_SHORT_ELEMENT_SIZE_IN_BYTES = 2;
	/**
	 * The size, in use by the native library, of each pixel of the colored image
	 */
	public final byte COLOR_ELEMENT_SIZE_IN_BYTES = 4;
	
	/**
	 * Convenience reference to the host that this device is connected to
	 */
	SeekTransport host;

	
	/**
	 * Creates a new SeekDevice and allocates its header and LUT buffers
	 *
	 * @param host the host that this device is attached to
	 */
	SeekDevice(SeekTransport host) {
	    // Both buffers are direct, so the native layer can reach their memory, and little-endian
	    // to match scratchBuffer. Their sizes are 64 bytes for the header and 5*1024 = 5120 bytes
	    // for the LUT.
	    this.host = host;
	    headerBuffer = ByteBuffer.allocateDirect(headerSize).order(ByteOrder.LITTLE_ENDIAN);
	    lutBuffer = ByteBuffer.allocateDirect(lutSize).order(ByteOrder.LITTLE_ENDIAN);		
	}

	/**
	 * The device specific frame header buffer
	 */
	ByteBuffer headerBuffer;
	/**
	 * The buffer with specific info about the device, such as its serial and model numbers
	 */
	ByteBuffer lutBuffer;

	/**
	 * Internal initialization of the device: reads the frame dimensions from the native library
	 * and parses the serial and model numbers from the LUT
	 */
	Seekware.error initialize(){
        // This runs before any dimension query. It sends whatever four bytes scratchBuffer holds
        // at this moment, and its position is left at 0.
        SeekIP.setfeature(deviceHandle, SeekIP.Feature.EnhancedProcessing.getValue() , scratchBuffer, 4);
        
        //Grab the frame dimensions from the native library
        SeekIP.getfeature(deviceHandle, SeekIP.Feature.RawImageFrameWidth.getValue(), scratchBuffer, 4);
        // getInt reads a little-endian int from position 0 and moves the position to 4, the limit.
        // Without the rewind that follows, the next getInt would throw BufferUnderflowException.
        rawFrameCols = scratchBuffer.getInt();
        // Every query below reuses the one 4-byte scratch buffer. Each read must therefore be
        // followed by a rewind before the next getfeature.
        scratchBuffer.rewind();
        SeekIP.getfeature(deviceHandle, SeekIP.Feature.RawImageFrameHeight.getValue(), scratchBuffer, 4);
        rawFrameRows = scratchBuffer.getInt();
        scratchBuffer.rewind();
        SeekIP.getfeature(deviceHandle, SeekIP.Feature.FilteredImageFrameWidth.getValue(), scratchBuffer, 4);
        filteredFrameColsValue = scratchBuffer.getInt();
        scratchBuffer.rewind();
        SeekIP.getfeature(deviceHandle, SeekIP.Feature.FilteredImageFrameHeight.getValue(), scratchBuffer, 4);
        filteredFrameRowsValue = scratchBuffer.getInt();
        scratchBuffer.rewind();
        SeekIP.getfeature(deviceHandle, SeekIP.Feature.ThermImageFrameWidth.getValue(), scratchBuffer, 4);
        thermFrameColsValue = scratchBuffer.getInt();
        scratchBuffer.rewind();
        SeekIP.getfeature(deviceHandle, SeekIP.Feature.ThermImageFrameHeight.getValue(), scratchBuffer, 4);
        thermFrameRowsValue = scratchBuffer.getInt();
        scratchBuffer.rewind();
        SeekIP.getfeature(deviceHandle, SeekIP.Feature.ColorImageFrameWidth.getValue(), scratchBuffer, 4);
        colorFrameColsValue = scratchBuffer.getInt();
        scratchBuffer.rewind();
        SeekIP.getfeature(deviceHandle, SeekIP.Feature.ColorImageFrameHeight.getValue(), scratchBuffer, 4);
        colorFrameRowsValue = scratchBuffer.getInt();
        scratchBuffer.rewind();
        
        //Read other Metadata from the Lut
        lutBuffer.rewind();

        //Extract the serial number
        byte[] serialNumberBytes = new byte[12];
        // The serial is 12 bytes at LUT offset 0x10, which is bytes 16 through 27.
        lutBuffer.position(0x10);
        lutBuffer.get(serialNumberBytes);
        // trim drops leading and trailing chars at or below space, so NUL padding after a shorter
        // serial is removed as well.
        serial = new String(serialNumberBytes, Charset.forName("US-ASCII")).trim();
        serial = serial.replaceAll("0+$", "");
        // The rewind is not strictly needed, because the model offset is set absolutely next.
        lutBuffer.rewind();
        
        //Extract the device model
        lutBuffer.position(0xC04);
        // The model is 16 bytes at offset 0xC04, bytes 3076 through 3091. That lies well inside
        // the 5120-byte LUT, so get does not underflow.
        byte[] modelNumberBytes = new byte[16];
        lutBuffer.get(modelNumberBytes);
        // As with the serial, trim removes trailing NUL or space padding.
        model = new String(modelNumberBytes, Charset.forName("US-ASCII")).trim();
        model = model.replaceAll("0+$", "");
        
        //Indicate that the device has been sufficiently initialized
        initialized = true;
        
        //Create the FrameCollector and FrameProcessor for this device
        imageReader = new FrameCollector(this);
        // These are built only after the dimensions, serial, model and initialized flag are set.
        // So those fields already hold their values when this device is handed to the
        // constructors.
        controlSource = new FrameProcessor(this);
        
        // Every path returns NONE. The status codes from setfeature and getfeature are not
        // examined in this method.
        return Seekware.error.NONE;
	}
		
	/**
	 * Access to the number of columns in the color image
	 * 
	 * @return the number of columns of color pixels
	 */
	public int colorFrameCols(){return colorFrameColsValue;}
	/**
	 * Access to the number of rows in the color image
	 * 
	 * @return the number of rows of color pixels
	 */
	public int colorFrameRows(){return colorFrameRowsValue;}
	/**
	 * Access to the number of columns in the filtered image
	 * 
	 * @return the number of columns of filtered pixels
	 */
	public int filteredFrameCols(){return filteredFrameColsValue;}
	/**
	 * Access to the number of rows in the filtered image
	 * 
	 * @return the number of rows of filtered pixels
	 */
	public int filteredFrameRows(){return filteredFrameRowsValue;}
	/**
	 * Method to determine the device's firmware build version major
	 * 
	 * @return the major part of the firmware build version
	 */
	public byte fwBuildMajor(){return buildMajor;}
	/**
	 * Method to determine the device's firmware build version minor
	 * 
	 * @return the minor part of the firmware build version
	 */
	public byte fwBuildMinor(){return buildMinor;}
	/**
	 * Method to determine the device's firmware major version
	 * 
	 * @return the major part of the firmware version
	 */
	public byte fwVersionMajor(){return versionMajor;}
	/**
	 * Method to determine the device's firmware minor version
	 * 
	 * @return the minor part of the firmware version
	 */
	public byte fwVersionMinor(){return versionMinor;}
	/**
	 * Method to get the last error that resulted from an operation on the device
	 * 
	 * @return the most recent error that resulted from an operation on the device
	 */
	public Seekware.error getLastError(){return lastError;}
	/**
	 * Informs the user when the device was manufactured
	 * 
	 * @return the manufacture date of the device
	 */
	public String manufactureDate(){return date;}
	/**
	 * Gives the model string read from the device's LUT
	 * 
	 * @return the hardware model of this device
	 */
	public String modelNumber(){return model;}
	/**
	 * May be used to distinguish between devices, particularly of a 
	 * common model.
	 * 
	 * @return the serial number, up to 12 characters
	 */
	public String serialNumber(){return serial;}
	/**
	 * Access to the number of columns in the thermal image
	 * 
	 * @return the number of columns of thermal pixels
	 */
	public int thermFrameCols(){return thermFrameColsValue;}
	/**
	 * Access to the number of rows in the thermal image
	 * 
	 * @return the number of rows of thermal pixels
	 */
	public int thermFrameRows(){return thermFrameRowsValue;}
}
