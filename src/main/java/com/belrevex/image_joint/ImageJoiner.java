/*
 * Stacks image files vertically into one JPEG. joinImages passes the paths through loadBitmaps,
 * which rescales each image to the target width or decodes it at full size. composeBitmap then
 * draws the images top to bottom on a white canvas with side margins, gaps and a captioned footer,
 * and saveBitmap writes the result under external storage. The options object is shared state read
 * while loading, laying out and saving; its zero or null fields fall back to DEFAULT_WIDTH,
 * quality 60, folder "us" and RGB_565, so set it before joinImages. Other helpers read files into
 * memory, cache storage paths and list mounted SD cards.
 */
package com.belrevex.image_joint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 图片合成类
 */
public class ImageJoiner {
	
	private Context context;
	
	//合成的图片底边水印(底部有一定的空间，填充用)
	private static final int FOOTER_HEIGHT = 60;
	//合成的图片底边内容间隔
	private static final int PADDING = 10;
	//合成的图片两边的宽度
	private static final int MARGIN = 10;
	
	//默认的图片宽度
	private static final int DEFAULT_WIDTH = 1060;
	//图片上下之间的间距
	private static final int SPACING = 10;
	//默认的比例缩放
	private static final float DEFAULT_SCALE = 1.0f;
	//按默认宽度缩放加载图片的模式
	public static final int RESIZE_MODE = 0;
	//默认的图片色彩配置
	private static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.RGB_565;
	//要合成的图片路径(原图)
	private List<String> imagePaths;
	
	//合成选参数
	private JointOptions options = null;
	
	//当前应用可以使用的最大内存(M)
	int maxMemoryMb = (int)(Runtime.getRuntime().maxMemory()) / 1024 / 1024;
	//当前已申请内存的大小(M)
	long totalMemoryMb = (int)(Runtime.getRuntime().totalMemory()) / 1024 / 1024;
	//当前空闲空间(M)
	long freeMemoryMb = (int)(Runtime.getRuntime().freeMemory()) / 1024 / 1024;
	
	//模拟存储路径前缀
	public static final String EMULATED_STORAGE_PREFIX = "storage/emulated/";
	//替换后的SD卡路径
	public static final String SDCARD_STORAGE_PATH = "storage/sdcard";
	
	//缓存的存储路径，避免重复调用getExternalStorageDirectory方法
	private static String cachedStoragePath = "";
	private static String cachedAbsoluteStoragePath = "";
	
	//构造方法
	public ImageJoiner(Context context){
		this.context = context;
		
	}
	
	
	/**
	 * Creates the options object lazily, so it stays null and every default applies until a setter
	 * is called; later calls return the same instance.
	 */
	private JointOptions ensureOptions(){
		if(options == null){
			options = new JointOptions();
		}
		
		return options;
	}
	
	//设置合成宽度，必要时先创建选项
	public JointOptions setWidth(int width){
		options = ensureOptions();
		// Returns the shared options object so callers can chain setQuality, setFolderName or
		// setConfig on it; a width of 0 keeps DEFAULT_WIDTH.
		return options.setWidth(width);
	}
	

	/**
	 * Loads, composes and saves in one pass. RESIZE_MODE rescales each image to the set width (DEFAULT_WIDTH if none) on
	 * load; any other value decodes at full size. A missing input file throws
	 * FileNotFoundException, an IOException, so it also ends in ImageJonitIOException.
	 */
	public  JointResult joinImages(List<String> imgs, final int resizeMode) throws ImageJointMemoryException, ImageJonitIOException{
		// The path list is stored in the imagePaths field and replaced on every call.
		this.imagePaths = imgs;
		JointResult jointResult = new JointResult();
		try {
			// Loading, composing and saving run in this order inside one try, so a failure at any
			// stage yields no result; the composed bitmap is both saved and returned, so the
			// caller still holds it in memory.
			Bitmap joinedBitmap = this.composeBitmap(loadBitmaps(imagePaths,resizeMode));
			String path = this.saveBitmap(joinedBitmap);
			jointResult.setBitmap(joinedBitmap);
			jointResult.setPath(path);
		} catch (OutOfMemoryError error) {
			throw new ImageJointMemoryException("手机内存不足合成失败");
		} catch (IOException e) {
			e.printStackTrace();
			throw new ImageJonitIOException("合成图片保存失败");
		} catch (Exception e) {
			e.printStackTrace();
			throw new ImageJointMemoryException(e);
		}
		
		return jointResult;
	}
	
	/**
	 * 内容合成：背景色采用白色，文字灰色，24号大小，10px填充padding，10px图片之间间距
	 * @param bitmaps
	 * @return
	 */
	private Bitmap composeBitmap(List<Bitmap> bitmaps){
		// Holds only the images that fit under the height limit, in input order.
		List<Bitmap> bitmaps2 = new LinkedList<Bitmap>();
		//合成后图片的总高度(以单张图片为最大宽度，等比缩放)
		double height = 0.0d;
		// Target width for every image is the options width if non-zero, else 1060; the canvas
		// adds MARGIN on each side, so 1060 becomes 1080.
		int width = DEFAULT_WIDTH;
		
		if(options != null && options.getWidth() != 0){
			width = options.getWidth();
		}
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		
		// Heights are summed at the target width. The first image that pushes the total past 15000
		// is subtracted back and ends the loop, so it and every later image are dropped: scaled
		// heights 9000, 7000, 500 keep only the first.
		for(int i = 0 ; i < bitmaps.size() ; i++){
			height += this.scaledHeight(bitmaps.get(i));
			
			if(height > 15000.0d){
				height -= this.scaledHeight(bitmaps.get(i));
				break;
			}
			
			bitmaps2.add(bitmaps.get(i));
		}
		
		//附加分割空白
		int appendHeight = (bitmaps2.size() - 1) * SPACING;
		
		//合成图片的画布
		Bitmap finalBitmap = null;
		
		//使用选项中的色彩配置
		if(options != null 
				&& options.getConfig() != null){
			// Canvas height is the summed heights plus one SPACING per gap, PADDING on top and
			// FOOTER_HEIGHT; scaled heights 1590 and 795 give 2385 + 10 + 10 + 60 = 2465. With no
			// image kept, appendHeight is -10 and the canvas is 60 tall.
			finalBitmap = Bitmap.createBitmap(width + MARGIN + MARGIN, (int)height + FOOTER_HEIGHT + PADDING + appendHeight, options.getConfig());
		}else{
			//默认色彩配置
			finalBitmap = Bitmap.createBitmap(width + MARGIN + MARGIN, (int)height + FOOTER_HEIGHT + PADDING + appendHeight, DEFAULT_CONFIG);
		}
		
		//画布为指定大小的背景白色矩形
		Canvas canvas = new Canvas(finalBitmap);
		// Covers the whole canvas so the margins, gaps and footer band are white; the images are
		// drawn over it.
		canvas.drawRect(0, 0, width + MARGIN + MARGIN , appendHeight + (int)height + FOOTER_HEIGHT + PADDING, paint);
		
		// Drawing starts PADDING below the top edge and each step adds PADDING, while the height
		// reserved each gap with SPACING, so the two must stay equal for the last image to end
		// where the footer band begins (2405 in the example above).
		int top = PADDING;
		for(int i = 0  ; i < bitmaps2.size() ; i++){
			// x of 10 equals MARGIN; each image is drawn scaled to width and moves top down by its scaled height plus PADDING.
			int itemHeight = (int)this.scaledHeight(bitmaps2.get(i));
			// Each item height is truncated on its own, so the drawn images never run past the
			// total height truncated once above.
			canvas.drawBitmap(bitmaps2.get(i), null, new Rect(10, top, 10 + width, top + itemHeight), null);
			top = top + itemHeight + PADDING;
		}
		
		//画入文字"Us"
		paint.setColor(0xFF848B5A);
		paint.setTextSize(24);
		paint.setAntiAlias(true);
		paint.setLinearText(true);
		
		// The baseline sits 30 px above the bottom, inside the 60 px footer band, and the text
		// starts 285 px left of the right edge, e.g. x = 795 on a 1080-wide canvas.
		canvas.drawText("Us.因为有你，便成了我们", 
				finalBitmap.getWidth() - 285, finalBitmap.getHeight() - 30, paint);
		
		return finalBitmap;
	}

	/**
	 * 计算图片的缩放宽高
	 * @param bitmap
	 * @return
	 */
	private double scaledHeight(Bitmap bitmap) {
		float scale;
		
		// Predicts an image's height at the target width without scaling it: a 2000x3000 image at
		// width 1060 gives scale 0.53 and height 1590. Bitmaps already scaled by loadScaledBitmap
		// give a scale near 1.
		if(options != null && options.getWidth() != 0){
			scale = (float)options.getWidth()/bitmap.getWidth();
		}else{
			scale = (float)DEFAULT_WIDTH/bitmap.getWidth();
		}
		
		return scale * bitmap.getHeight();
		
	}


	/**
	 * 加载图片
	 * @param path 图片路径
	 * @return
	 */
	public Bitmap loadBitmap(String path){
		// Decodes at full size with the default options; composeBitmap scales it only while
		// drawing, so the whole original stays in memory.
		return BitmapFactory.decodeFile(path);
	}
	
	
	/**
	 * 加载图片过程中，同时加入图像压缩。
	 * @param path
	 * @throws FileNotFoundException 
	 */
	public Bitmap loadScaledBitmap(String path) throws FileNotFoundException{
		//获取原图片
		Bitmap originBitmap = decodeBytes(readFileBytes(path));
		
		//设置目标宽度
		float targetWidth = (float)((options != null && options.getWidth() != 0) ? options.getWidth() : DEFAULT_WIDTH);
		//原图缩放比列
		float scale = targetWidth/originBitmap.getWidth();
		
		//原生压缩
		Matrix matrix = new Matrix();
		// scale = target width / source width, so at the default 1060 a 2120 px wide photo is halved and a 530 px one doubled,
		// height by the same factor.
		matrix.postScale(scale, scale);
		
		// Applies the matrix to the whole decoded image with bitmap filtering enabled by the true
		// flag.
		return Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), 
				originBitmap.getHeight(), matrix, true);
		
	}

	/**
	 * 读取文件内容到内存
	 * @param path 文件路径
	 * @return
	 * @throws FileNotFoundException
	 */
	public static byte[] readFileBytes(String path) throws FileNotFoundException {
		// A missing path throws FileNotFoundException here, which reaches the caller.
		InputStream inStream = openInputStream(path);
		byte[] data = null;
		if (inStream != null) {
			byte[] buffer = new byte[1024];
			int len = 0;
			// 得到一个可以根据需要增长的缓冲区(1K)，读取后，统一处理
			ByteArrayBuffer bab = new ByteArrayBuffer(1024);
			// A read error is only printed; the bytes read up to that point are still returned and
			// decoded.
			try {
				while ((len = inStream.read(buffer)) != -1) {
					bab.append(buffer, 0, len);
				}
				inStream.close(); // 关闭流
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 转化为byte类型的数据。
			data = bab.toByteArray();
		}
		return data;
	}
	
	/**
	 * 打开文件流
	 * @param path 文件路径
	 * @return
	 * @throws FileNotFoundException
	 */
	public static InputStream openInputStream(String path)
			throws FileNotFoundException {
		File file = new File(path);
		FileInputStream fis = new FileInputStream(file);
		// The caller owns the returned stream and must close it.
		return fis;
	}
	
	/**
	 * 解析内存中的文件内容，生成Bitmap对象。
	 * @param bytes 文件内容
	 * @return
	 */
	public static Bitmap decodeBytes(byte[] bytes) {
		// Decodes at the image's own size; bytes must not be null, as bytes.length is read.
		BitmapFactory.Options opts = new BitmapFactory.Options();      
        //不缩放，图像质量16位      
        opts.inPreferredConfig = Bitmap.Config.RGB_565;      
        // Lets the decoder drop pixel memory under pressure and decode again from the input when
        // needed.
        opts.inPurgeable = true;
        //允许共享传入的byte[]，不做深拷贝
        opts.inInputShareable = true;
        
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);   
	}
	
	//外部存储路径
	public String getExternalStoragePath(){
		// Not cached, unlike getStoragePath, so each call asks Environment again.
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	/**
	 * 文件存储路径优化，对防止部分手机调用getEXternalStorageDirectory造成返回路径不是默认路径
	 * 的附加处理，使用全局变量缓存结果
	 * @return
	 */
	public String getStoragePath(){
		//缓存路径，避免重复调用getExternalStorageDirectory
		if(TextUtils.isEmpty(cachedStoragePath)){
			// The cache is static, so the first non-empty path is shared by all instances and kept
			// for the life of the process.
			cachedStoragePath = Environment.getExternalStorageDirectory().getPath();
		}
		
		return cachedStoragePath;
	}
	
	/**
	 * 文件存储路径优化，对防止部分手机调用getAbsoluteStorageDirectory造成返回路径不是默认路径，
	 * 使用全局变量缓存结果
	 * @return
	 */
	public String getAbsoluteStoragePath(){
		// Cached separately from getStoragePath.
		if(TextUtils.isEmpty(cachedAbsoluteStoragePath)){
			cachedAbsoluteStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}

		return cachedAbsoluteStoragePath;
	}

	
	/**
	 * 返回存储的文件描述
	 * @return
	 */
	public File getStorageDir(){
		// Built from the cached path, so it names the parent of the folder saveBitmap writes into.
		return new File(this.getStoragePath());
	}
	
	/**
	 * 经常遇到某些手机返回默认存储路径是模拟路径，经存储路径的简单调整
	 * @return
	 */
	public static String normalizeStoragePath(String path){
		//某些手机返回的路径为默认路径下的内容，需要额外处理
		if(path.contains(EMULATED_STORAGE_PREFIX)){
			// path must not be null.
			return path.replace(EMULATED_STORAGE_PREFIX, SDCARD_STORAGE_PATH);
		}
		
		// Paths without the prefix come back unchanged; with it, every occurrence is replaced, and
		// since the replacement has no trailing slash, "/storage/emulated/0" becomes
		// "/storage/sdcard0".
		return path;
	}
	
	/**
	 * 查找外部SD卡
	 * @return
	 */
	public List<String> findExternalSdCards(){
		List<String> sdcardList = new ArrayList<String>();
		try {
			String mountCmd = "mount";
			// Runs the system mount command and scans its output line by line; any exception, a
			// failed exec included, is swallowed and the paths found so far are returned.
			Process mountProcess = Runtime.getRuntime().exec(mountCmd);
			InputStream mountIs = mountProcess.getInputStream();
			InputStreamReader isr = new InputStreamReader(mountIs);
			BufferedReader bufferedReader = new BufferedReader(isr);
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				if (line.contains("extSdCard")) {
					// The second space-separated field is taken as the mount point, so "dev
					// /mnt/extSdCard vfat rw" yields "/mnt/extSdCard"; only existing directories
					// are kept.
					String path = line.split(" ")[1];
					//检测内容
					if(new File(path).isDirectory()){
						sdcardList.add(path);
					}
				}
			}
			isr.close();
		} catch (Exception e1) {
			//ignore
		}
		return sdcardList;
	}

	/**
	 * 查找存在的SD卡
	 * @return
	 */
	public String getAvailableStoragePath(){
		StringBuilder sdcards = new StringBuilder();
        String sdcardPath = getExternalStoragePath();
        //处理过的Path
        String normlizedPath = null;
        
        // A non-null primary external path always wins; only otherwise are SD cards searched, and
        // the last one listed is returned, or null when none is found.
        if(sdcardPath != null){
        	//内置SD卡
        	normlizedPath = sdcardPath;
    		sdcards.append("内置SD卡路径：" + normlizedPath + "\r\n");
        }else{
        	//外置SD卡：取最后一个找到的路径
        	List<String> sdcardPaths = findExternalSdCards();
        	for(String path : sdcardPaths){
        		normlizedPath = path;
        		sdcards.append("外置SD卡路径：" + normlizedPath + "\r\n");
        	}
        }
        
        return normlizedPath != null ? normlizedPath : null;
	}

	/**
	 * 获取或创建文件
	 * @param dir
	 * @param fileName
	 * @return
	 */
	public File getOrCreateFile(String dir,String fileName){
		//准备目录
		this.ensureDirectory(dir);
		
		File imgFile = null;
		try {
			// dir and fileName are joined with no separator, so dir must end with one; only a File
			// handle is returned and nothing is created on disk.
			imgFile = new File(dir + fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return imgFile;
	}
	
	/**
	 * 创建目录
	 * @param dirPath
	 */
	public void ensureDirectory(String dirPath){
		try {
			File file = new File(dirPath);
			
			if(!file.exists()){
				// mkdir creates only the last path segment, so the parent must already exist; its
				// result and any exception are ignored.
				file.mkdir();
			}
		} catch (Exception e) {
			//ignore
		}
		
	}
	
	/**
	 * 保存合成图片
	 * @param bitmap
	 * @throws IOException
	 */
	public String saveBitmap(Bitmap bitmap) throws IOException{
		// Output goes to the storage path, then the folder ("us" unless options name one), then
		// us_temp.jpg, so each save overwrites the previous file.
		String imgFileName = "/us/";
		
		if(options != null
				&& options.getFolderName() != null){
			imgFileName = "/" + options.getFolderName() + "/";
		}
		
		//保证保存目录
		this.ensureDirectory(getStoragePath() + imgFileName);
		
		String filePath = null;
		FileOutputStream fos = null;
		boolean compressed = false;
		try {
			fos = new FileOutputStream(getStoragePath() + imgFileName + "us_temp.jpg");
			//压缩百分比
			if(options != null
					&& options.getQuality() != 0){
				// Quality comes from options when non-zero, else 60 in the branch below.
				compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, options.getQuality(), fos);
				if(compressed){
					fos.flush();;
					fos.close();
				}
				
				
			}else{
				compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
				if(compressed){
					fos.flush();;
					fos.close();
				}
			}
			// A file that cannot be opened or written, or a failed compression, ends in IOException,
			// which joinImages reports as ImageJonitIOException.
			if(!compressed){
				throw new IOException("合成图片写入失败");
			}
			// The path is set only after a successful compression, so a failed write never returns
			// one.
			filePath = getStoragePath() + imgFileName + "us_temp.jpg";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closes the stream on every path, including failures where the branches above skipped
			// closing it.
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return filePath;
		
		
	}
	
	
	
	/**
	 * 加载图片方式方式处理
	 * @param paths
	 * @param resizeMode
	 * @return
	 * @throws FileNotFoundException
	 */
	private List<Bitmap> loadBitmaps(List<String> paths,int resizeMode) throws FileNotFoundException{
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		
		// In RESIZE_MODE a missing file throws and stops the whole load; the other branch adds
		// whatever decodeFile returns. Both keep input order.
		if(resizeMode == RESIZE_MODE){
			for(String path : paths){
				bitmaps.add(loadScaledBitmap(path));
			}
		}else{
			for(String path : paths){
				bitmaps.add(loadBitmap(path));
			}
		}
		
		return bitmaps;
	}
	
	/**
	 * Result holder filled by joinImages with the composed bitmap and the saved file's path; as a
	 * non-static inner class each instance keeps a reference to its ImageJoiner.
	 */
	public class JointResult{
		Bitmap bitmap;
		String path;
		public Bitmap getBitmap() {
			return bitmap;
		}
		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
	}
	
	/**
	 * 合成图片时选项预设
	 */
	class JointOptions{
		//合成图片宽度预设
		int width;
		//JPEG压缩质量
		int quality;
		//合成图片保存目录名称
		String folderName;
		//合成图片色彩处理
		Bitmap.Config config;
		/**
		 * Null makes composeBitmap use RGB_565.
		 */
		public Bitmap.Config getConfig() {
			return config;
		}
		public JointOptions setConfig(Bitmap.Config config) {
			this.config = config;
			
			return this;
		}
		
		/**
		 * Zero means DEFAULT_WIDTH wherever the width is read.
		 */
		public int getWidth() {
			return width;
		}
		
		/**
		 * Setters return this so calls chain, e.g. setWidth(720).setQuality(80).
		 */
		public JointOptions setWidth(int width) {
			this.width = width;
			
			return this;
		}
		
		/**
		 * Zero makes saveBitmap use JPEG quality 60.
		 */
		public int getQuality() {
			return quality;
		}
		public JointOptions setQuality(int quality) {
			this.quality = quality;
			return this;
		}
		
		/**
		 * Null means folder "us"; the name is placed between slashes under the storage path.
		 */
		public String getFolderName() {
			return folderName;
		}
		public JointOptions setFolderName(String folderName) {
			this.folderName = folderName;
			return this;
		}
		
	}
}
