/*
 * Computes MD5 digests as 32-character lowercase hex strings, either of a string's bytes or of a
 * file's contents read in 4096-byte chunks. Both methods use the same nibble-to-hex loop and
 * return null instead of throwing when hashing fails.
 */
package com.iflytek.util.security;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Helper {
	
	private final static int BUFF_SIZE = 4096;
	private static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6',  
      '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' }; 
	
	public static final String md5Encode(String origin) { 
		String resultString = null; 
		try { 
			MessageDigest md = MessageDigest.getInstance("MD5"); 
			// getBytes uses the platform default charset, so non-ASCII text can hash differently
			// on another platform. A null origin throws inside the try block, and the method
			// returns null.
			md.update(origin.getBytes()); 
			byte[] temp = md.digest();
			int len = temp.length;
			char str[] = new char[len * 2];   
			int k = 0;   
			for (int i = 0; i < len; i++) {
				byte byte0 = temp[i];   
				// The high nibble comes first. For byte 0xA7 (-89), >>> 4 on the sign-extended int
				// and & 0xf give 0xA, so the output is 'a' then '7'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];   
				str[k++] = hexDigits[byte0 & 0xf];   
			}   
			resultString = new String(str);
		} catch ( Exception ex ) { 
		
		}
	    
		return resultString;
	}
	
	public static final String md5EncodeFile(final File file) {
		String resultString = null;  
		try {   
	      byte[] buff = new byte[BUFF_SIZE];    
	      MessageDigest md = MessageDigest.getInstance("MD5");  
	      RandomAccessFile raf = new RandomAccessFile(file,"r");
	      // An empty file is never hashed and falls through to return null, just as an unreadable
	      // one does.
	      if (raf.length() > 0) {
	    	  raf.seek(0);
		      int n;
		      while ((n = raf.read(buff)) > 0) { 
		         md.update(buff, 0, n);  
		      }  
			  raf.close(); 
			  
			  byte[] temp = md.digest();
			  
			  int len = temp.length;
			  char str[] = new char[len * 2];
			  int k = 0;
			  for (int i = 0; i < len; i++) {
				  byte byte0 = temp[i];
				  str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				  str[k++] = hexDigits[byte0 & 0xf];
			  }
			  
			  resultString = new String(str);
			  return resultString; 
	      }
	      raf.close(); 
	    } catch (NoSuchAlgorithmException e) {   
	    	e.printStackTrace();  
	    } catch(FileNotFoundException e){
	    	e.printStackTrace();
	    } catch(IOException e){
	    	e.printStackTrace();
	    } 
	    
	    return resultString;
	}
}
