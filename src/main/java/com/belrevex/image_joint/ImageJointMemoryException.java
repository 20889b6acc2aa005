/*
 * Thrown by joinImages on OutOfMemoryError or any non-IO exception; extends Throwable directly, so
 * catch (Exception) misses it.
 */
package com.belrevex.image_joint;

/**
 *  图片合成内存溢出异常,是一个检测异常
 */
public class ImageJointMemoryException extends Throwable {
	public ImageJointMemoryException(){
		super();
	}
	
	public ImageJointMemoryException(String detailMessage){
		super(detailMessage);
	}
	
	public ImageJointMemoryException(Throwable throwable){
		super(throwable);
	}
	
}
