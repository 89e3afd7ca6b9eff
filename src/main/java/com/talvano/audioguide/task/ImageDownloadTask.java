/*
 * Downloads the URL given to execute into folderPath/fileName on a worker thread through
 * FileUtil.writeFileFromInputStream. Then, on the UI thread and only when that write reported
 * success, it deletes every other entry the folder lists. An empty or "null" URL, a malformed URL
 * or an I/O failure yields false and skips the cleanup.
 */
package com.talvano.audioguide.task;

import android.content.Context;
import android.os.AsyncTask;

import com.talvano.audioguide.utils.CommonUtil;
import com.talvano.audioguide.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownloadTask extends AsyncTask<String, Void, Boolean>{
	
	private Context context;
	private String folderPath;
	private String fileName;
	private int showFlag;
	
	/**
	 * 
	 * @param folderPath
	 *  文件夹路径
	 * @param fileName
	 *  文件名称
	 */
	public ImageDownloadTask(Context context, String folderPath, 
			String fileName, int flag){
		this.context = context;
		this.folderPath = folderPath;
		this.fileName = fileName;
		this.showFlag = flag;
	}

	@Override
	protected Boolean doInBackground(String... path) {
		try {
			if(CommonUtil.isEmptyOrNull(path[0]) || "null".equals(path[0]))
				return false;
			URL mURL = new URL(path[0]);
			InputStream is = mURL.openStream();
			return FileUtil.writeFileFromInputStream(is, folderPath, fileName);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean isOk) {
		
		if(isOk){
			
			// 删除文件夹中除新下载文件以外的其他文件
			File folder = new File(this.folderPath);
			File[] files = folder.listFiles();
			if(files != null){
				for(int i=0;i<files.length;i++){
					// The match joins folderPath and fileName with no separator, so folderPath
					// must end in "/" or the new file is not matched and gets deleted too.
					if(!files[i].getPath().equals(this.folderPath+this.fileName)){
						files[i].delete();
					}
				}
			}
			
			if(showFlag == 1){
			}
			
		}
		
	}
}
