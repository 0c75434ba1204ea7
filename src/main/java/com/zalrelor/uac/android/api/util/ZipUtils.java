/*
 * Compresses and decompresses data in two formats: zlib via Deflater/Inflater, converting to and
 * from UTF-8 text, and GZIP streams over byte arrays. Each public method returns null for null or
 * empty input, and caught encoding, format or I/O failures are logged and give null. deflater
 * output is what inflater reads and gz output is what ungz reads; the two pairs are not
 * interchangeable.
 */
package com.zalrelor.uac.android.api.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

public class ZipUtils {
	
	private static final String TAG = "ZipUtils";
	
	public static byte[] deflater(String buffer){
		byte[] deflaterBuffer = null;
		
		if (isEmpty(buffer)){
			LOG.e(TAG, "buffer is empty while deflatering");
			return deflaterBuffer;
		}
		
		try{
			byte[] input = buffer.getBytes("UTF-8");
			// output is only a reusable chunk buffer sized to the input; e.g. "hello" is 5 bytes
			// and its 13-byte zlib stream takes three deflate calls returning 5, 5 and 3 bytes.
			byte[] output = new byte[input.length];
			int compressedLength = 0;
			
			Deflater compresser = new Deflater();
			compresser.setInput(input);
			compresser.finish();
			// deflate in chunks so output larger than the input is not cut off
			ByteArrayOutputStream compressed = new ByteArrayOutputStream(input.length);
			while (!compresser.finished()){
				int count = compresser.deflate(output);
				compressed.write(output, 0, count);
			}
			compresser.end();
			compressedLength = compressed.size();
			if (compressedLength > 0){
				deflaterBuffer = compressed.toByteArray();
			} else {
				LOG.e(TAG, "deflate length is 0, failed");
			}
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "deflate failed(UnsupportedEncodingException)", e);
		}
		
		return deflaterBuffer;
	}
	
	public static String inflater(byte[] buffer){
		String inflaterString = null;
		
		if (isEmpty(buffer)){
			LOG.e(TAG, "buffer is empty while inflatering");
			return inflaterString;
		}
		
		try{
			// Chunk buffer sized to the compressed input; each inflate call fills at most this
			// many bytes.
			byte[] output = new byte[buffer.length];
			int decompressedLength = 0;
			Inflater decompresser = new Inflater();
			decompresser.setInput(buffer, 0, buffer.length);
			// inflate in chunks since the result is usually larger than the input
			ByteArrayOutputStream inflated = new ByteArrayOutputStream();
			while (!decompresser.finished()){
				int count = decompresser.inflate(output);
				// Stops when nothing was produced and the inflater needs more data or a preset
				// dictionary, so truncated input cannot loop forever; whatever was decoded so far
				// is still returned as text.
				if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())){
					break;
				}
				inflated.write(output, 0, count);
			}
			decompresser.end();
			decompressedLength = inflated.size();
			if (decompressedLength > 0){
				inflaterString = new String(inflated.toByteArray(), 0, decompressedLength, "UTF-8");
			} else {
				LOG.e(TAG, "inflate length is 0, failed");
			}
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "inflate failed(UnsupportedEncodingException)", e);
		} catch (DataFormatException e) {
			LOG.e(TAG, "inflate failed(DataFormatException)", e);
		}
		
		return inflaterString;
	}
	
	public static byte[] gz(byte[] data){
		byte[] out = null;
		
		if (isEmpty(data)){
			LOG.e(TAG, "data is empty while gziping");
			return out;
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzipout = null;
        try {
        	gzipout = new GZIPOutputStream(baos);
			gzipout.write(data);
			// Closing before toByteArray writes the remaining compressed data and the GZIP
			// trailer; reading baos earlier would give an incomplete stream.
			gzipout.close();
			out = baos.toByteArray();
		} catch (IOException e) {
			LOG.e(TAG, "gzip failed(IOException)", e);
		} finally{
			if (gzipout != null){
				try {
					gzipout.close();
				} catch (Exception e) {
					LOG.e(TAG, "close GZIPOutputStream failed(Exception)", e);
				}
			}
			if (bais != null){
				try {
					bais.close();
				} catch (Exception e) {
					LOG.e(TAG, "close ByteArrayInputStream failed(Exception)", e);
				}
			}
			if (baos != null){
				try {
					baos.close();
				} catch (Exception e) {
					LOG.e(TAG, "close ByteArrayOutputStream failed(Exception)", e);
				}
			}
		}
        
		return out;
	}
	
	public static byte[] ungz(byte[] data){
		byte[] out = null;
		
		if (isEmpty(data)){
			LOG.e(TAG, "data is empty while ungziping");
			return out;
		}
		
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPInputStream gzipin = null;
		try {
			gzipin = new GZIPInputStream(bais);
			
			byte[] buf = new byte[1024];
	        int num = -1;
	        // Reads up to 1 KB per call until read returns -1; e.g. 2,500 decompressed bytes take
	        // at least three reads.
	        while ((num = gzipin.read(buf)) > 0) {
	            baos.write(buf, 0, num);
	        }
	        
	        out = baos.toByteArray();
		} catch (IOException e) {
			// Input that is not GZIP data, or is cut short, lands here and yields null.
			LOG.e(TAG, "ungzip failed(IOException)", e);
		} finally {
			if (gzipin != null){
				try {
					gzipin.close();
				} catch (Exception e) {
					LOG.e(TAG, "close GZIPInputStream failed(Exception)", e);
				}
			}
			if (bais != null){
				try {
					bais.close();
				} catch (Exception e) {
					LOG.e(TAG, "close ByteArrayInputStream failed(Exception)", e);
				}
			}
			if (baos != null){
				try {
					baos.close();
				} catch (Exception e) {
					LOG.e(TAG, "close ByteArrayOutputStream failed(Exception)", e);
				}
			}
		}
		
		return out;
	}
	
	/**
	 * True for null or zero length; used as the guard at the top of each public method.
	 */
	private static boolean isEmpty(String s){
		return !(s != null && s.length() > 0);
	}
	
	private static boolean isEmpty(byte[] b){
		return !(b != null && b.length > 0);
	}
	
}
