/*
 * Helpers for external storage: they build paths under the mounted storage root and copy an input
 * stream into a file there.
 */
package com.talvano.audioguide.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
	
	
	/**
	 * Returns true only when the whole stream was copied and flushed. The stream is closed on
	 * every path, including when storage is not mounted, so callers must not reuse it. Missing
	 * directories are created first.
	 */
	public static boolean writeFileFromInputStream(InputStream is, String path, String filename) {
        OutputStream os = null;
        boolean success = false;
        if (FileUtil.hasSDCard()) {
            try {
                File file = new File(path);
                if (!file.exists())
                    file.mkdirs();

                File newFile = new File(file, filename);
                os = new FileOutputStream(newFile);
                byte[] b = new byte[1024];
                int len;
                // Stops on a read returning 0 or -1.
                while ((len = is.read(b)) > 0)
                    os.write(b, 0, len);

                os.flush();

                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }
	
	/**
     * @Description 判断SDCard是否存在
     */
    public static boolean hasSDCard() {
        String SDCardState = Environment.getExternalStorageState();
        if (SDCardState.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 
     * @Title: getSDPath 
     * @Description: 获取外部存储器路径
     */
    public static String getSDPath(){
    	// When storage is not mounted the root is "", so the derived paths become absolute paths
    	// such as "/mjtt/audio/".
    	String sdDir ="";
        if(hasSDCard())
        	sdDir = Environment.getExternalStorageDirectory().getPath();
        return sdDir;
    }
    
    /**
     * 返回默认的存储文件路径
     */
    public static String getDefultPath(){
    	return getSDPath() + "/mjtt/";
    }
    
    public static String getAudioPath(){
    	return getSDPath() + "/mjtt/" + "audio/";
    }
    
    public static String getCachePath(){
    	return getSDPath() + "/mjtt/" + "cache/";
    }
    
    /**
     * Creates the default folder when it is absent; createNewFile leaves an existing file as it is
     * and the same File is returned either way, while I/O errors propagate to the caller.
     */
    public static File createFile(String filename) throws IOException{
		File f = new File(FileUtil.getDefultPath());
		
		if(!f.exists()){
			f.mkdirs();
		}
		File file = new File(FileUtil.getDefultPath()+filename);
		file.createNewFile();
		return file;
	}

}
