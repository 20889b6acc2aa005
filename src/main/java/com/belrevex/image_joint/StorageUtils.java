/*
 * Reports external storage mount state, root path and space through Environment and StatFs, as raw
 * byte counts or as formatted strings for the data and external volumes. The public byte methods
 * are static and need no instance. The two private formatting methods use the static context that
 * getInstance stores, so getInstance must have run first.
 */
package com.belrevex.image_joint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

/**
 * 空间存储类(兼容低版本，只针对判断SD卡是否装载且挂载外部SD卡的大小)
 *
 */
public class StorageUtils {

	private static Context context;
	private static StorageUtils instance = null;
	
	private StorageUtils(){
		//不允许调用
	}
	
	/**
	 * 获取单例
	 * @param context
	 * @return
	 */
	static StorageUtils getInstance(Context context){
		// Every call replaces the shared context, even when the instance already exists; the
		// singleton itself is created only once.
		StorageUtils.context = context;
		if(instance == null){
			instance = new StorageUtils();
		}
		
		return instance;
	}

	
	/**
	 * 外部存储器是否装载
	 */
	public static boolean isExternalStorageMounted(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 获取外部存储路径
	 * @return
	 */
	public static String getExternalStoragePath(){
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	/**
	 * 获取外部存储的可用大小
	 * @return
	 */
	public static long getAvailableExternalBytes(){
		StatFs externalStatFs = 
				new StatFs(Environment.getExternalStorageDirectory().getPath());
		
		// Block size and count are widened to long before multiplying, so large volumes don't
		// overflow: 4096-byte blocks times 1,000,000 available give 4,096,000,000 bytes.
		long blockSizeLong = externalStatFs.getBlockSize();
		long avaliableBlockLong = externalStatFs.getAvailableBlocks();
		long externalAvaliableSpace = blockSizeLong * avaliableBlockLong;
		
		return externalAvaliableSpace;
	}
	
	
	/**
	 * 获取文件系统的总大小
	 * @return
	 */
	public static long getTotalExternalBytes(){
		// Unlike getAvailableExternalSize, no mount check is made before querying the external
		// directory.
		StatFs externalStatFs = 
				new StatFs(Environment.getExternalStorageDirectory().getPath());
		
		long blockSizeLong = externalStatFs.getBlockSize();
		long totalBlockLong = externalStatFs.getBlockCount();
		long externalTotalSpace = blockSizeLong * totalBlockLong;
		
		return externalTotalSpace;
	}
	
	/**
	 * 获取数据可用存储空间
	 * @return
	 */
	@SuppressLint("NewApi")
	private String getAvailableDataSize(){
		StatFs dataStatFs = new StatFs(
				Environment.getDataDirectory().getPath());
		
		// Formatter turns the byte count into a localized size string using the stored context.
		return Formatter.formatFileSize(context, dataStatFs.getAvailableBytes());
	}
	
	/**
	 * 获取外部存储可用空间
	 * @return
	 */
	@SuppressLint("NewApi")
	private String getAvailableExternalSize(){
		final String path = Environment.getExternalStorageState();
		
		// Returns "未装载" when external storage is not mounted instead of querying StatFs.
		if(path.equals(Environment.MEDIA_MOUNTED)){
			StatFs externalStatFs = 
					new StatFs(Environment.getExternalStorageDirectory().getPath());
			
			return Formatter.formatFileSize(context, externalStatFs.getAvailableBytes());
		}else{
			return "未装载";
		}
	}
}
