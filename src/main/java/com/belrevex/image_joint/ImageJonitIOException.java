/*
 * Thrown by joinImages when loading or saving fails with an IOException; extends Throwable, so
 * catch (Exception) misses it.
 */
package com.belrevex.image_joint;

/**
 *  图片合成IO异常,是一个检测异常
 */
public class ImageJonitIOException extends Throwable {
	public ImageJonitIOException(){
		super();
	}
	
	public ImageJonitIOException(String detailMessage){
		super(detailMessage);
	}
	
	public ImageJonitIOException(Throwable throwable){
		super(throwable);
	}
}
