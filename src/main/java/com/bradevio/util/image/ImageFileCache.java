/*
 * Stores decoded images as PNG files under a fixed folder on external storage, one file per url,
 * and reads them back. Construction prunes the folder: when the counted files exceed 10 MB or free
 * space is under 10 MB, about 40% of the files, oldest first, are deleted. Each successful read
 * refreshes the file's modified time, so recently read files sort later and survive pruning
 * longer. Writes go through saveBmpToSd, which does nothing when free space is under 10 MB, and an
 * existing file is never overwritten.
 */
package com.bradevio.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片文件缓存
 *
 */
public class ImageFileCache {
	
	/**
	 * Suffix every cache file name carries; the size count and the pruning only consider names
	 * containing it.
	 */
	private static final String WHOLESALE_CONV = ".cache";
    // 1MB
    private int MB = 1024 * 1024;
    /**
     * In megabytes: CACHE_SIZE caps the folder and FREE_SD_SPACE_NEEDED_TO_CACHE is the minimum
     * free space.
     */
    private static final int CACHE_SIZE = 10;
    private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;
    private static final String CACHDIR = "bradevio/photo/temp/";


    public ImageFileCache() {
        // 清理文件缓存
        String directory = getDirectory();
       removeCache(directory);
    }

    /**
     * 计算存储目录下的文件大小，
     * 当文件总大小大于规定的CACHE_SIZE或者sdcard剩余空间小于FREE_SD_SPACE_NEEDED_TO_CACHE的规定
     * 那么删除40%最近没有被使用的文件
     * @param dirPath
     */
    private boolean
    removeCache(String dirPath) {
        // Returns false when storage is not mounted or free space is 10 MB or less after pruning;
        // a missing or unlistable folder returns true. The constructor ignores the result.
        boolean isUseful = true;

        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null) {
            return true;
        }

        if (!android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return false;
        }

        // Sums bytes of marked files only; for example 11 files of 1 MB give 11534336, above the
        // 10485760 limit.
        int dirSize = 0;
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().contains(WHOLESALE_CONV)) {
                dirSize += files[i].length();
            }
        }

        int cSize = MB * CACHE_SIZE;
        if (dirSize > cSize || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
        	 // For example 10 files give (int)(4.0+1) = 5, so the 5 oldest are tried; unmarked
        	 // files are skipped but still counted. With 1 file the factor is 1 and the length
        	 // check deletes nothing.
        	 int removeFactor = (int) ((0.4 * files.length) + 1);
            // Ascending modified time puts the oldest files first.
            Arrays.sort(files, new FileLastModifSort());
            Log.i("ImageFileCache", "清理缓存文件");
            for (int i = 0; i < removeFactor; i++) {
               	if(files != null && files.length > removeFactor){
               		if (files[i].getName().contains(WHOLESALE_CONV)) {
               			files[i].delete();
               		}
               	}
            }

        }

        if (freeSpaceOnSd() <= FREE_SD_SPACE_NEEDED_TO_CACHE) {
            isUseful = false;
        }

        return isUseful;
    }

    /**
     * 从缓存中获取图片
     * @param url
     * @return
     */
    public Bitmap getImage(final String url) {
        // A file that exists but does not decode is deleted, so it reads as a miss; an
        // OutOfMemoryError while decoding also returns null but keeps the file.
        final String path = getDirectory()
                + "/"
                + convertUrlToFileName(url);

        File file = new File(path);

        boolean exist = file.exists();

        try {
            if (exist) {
            	 Bitmap bmp = BitmapFactory.decodeFile(path);
            	 if (bmp == null) {
                     file.delete();
            	 } else {
            		 updateFileTime(path);
            		 return bmp;
            	 }
                
            }

        }catch(OutOfMemoryError oom){
            oom.printStackTrace();
        }

        return null;
    }

    /**
     数据存储 
     * @return
     */
    public static String getDirectory() {
        return getSDPath();
    }

    /**
     * 将图片写入SD卡缓存目录
     */
    public void getSdCardPath(String url, Bitmap bitmap)  {
        // Writes a full-quality PNG only when no file exists yet, creating the folder on demand;
        // failures are printed and swallowed.
        try {
            boolean sdCardExist = Environment.MEDIA_MOUNTED
                    .equals(Environment.getExternalStorageState()); // 判断sd卡是否存在
            if (sdCardExist) {
                String fileDirectory = getSDPath();
                Log.v("", "fileDirectory === " + fileDirectory);
                File dir = new File(fileDirectory);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                Log.v("", "path.exists() === " + dir.exists());

                String fileName = convertUrlToFileName(url);
                File file = new File(fileDirectory + "/" + fileName);
                if (!file.exists()) {
                    try {
                        file.createNewFile();

                        OutputStream outStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        outStream.flush();
                        outStream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }catch(OutOfMemoryError oom){
                        oom.printStackTrace();
                    }
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public static String getSDPath() {
        File sdcardDir = Environment.getExternalStorageDirectory();
        // Rebuilds the external storage path from its parent and name and appends CACHDIR; callers
        // add another "/", and java.io.File collapses the doubled separator.
        String sdcardwholePath = sdcardDir.getParent() + "/"
                + sdcardDir.getName();
        String fileDirectory = sdcardwholePath + "/" + CACHDIR;
        return fileDirectory;
    }

    // 将url转成文件名
    private String convertUrlToFileName(String url) {
        String fileName = null;
        // After this prefix, the whole remainder, slashes included, becomes the name. Other urls
        // keep the whole url with each character other than letters, digits, '.' and '-' as '_',
        // e.g. "http://h/x/photo.jpg" gives "http___h_x_photo.tmp", so each url has its own file.
        // The WHOLESALE_CONV suffix marks the file for the size count and the pruning.
        if(url.startsWith("http://qzapp.qlogo.cn/qzapp/")){
            fileName = url.substring("http://qzapp.qlogo.cn/qzapp/".length()).replace(".jpg", ".tmp");
        }else {
            fileName = url.replaceAll("[^\\w.-]", "_").replace(".jpg", ".tmp");
        }
        return fileName + WHOLESALE_CONV;
    }

    /**
     * 修改文件时间
     * @param path
     */
    public void updateFileTime(String path) {
        // The refreshed time is what the pruning's oldest-first order relies on.
        File file = new File(path);
        long newModifiedTime = System.currentTimeMillis();
        file.setLastModified(newModifiedTime);
    }

    /**
     * sdcard剩余空间足够时，将图片保存到SD卡
     * @param bitmap
     * @param url
     */
    public void saveBmpToSd(Bitmap bitmap, String url) {
        if (bitmap == null) {
            return;
        }
        // Free space is in whole megabytes, so 9.9 MB free truncates to 9 and the save is skipped.
        if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
            return;
        }

        getSdCardPath(url, bitmap);

    }

    /**
     * 计算sdcard上的剩余空间
     * @return
     */
    private int freeSpaceOnSd() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Casting to double before multiplying keeps the blocks-times-size product from
        // overflowing int; the MB result is then truncated.
        double sdFreeMB = ((double)stat.getAvailableBlocks() * (double)stat.getBlockSize()) / MB;
        return (int) sdFreeMB;
    }

    /**
     * 按文件的最后修改时间排序
     *
     */
    private class FileLastModifSort implements Comparator<File> {

        @Override
        public int compare(File arg0, File arg1) {
            // Ascending by modified time, so the sort puts the oldest file first.
            if (arg0.lastModified() > arg1.lastModified()) {
                return 1;
            } else if (arg0.lastModified() == arg1.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * 根据url删除图片
     * @param url
     * @return
     */
    public boolean deleteImage(String url) {
        // Same path derivation as getImage, so it removes exactly the file getImage reads; returns
        // false when no file existed.
        String path = getDirectory()
                + "/"
                + convertUrlToFileName(url);
        File file = new File(path);
        boolean result = false;
        if (file.exists()) {
            result = file.delete();
        }
        return result;
    }

}
