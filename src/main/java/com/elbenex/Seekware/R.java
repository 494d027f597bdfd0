package com.elbenex.Seekware;

/**
 * Resource lookup helper for Seekware
 */
public final class R {
	/**
	 * Resources pertaining to the xml resource folder 
	 */
    public static final class xml {
        public static final int seekware_device_filter=0x7f0e0000;
    }
	/**
	 * Resources pertaining to the strings resource folder 
	 */
    public static final class string {
        public static final int library_name=0x7f0b001e;
    }    
}
