/*
 * Keeps decoded bitmaps in two tiers keyed by url: a per-instance access-ordered LinkedHashMap of
 * up to 40 strong references, and a static map of SoftReferences shared by all instances.
 * Overflowing the first tier moves its least recently used entry into the second, and a hit in the
 * second moves the bitmap back. Access to the first tier is synchronized on the map itself, while
 * the second relies on ConcurrentHashMap.
 */
package com.bradevio.util.image;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片缓存技术的核心类<br>
 * 用于缓存所有下载好的图片<br> 
 * 在程序内存达到设定值时会将最少最近使用的图片移除掉
 *
 */
public class ImageMemoryCache {
    /**
     * For example the 41st put pushes the least recently accessed entry into the soft map, leaving
     * 40.
     */
    private static final int HARD_CACHE_CAPACITY = 40;

    // 软引用缓存
    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);

    // 硬引用缓存
    // 当出现LinkedHashMap时，就表示这个hash map是有序的。
    // 1:初始大小
    // 2:加载因子，这两个参数是影响LinkedHashMap性能的重要参数。其中加载因子反映了
    // 是否需要获取这个map目前状态的影响因素。
    // 3:排序模式 它为true时，表示按照最近访问时间排序的LinkedHashMap；它为false时，表示
    // 按照插入顺序排列的LinkedHashMap。
    private HashMap<String, Bitmap> hashMap = new LinkedHashMap<String, Bitmap>(20, 0.75f, true) {

        // 当LinkedHashMap的size大于HARD_CACHE_CAPACITY时，
        // LinkedHashMap的removeEldestEntry这个方法就会返回true,这个时候则会删除最老的。
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            if (size() > HARD_CACHE_CAPACITY) {
                // 当大于硬引用缓存容量时，将最少使用的大于的硬引用缓存转入到软引用缓存中
                mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            } else
                return false;
        }
    };

    /**
     * 从缓存中获取图片
     * @param url
     * @return
     */
    public Bitmap getBitmapFromCache(String url) {
        Bitmap bitmap;
        // 先从硬引用缓存中获取
        if (hashMap != null && hashMap.size() > 0) {
            // 如果找到的话，把元素移到LinkedHashMap的最前面，从而保证在LRU算法中是最后被删除
            synchronized (hashMap) {
                try {
                    // A hit returns at once; a miss or an empty first tier falls through to the
                    // soft map.
                    bitmap = hashMap.get(url);
                    if (bitmap != null) {
                        hashMap.remove(url);
                        hashMap.put(url, bitmap);
                        return bitmap;
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }

        // 如果硬引用缓存中找不到，到软引用缓存中找
        if (mSoftBitmapCache != null && !TextUtils.isEmpty(url)) {
            SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(url);
            if (bitmapReference != null) {
                try {
                    // A cleared reference gives null; the entry is dropped and the method returns
                    // null, so the caller loads from file or network.
                    bitmap = bitmapReference.get();
                    if (bitmap != null) {
                        // 将图片移回硬缓存
                        synchronized (hashMap) {
                            hashMap.put(url, bitmap);
                        }
                        mSoftBitmapCache.remove(url);
                        return bitmap;
                    } else {
                        // 软引用已经回收，则删除该条目
                        mSoftBitmapCache.remove(url);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Only the first tier is written and a null bitmap is ignored; the put may evict an older
     * entry into the soft map.
     */
    public void addBitmapToCache(String url, Bitmap bitmap) {
        if (bitmap != null) {
                synchronized (hashMap) {
                    hashMap.put(url, bitmap);
                }
        }
    }

    /**
     * Clears the url from both tiers so the next lookup misses.
     */
    public void deleteBitmapFromCache(String url) {
        synchronized (hashMap) {
            if (hashMap.containsKey(url)) {
                hashMap.remove(url);
            }
        }

        if (mSoftBitmapCache.containsKey(url)) {
            mSoftBitmapCache.remove(url);
        }
    }
}
