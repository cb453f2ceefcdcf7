/*
 * Converts objects to byte arrays and back with standard Java serialization. On I/O or
 * class-lookup failure, each method logs the error and returns null instead of throwing.
 */
package com.sellelor.uc.base.util;

import com.sellelor.uc.base.log.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 序列化工具类
 * 
 */
public class SerializableUtil {
	private static final String TAG = SerializableUtil.class.getSimpleName();
	
	private SerializableUtil()
	{
		
	}
	
	/**
	 * 将可序列化对象序列化成byte[]
	 * @param item		待序列化的对象
	 * @return
	 */
	public static byte[] serialize(Object item)
	{
		byte[] bytes = null;
		ObjectOutputStream out = null;
		ByteArrayOutputStream baos = null;
		try{
			baos = new ByteArrayOutputStream();
			out = new ObjectOutputStream(baos);
			// item and everything it references must be Serializable; otherwise
			// NotSerializableException, an IOException, is caught here and null is returned.
			out.writeObject(item);
			bytes = baos.toByteArray();
		}catch(IOException e){
			LogUtil.e(TAG, "serialize->exception: %s", e.getMessage());
		}finally {
			if(out != null)
			{
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		
		return bytes;
	}
	
	
	/**
	 * 将byte数据反序列化得到对象
	 * @param item		待反序列化的byte数据
	 * @return			反序列化得到的对象
	 */
	public static Object deseralize(byte[] item)
	{
		Object object = null;
		ObjectInputStream in = null;
		
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(item);
			in = new ObjectInputStream(bais);
			// The stored object's class must be loadable here; otherwise ClassNotFoundException is
			// logged and null is returned.
			object = in.readObject();
		} catch (IOException e1) {
			LogUtil.e(TAG, "deserialize->exception: %s", e1.getMessage());
		} catch (ClassNotFoundException e2) {
			LogUtil.e(TAG, "deserialize->exception: %s", e2.getMessage());
		}finally {
			if(null != in) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		
		return object;
	}
}
