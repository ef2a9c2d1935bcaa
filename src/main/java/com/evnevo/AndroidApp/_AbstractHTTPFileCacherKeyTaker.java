package com.evnevo.AndroidApp;

import android.content.SharedPreferences;
import android.util.Log;

import com.evnevo.IO.SerializableObjectTools;
import com.evnevo.Tools.Net.NetUtil;

import java.io.File;
import java.io.Serializable;

/**
 * @param <D> : Data type
 * @param <I> : Sub id Object
 */
abstract public class _AbstractHTTPFileCacherKeyTaker<D extends Serializable,I> extends _AbstractHTTPKeyTaker<D,I> {

	protected SerializableObjectTools objTools;
	
	
	protected File fleSDPath, fleCachePath;
	public _AbstractHTTPFileCacherKeyTaker(_AbstractResourceTaker rt,String strCachePath){
		super(rt);
		this.fleSDPath=rt.getDataDir(strCachePath);
		fleCachePath = new File(fleSDPath.getAbsolutePath() + (strCachePath.startsWith("/") ? "" : "/") + strCachePath);
		if(ISDEBUG){
			Log.d(getClass().getName(),"fleCachePath: "+fleCachePath.getAbsoluteFile());
		}
		if (!fleCachePath.exists()) fleCachePath.mkdirs();			
		// Entries are stored as "<cache dir>/<key>.obj".
		objTools=new SerializableObjectTools(fleCachePath.getAbsolutePath()+"/",".obj");
	}
	
	
	
		
	
	@SuppressWarnings("unchecked")
	@Override
	protected D loadingData(String strLang,I objKey) throws Exception{
		// A prefix "match" with language "en" gives "match_en", stored as "match_en_ETAG",
		// "match_en_LASTMOD" and "match_en_DATA".
		String strDataKeyPrefix=getDataKeyPrefix(objKey)+(isRequiredLang()?("_"+strLang):"");
		String strUrl=getHTTPUrl(strLang,objKey);
		String strETag,strLastMod;
		D existData;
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
			existData=(D)objTools.getObjectQuiet(strDataKeyPrefix+"_DATA");
		}
		// Without a cached object, the validators are not sent, so the server cannot answer
		// not-modified when there is nothing to return.
		if(existData==null)strETag=null;
		if(existData==null)strLastMod=null;	
		
		if(ISDEBUG){
			Log.d(getClass().getName(),"loadingData api calling, ETag: "+strETag+" LastMod: "+strLastMod+" Timeout: "+_AbstractResourceTaker.HTTP_TIMEOUT);
		}
		NetUtil.StringHTTPResult resultData=null;
		try{
			resultData=NetUtil.getResultExtend(strUrl, strETag, strLastMod,getHTTPTimeout(objKey),null,null,"UTF-8",rt.getUserAgent());
		}catch(Exception e){
			if(ISDEBUG){
				Log.d(getClass().getName(),"Calling fail: "+e.toString());
			}
			throw e;
		}		
		D newData;
		// The creation-time flag is cleared for this key only, so new data and a not-modified
		// answer both renew the creation time.
		synchronized(this){
			isSetDataCreationTime.put(objKey,false);
		}
		if(!resultData.isNotChanged()){
			String strData=resultData.getData();
			if(ISDEBUG){
				Log.d(getClass().getName(),"loadingData api return: "+strData.length()+" bytes");
			}
			newData=dataProcess(strLang,objKey, strData);
			boolean blnDataSaved=false;
			// A failed save is only logged, and the fresh data is still returned.
			try{
				objTools.saveObject(newData,strDataKeyPrefix+"_DATA"); // meaning, save newData object
				blnDataSaved=true;
			}catch(Exception e){
				if(_AbstractResourceTaker.ISDEBUG){
					Log.d(getClass().getName(),"Error while writing cache for key: "+objKey,e);
				}			
			}
			// Here the validators are stored only when rt.httpCacheSet is set and the data was saved.
			if(blnDataSaved && HTTP_USEETAG && rt.httpCacheSet!=null){
				SharedPreferences.Editor editor = rt.httpCacheSet.edit();
				try{
					objTools.saveObject(resultData.getETag(),strDataKeyPrefix+"_ETAG");
					objTools.saveObject(resultData.getLastModified(),strDataKeyPrefix+"_LASTMOD");
				}catch(Exception e){
					if(_AbstractResourceTaker.ISDEBUG){
						Log.d(getClass().getName(),"Error while writing cache for key: "+objKey,e);
					}			
				}
				editor.commit();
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
