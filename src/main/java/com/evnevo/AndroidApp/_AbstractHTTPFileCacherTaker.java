/*
 * Fetches one data object over HTTP, has the subclass turn the response stream into that object,
 * and keeps the object on disk as serialized files. When validators are enabled, the stored ETag
 * and Last-Modified values go with the request, and a not-modified answer returns the object
 * already read from disk. File names combine the subclass prefix, the language when required, and
 * _DATA, _ETAG or _LASTMOD.
 */
package com.evnevo.AndroidApp;

import android.util.Log;

import com.evnevo.IO.SerializableObjectTools;
import com.evnevo.Tools.Net.NetUtil;

import java.io.File;
import java.io.Serializable;

abstract public class _AbstractHTTPFileCacherTaker<K extends Serializable> extends _AbstractHTTPTaker<K> {

	protected SerializableObjectTools objTools;
	
	
	protected File fleSDPath, fleCachePath;
	/**
	 * The cache directory is the resource taker's data directory with the cache path appended,
	 * adding a slash only when the path lacks one, and it is created before objTools writes into
	 * it.
	 */
	public _AbstractHTTPFileCacherTaker(_AbstractResourceTaker rt,String strCachePath){
		super(rt);
		this.fleSDPath=rt.getDataDir(strCachePath);
		fleCachePath = new File(fleSDPath.getAbsolutePath() + (strCachePath.startsWith("/") ? "" : "/") + strCachePath);
		if(ISDEBUG){
			Log.d(getClass().getName(),"fleCachePath: "+fleCachePath.getAbsoluteFile());
		}
		if (!fleCachePath.exists()) fleCachePath.mkdirs();			
		objTools=new SerializableObjectTools(fleCachePath.getAbsolutePath()+"/",".obj");
	}
	

	@SuppressWarnings("unchecked")
	@Override
	protected K loadingData(String strLang) throws Exception{
		String strDataKeyPrefix=getDataKeyPrefix()+(isRequiredLang()?("_"+strLang):"");
		String strUrl=getHTTPUrl(strLang);
		String strETag,strLastMod;
		K existData;
		if(!HTTP_USEETAG){
			strETag=null;
		}else{
			strETag=(String)objTools.getObjectQuiet(strDataKeyPrefix+"_ETAG");
		}
		if(!HTTP_USEETAG){
			strLastMod=null;
		}else{
			strLastMod=(String)objTools.getObjectQuiet(strDataKeyPrefix+"_LASTMOD");
		}
		if(!HTTP_USEETAG){
			existData=null;
		}else{
			existData=(K)objTools.getObjectQuiet(strDataKeyPrefix+"_DATA");
		}
		if(existData==null)strETag=null;
		if(existData==null)strLastMod=null;	
		
		if(ISDEBUG){
			Log.d(getClass().getName(),"loadingData api calling, ETag: "+strETag+" LastMod: "+strLastMod+" Timeout: "+_AbstractResourceTaker.HTTP_TIMEOUT);
		}
		NetUtil.InputStreamHTTPResult resultData=null;
		// The begin hook runs before the request. The response hook runs only after a successful
		// request and gets the reported data length, so on a failed call only the begin hook has
		// run.
		processHttpCallBegin();
		try{
			resultData=NetUtil.getResultInputStreamExtend(strUrl, strETag, strLastMod,getHTTPTimeout(),null,null,"UTF-8",rt.getUserAgent());
		}catch(Exception e){
			if(ISDEBUG){
				Log.d(getClass().getName(),"Calling fail: "+e.toString());
			}
			throw e;
		}
		long intFileSize=resultData.getDataLength();
		processHttpCallResponsed(intFileSize);
		K newData;
		if(!resultData.isNotChanged()){
			if(ISDEBUG){
				Log.d(getClass().getName(),"loadingData api return: "+intFileSize+" bytes");
			}
			// Both flags are cleared only when new data arrives; a not-modified answer leaves them
			// as they were.
			isSetDataLang=false;
			isSetDataCreationTime=false;
			newData=dataProcess(strLang, resultData);
			// Write failures are only logged, so the caller still gets the fresh object even when
			// the disk copy was not updated.
			try{
				objTools.saveObject(newData,strDataKeyPrefix+"_DATA"); // meaning, save newData object
				if(HTTP_USEETAG){
					objTools.saveObject(resultData.getETag(),strDataKeyPrefix+"_ETAG");
					objTools.saveObject(resultData.getLastModified(),strDataKeyPrefix+"_LASTMOD");
				}
			}catch(Exception e){
				if(_AbstractResourceTaker.ISDEBUG){
					Log.d(getClass().getName(),"Error while writing cache for key: "+strDataKeyPrefix,e);
				}			
			}
		}else{
			if(ISDEBUG){
				Log.d(getClass().getName(),"loadingData api not modified, existing cached object");
			}
			newData=existData; 
		}			

		return newData;
		
		
	}
	

}
