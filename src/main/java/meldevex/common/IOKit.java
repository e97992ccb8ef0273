/*
 * Reads and writes whole streams as text, either plainly in a given encoding or encrypted with
 * DES/CBC/PKCS5Padding using a key and IV fixed in this class. All public overloads go through
 * readStream or writeStream, which take the stream over and close it when done. Reads swallow
 * every error and return null, while writes wrap errors in a RuntimeException.
 */
package meldevex.common;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
  * <p><b>用途：</b></p><p>IOKit</p>
  */
public class IOKit {
	
	/**
	 * The default charset for the plain overloads and for the bytes of encrypted text, key and IV.
	 */
	public static final String ENCODING = "UTF-8";
	
	/**
	 * DESKeySpec needs at least 8 key bytes and DES CBC needs an 8-byte IV. Each string here is 8
	 * ASCII characters, so UTF-8 gives exactly 8 bytes.
	 */
	private static String desKey = "9iu7k,mj";
	private static String desIv = "yht5nbg7";

	/**
	 * <p><b>用途：</b>读取流</p>
	 * @param is 输入流
	 * @param encoding 读取编码格式
	 */
	public static String readContent(InputStream is, String encoding){
		return readStream(is, encoding, false);
	}
	
	/**
	 * <p><b>用途：</b>读取流</p>
	 * @param is 输入流
	 */
	public static String readContent(InputStream is){
		return readContent(is, ENCODING);
	}
	
	/**
	 * <p>读取加密文件</p>
	 * @param is 输入流
	 * @param encoding 读取编码格式
	 */
	public static String readContent1(InputStream is, String encoding){
		return readStream(is, encoding, true);
	}
	
	/**
	 * <p>读取加密文件</p>
	 * @param is 输入流
	 */
	public static String readContent1(InputStream is){
		return readContent1(is, ENCODING);
	}
	
	/**
	 * Buffers the whole stream in memory with 100-byte reads before decoding, because decryption
	 * needs all the ciphertext at once. Any failure, including a wrong key or corrupt data, gives
	 * null, and the input stream is closed in every case.
	 */
	private static String readStream(InputStream is, String encoding, boolean encrypted) {
		//读取流
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int BUFF_LEN = 100;
			byte[] buffer = new byte[BUFF_LEN];
			int len = 0;
			// read returns -1 at end of stream, which ends the loop.
			while((len = is.read(buffer, 0, BUFF_LEN)) > 0){
				os.write(buffer, 0, len);
			}
			byte[] output = os.toByteArray();
			//解密
			if(encrypted){
				// A failed decryption makes decryptString return null, which this method passes
				// on.
				return decryptString(output);
			}else{
				return new String(output, encoding);
			}
		} catch (Exception e) {
			return null;
		}finally{
			//关闭流
			try {
				is.close();
			} catch (Exception e) {}
		}
	}

	/**
	 * <p><b>用途：</b>写入流</p>
	 * @param content 写入内容
	 * @param os 输出流
	 * @param encoding 编码格式
	 */
	public static void writeContent(String content, OutputStream os, String encoding){
		writeStream(content, os, encoding, false);
	}
	
	/**
	 * <p><b>用途：</b>写入流</p>
	 * @param content 写入内容
	 * @param os 输出流
	 */
	public static void writeContent(String content, OutputStream os){
		writeContent(content, os, ENCODING);
	}
	
	/**
	 * <p><b>用途：</b>写入加密文件</p>
	 * @param content 写入内容
	 * @param os 输出流
	 * @param encoding 编码格式
	 */
	public static void writeContent1(String content, OutputStream os, String encoding){
		writeStream(content, os, ENCODING, true);
	}
	
	/**
	 * <p><b>用途：</b>写入加密文件</p>
	 * @param content 写入内容
	 * @param os 输出流
	 */
	public static void writeContent1(String content, OutputStream os){
		writeContent1(content, os, ENCODING);
	}
	
	/**
	 * Closes os on both paths, so callers must not use the stream afterwards.
	 */
	private static void writeStream(String content, OutputStream os, 
			String encoding, boolean encrypted) {
		if(encrypted){
			// Ciphertext is written as raw bytes, so the encoding argument plays no part on this
			// path.
			byte[] input = encryptString(content);
			try {
				os.write(input);
			} catch (Exception e) {
				throw new RuntimeException("write error: " + e.getMessage(), e);
			}finally{
				//关闭流
				try {
					os.close();
				} catch (Exception e) {}
			}
			return;
		}
		
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(os, encoding));
			writer.write(content);
			// Flushing inside the try lets a write failure come out as the RuntimeException. The
			// close in finally then closes os through the writer chain.
			writer.flush();
		} catch (Exception e) {
			throw new RuntimeException("write error: " + e.getMessage(), e);
		}finally{
			//关闭流
			try {
				writer.close();
			} catch (Exception e) {}
		}
	}
	
	//加密字符串
	private static byte[] encryptString(String input){
		try {
			byte[] data = input.getBytes(ENCODING);
			byte[] key = desKey.getBytes(ENCODING);
			byte[] iv = desIv.getBytes(ENCODING);
			return encrypt(data, key, iv);
		} catch (Exception e) {
			return null;
		}
	}
	
    //DES加密
	private static byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
	    try {
		    DESKeySpec dks = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		    SecretKey securekey = keyFactory.generateSecret(dks);
		    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		    IvParameterSpec param = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, securekey, param);
			byte[] encryptedData = cipher.doFinal(data);      
			return encryptedData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;        
	}
	
	//解密字符串
	private static String decryptString(byte[] input){
		try {
			byte[] key = desKey.getBytes(ENCODING);
			byte[] iv = desIv.getBytes(ENCODING);
			byte[] decrypt = decrypt(input, key, iv);
			return new String(decrypt, ENCODING);
		} catch (Exception e) {
			return null;
		}
	}
    
    //DES解密
	private static byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
	    try {
		    DESKeySpec dks = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		    SecretKey securekey = keyFactory.generateSecret(dks);
		    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		    IvParameterSpec param = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, securekey, param);
			byte[] decryptedData = cipher.doFinal(data);      
			return decryptedData;
		} catch (Exception e) {      
		}
		return null; 
	}

}
