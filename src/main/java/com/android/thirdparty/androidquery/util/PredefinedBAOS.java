/*
 * Byte stream whose toByteArray returns the internal buffer without copying when that buffer is
 * exactly full.
 */
package com.android.thirdparty.androidquery.util;

import java.io.ByteArrayOutputStream;

public class PredefinedBAOS extends ByteArrayOutputStream{
	
	public PredefinedBAOS(int size){
		super(size);
	}
	
	public byte[] toByteArray(){
		
		if(count == buf.length){		
			return buf;
		}else{
			return super.toByteArray();
		}
	}
	
}
