/*
 * Converts between byte arrays and short arrays through ByteBuffer, two bytes per short.
 */
package com.sytetec.yyssdk.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ArrayUtil {
	public static short[] byte2short(byte[] data) { 
		ByteBuffer bb = ByteBuffer.wrap(data);
		// An odd length drops the last byte; pairs are read little-endian, so {1,0} gives 1.
		short result[] =  new short[data.length/2];
		bb.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(result);
        return result; 
    } 
	
	public static byte[] short2byte(short[] data){
		/*  
         * 转换byte[]  
         */  
        int size = data.length;  
        // Shorts are written in ByteBuffer's default big-endian order, so 1 becomes {0,1}.
        ByteBuffer buffers = ByteBuffer.allocate(size * 2);  
        for (int i = 0; i < size; i++) {  
            buffers.putShort(data[i]);  
        }  
        ((Buffer) buffers).flip();//need flip   
        byte[] array = buffers.array();
        return array;
	}
	
}
