package com.evnevo.AndroidApp;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.evnevo.Tools.Net.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Cache files in SD card
 * The cache path is created on external storage, so "android.permission.WRITE_EXTERNAL_STORAGE" must be added in Manifest.uses-permission
 */
public class CacheUtil {

	private int HTTP_TIMEOUT=30000;
	private final static String LOGGERNAME="CacheUtil";
	_AbstractResourceTaker resourceTaker;
	
	/**
	 * 2000*1024 = 2,048,000 bytes, a little under 2 MiB. The pruning loop stops once the kept
	 * files total less than this.
	 */
	private long MAXFILESIZE=2000*1024; //2MB 
	private int MAXDAYLEFT=5; //5 days
	protected boolean debugMode=false;
	
	public CacheUtil(_AbstractResourceTaker resourceTaker, String strCachePath){
		this.resourceTaker=resourceTaker;
		fleSDPath = Environment.getExternalStorageDirectory();
		// Adds a separator only when the path lacks one, so "img" and "/img" both give "<external
		// storage>/img".
		fleCachePath = new File(fleSDPath.getAbsolutePath() + (strCachePath.startsWith("/") ? "" : "/") + strCachePath);
		if(debugMode){
			Log.d(LOGGERNAME,"fleCachePath: "+fleCachePath.getAbsoluteFile());
		}
		if (!fleCachePath.exists()) fleCachePath.mkdirs();
		
		// Every new instance prunes the cache directory once, before any read or write.
		clearOutdatedContent();
	}




	protected File fleSDPath, fleCachePath;

	/**
	 * The key depends only on String.hashCode, so two URLs with equal hashes share one cache file.
	 */
	public String url2KeyFile(String strUrl){
		String strExt = null;
		if (strUrl.lastIndexOf(".") > 0 && strUrl.lastIndexOf(".") > strUrl.lastIndexOf("/")) {
			strExt = strUrl.substring(strUrl.lastIndexOf(".") + 1);
			if (strExt.indexOf("?") > 0) strExt = strExt.substring(0, strExt.indexOf("?"));	
		}
		return "cached_" + strUrl.hashCode() + (strExt != null ? "." + strExt : "") + ".tmp";  
		
	}
	
	protected File getFileIntl(String strCacheURL){
		// Recreates the directory in case it was removed after construction.
		if (!fleCachePath.exists()) fleCachePath.mkdirs();
		String strCacheKeyFile=url2KeyFile(strCacheURL);
		File fleTargetFile=new File(fleCachePath.getAbsolutePath() + "/" + strCacheKeyFile);
		return fleTargetFile;
	}
	
	/** 
	 * Get file of cacheURL
	 * 
	 * @param strCacheURL		URL of the cache file
	 * 
	 * @return null: file not found
	 */	
	public File getFile(String strCacheURL){
		File fleTargetFile=getFileIntl(strCacheURL);
		// A directory at the key path also counts as not cached.
		if (!fleTargetFile.exists() || !fleTargetFile.isFile()) fleTargetFile=null;
		
		return fleTargetFile;
		
	}	

	/** 
	 * Get file of cacheURL
	 * 
	 * @param strCacheURL		URL of the cache file
	 * 
	 * @return null: file not found
	 */	
	protected File getFileQuiet(String strCacheURL){
		File fleTargetFile=getFileIntl(strCacheURL);
		if (!fleTargetFile.exists() || !fleTargetFile.isFile()) fleTargetFile=null;
		return fleTargetFile;
	}

	/** 
	 * Get Inputstream of the cached file of cacheURL
	 * 
	 * @param strCacheURL		URL of the cache file
	 * 
	 * @return null: file not found
	 */	
	public InputStream getFileIS(String strCacheURL){
		File fleTargetFile=getFileIntl(strCacheURL);
		InputStream is=null;
		try{
			if (fleTargetFile.exists() && fleTargetFile.isFile() ) is=new FileInputStream(fleTargetFile);
		}catch(FileNotFoundException e){
			if(debugMode){
				Log.d(LOGGERNAME,"Unexpcected exception!!!",e);
			}
		}
		return is;
	}
	/** 
	 * Get Inputstream of the cached file of cacheURL
	 * 
	 * @param strCacheURL		URL of the cache file
	 * 
	 * @return null: file not found
	 */	
	protected InputStream getFileISQuiet(String strCacheURL){
		File fleTargetFile=getFileIntl(strCacheURL);
		InputStream is=null;
		try{
			if (fleTargetFile.exists() && fleTargetFile.isFile() ) is=new FileInputStream(fleTargetFile);
		}catch(FileNotFoundException e){
			if(debugMode){
				Log.d(LOGGERNAME,"FileNotFoundException!!!",e);
			}
		}
		return is;
	}
	
	
	/**
	 * This will transfer inputstream to cache and close it, make sure it has extra resource to cache it
	 * 
	 * @param strCacheURL		URL of the cache file
	 * @return
	 * @throws IOException
	 */
	public InputStream buildFileCacheIS(String strCacheURL,InputStream is) throws  IOException {
		File fleTargetFile = getFileIntl(strCacheURL);		
		try{
			// The copy runs when no file exists or the old one deletes. If an existing file
			// cannot be deleted, nothing is written and the caller gets back the stream it passed in.
			if (!fleTargetFile.exists() || fleTargetFile.delete()) {
				OutputStream os=new FileOutputStream(fleTargetFile);
				try{
					NetUtil.copyStreams(is, os);
					try{
						is.close();						
					}catch(Exception e){
						
					}
				}catch(IOException e){
					try{
						os.close();
					}catch(Exception e2){
						
					}
					fleTargetFile.delete();
					throw e;
				}finally{
					try{
						os.close();
					}catch(Exception e){
						
					}
				}
				// Reopens the written file. The caller owns and must close this stream, and it is
				// null if the file is gone.
				is=getFileISQuiet(strCacheURL);
			} else {
				fleTargetFile.deleteOnExit();
			}			
			return is;
		}catch(IOException e){
			if(debugMode){
				Log.d(LOGGERNAME,"Unexpcected exception!!!",e);
			}
			throw e;
		}
		
		

	}
	
	/**
	 * This will download file to build a cache copy, close it and get the inputstream
	 * 
	 * @param strCacheURL		URL of the cache file
	 * @return
	 * @throws IOException
	 */
	public InputStream buildFileCacheIS(String strCacheURL) throws IOException {
		File fleTargetFile = getFileIntl(strCacheURL);
		
		try{
			InputStream is=null;
			if (!fleTargetFile.exists() || fleTargetFile.delete()) {
				NetUtil.downloadFile(strCacheURL, fleTargetFile, HTTP_TIMEOUT);
				is=getFileISQuiet(strCacheURL);
			} else {
				fleTargetFile.deleteOnExit();
				// This path serves the response straight from the network and leaves no cache
				// file.
				is=NetUtil.getResultInputStream(strCacheURL, HTTP_TIMEOUT, null, null);
			}
			return is;
		}catch(IOException e){
			fleTargetFile.delete();
			if(debugMode){
				Log.d(LOGGERNAME,"Unexpcected exception!!!",e);
			}
			throw e;
		}
		

	}	
	/**
	 * This will download file to build a cache copy
	 * 
	 * @param strCacheURL		URL of the cache file
	 * @return	
	 * @throws IOException
	 */
	public File buildFileCache(String strCacheURL) throws IOException {
		File fleTargetFile = getFileIntl(strCacheURL);
		
		try{
			if (!fleTargetFile.exists() || fleTargetFile.delete()) {				
				NetUtil.downloadFile(strCacheURL, fleTargetFile, HTTP_TIMEOUT);
			} else {
				fleTargetFile.deleteOnExit();
				
			}
			return fleTargetFile;
		}catch(IOException e){
			fleTargetFile.delete();
			if(debugMode){
				Log.d(LOGGERNAME,"Unexpcected exception!!!",e);
			}
			throw e;
		}

	}
	
	public Drawable downloadImage(String strUrl, ImageUtil imageUtil) throws IllegalStateException, IOException { 
		File f = getFile(strUrl);
		if (f == null) {			
			f=buildFileCache(strUrl);
		}
		return imageUtil.openDrawable(f);
	}	

	/**
	 * Each pass deletes files older than intDayLeft days and totals the rest. With MAXDAYLEFT 5,
	 * passes use 5, 4, 3, 2 and then 1 day. Files under a day old are always kept, even over the
	 * size limit.
	 */
	public void clearOutdatedContent(){
		Calendar dtOutdate = Calendar.getInstance();
		int intDayLeft=MAXDAYLEFT;
		long intTotalFileSize=0;
		File[] fleTmpFiles = fleCachePath.listFiles();
		if (fleTmpFiles != null && fleTmpFiles.length > 0) {
			// Seeding the total at the limit makes the loop run at least once.
			intTotalFileSize=MAXFILESIZE;
			while(intTotalFileSize>=MAXFILESIZE && intDayLeft>0){
				intTotalFileSize=0;
				// threshold is counted from now, so each pass keeps fewer days
				dtOutdate.setTimeInMillis(System.currentTimeMillis());
				dtOutdate.add(Calendar.DATE, intDayLeft*-1);
				//remove outdated cache files
				fleTmpFiles = fleCachePath.listFiles();
				for (int i=0; i<fleTmpFiles.length; i++) {
					File fleTmpFile = fleTmpFiles[i];
					if (fleTmpFile.lastModified() < dtOutdate.getTime().getTime()) {
						try {
							if(debugMode){
								Log.d(LOGGERNAME,"Removing file: "+fleTmpFile.getName());
							}
							fleTmpFile.delete();
						} catch (Exception e) {
						}
					}else{
						intTotalFileSize+=(fleTmpFile.length());
					}
				}
				
				if(intTotalFileSize>=MAXFILESIZE){
					if(debugMode){
						Log.d(LOGGERNAME,"Still over file size ("+intTotalFileSize+") limit, try to remove more");
					}
				}
				
				
				intDayLeft--;
			}
		}
		if(debugMode){
			Log.d(LOGGERNAME,"File size using: "+(intTotalFileSize/1024/1024)+ "MB for "+(fleCachePath.listFiles()!=null?fleCachePath.listFiles().length:0)+" files");
		}
		
	}
}
