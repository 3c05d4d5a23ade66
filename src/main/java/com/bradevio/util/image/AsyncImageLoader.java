/*
 * Puts images onto views for list-style screens: each call checks the memory and file caches
 * through a shared DownloadImage and shows a hit at once. On a miss it shows a placeholder and
 * queues a background download. Finished downloads come back through imageLoaded, which either
 * hands them to the callback registered by SetLoadMode or sets them on the ImageView whose tag
 * still matches the url. Up to three shared instances are kept by index, each with its own
 * DownloadImage and so its own thread pool. The blur variants pass bitmaps through
 * BitmapVagueManager and set the Drawable it posts back.
 */
package com.bradevio.util.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

/**
 * 适用于getview类型，加载多个图片场景
 */
public class  AsyncImageLoader implements DownloadImage.ImageCallback {

    public interface ILoadImageCallback {
        public void imageLoaded(Bitmap imageBitmap, String imageUrl);
    }

    /**
     * Three slots, each filled on first request; getInstance(int) maps any index outside 0..2 to
     * slot 0.
     */
    private static AsyncImageLoader[] instances = new AsyncImageLoader[3];
    /**
     * When set, it takes over delivery in imageLoaded, so views are not updated directly;
     * setmageViewByTag also reports cache hits to it.
     */
    private ILoadImageCallback loadImageCallback = null;
    private View perantView;

    DownloadImage downloadImage = new DownloadImage();

    private AsyncImageLoader(){
    }

    /**
     * Double-checked creation of slot 0, so it returns the same object as getInstance(0).
     */
    public static AsyncImageLoader getInstance(){
        int index = 0;
        if(instances[index] == null){
            synchronized(AsyncImageLoader.class){
                if(instances[index] == null){
                    instances[index] = new AsyncImageLoader();
                }
            }
        }
        return instances[0];
    }

    /**
     * For example, getInstance(5) and getInstance(-1) both return the slot 0 instance.
     */
    public static AsyncImageLoader getInstance(int index){
        if(index >= instances.length || index < 0){
            index =  0;
        }
        if(instances[index] == null){
            synchronized(AsyncImageLoader.class){
                if(instances[index] == null){
                    instances[index] = new AsyncImageLoader();
                }
            }
        }
        return instances[index];
    }


    /**
     * The settings belong to the shared instance, so a later call replaces the callback for every
     * caller using the same index.
     */
    public void SetLoadMode(View _perantView, ILoadImageCallback _loadImageCallback) {
        perantView = _perantView;
        loadImageCallback = _loadImageCallback;
    }

    /**
     * Without a registered callback, the bitmap is set only when the view is an ImageView whose
     * tag still equals the url, because addTask tags each view with its url and a recycled row has
     * been retagged since; a null bitmap leaves the placeholder. With a callback, every result,
     * including null, goes to it instead.
     */
    @Override
    public void imageLoaded(View view, Bitmap imageBitmap, String imageUrl) {

        if (null == loadImageCallback) {
            if (view != null && imageUrl.equals(view.getTag())) {
                if(view instanceof ImageView){
                    if (imageBitmap != null) {
                        ((ImageView) view).setImageBitmap(imageBitmap);
                    }
                }

            }
        } else if (loadImageCallback != null) {
            loadImageCallback.imageLoaded(imageBitmap, imageUrl);
        }
    }

    /**
     * A cache hit sets the bitmap at once; on a miss the placeholder (a positive resource id,
     * otherwise no image) shows until the download returns through this object's imageLoaded.
     */
    public void setmageView(String url, ImageView view,
                            int defultId) {
        Bitmap bitmap = downloadImage.getLocalBitmap(url);
        if (bitmap == null) {
            if (defultId > 0) {
                view.setImageResource(defultId);
            } else {
                view.setImageDrawable(null);
            }
            downloadImage.addTask(url, view, this);
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * On a miss the optional default bitmap is blurred while the real one downloads, and the
     * downloaded bitmap is blurred in turn; each result is set when its Handler message arrives on
     * the calling thread's Looper.
     */
    public void setImageViewByVague(String url,final ImageView imageView, Bitmap bitmapDef) {
        Bitmap bitmap = downloadImage.getLocalBitmap(url);
        if(bitmap == null){
            if(bitmapDef != null) {
                BitmapVagueManager.addTask(bitmapDef,new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Drawable drawable = (Drawable)msg.obj;
                        imageView.setImageDrawable(drawable);
                    }
                });
            }

            // This download callback does not check the view's tag; it blurs whatever result
            // arrives and sets it on the captured imageView.
            downloadImage.addTask(url, imageView,new DownloadImage.ImageCallback() {
                @Override
                public void imageLoaded(View view, Bitmap imageBitmap, String imageUrl) {
                    BitmapVagueManager.addTask(imageBitmap,new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Drawable drawable = (Drawable)msg.obj;
                            imageView.setImageDrawable(drawable);
                        }
                    });
                }
            });
        }else{

            BitmapVagueManager.addTask(bitmap,new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Drawable drawable = (Drawable)msg.obj;
                    imageView.setImageDrawable(drawable);
                }
            });

        }
    }

    /**
     * 加载模糊图
     * @param url
     * @param imageView
     * @param bitmapDef
     */
    public void setImageViewByVagueByTag(String url,final ImageView imageView, Bitmap bitmapDef) {
        Bitmap bitmap = downloadImage.getLocalBitmap(url);
        if(bitmap == null){
            if(bitmapDef != null) {
                BitmapVagueManager.addTask(bitmapDef,new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Drawable drawable = (Drawable)msg.obj;
                        imageView.setImageDrawable(drawable);
                    }
                });
            }

            downloadImage.addTask(url, imageView,new DownloadImage.ImageCallback() {
                @Override
                public void imageLoaded(View view, Bitmap imageBitmap, String imageUrl) {
                    BitmapVagueManager.addTask(imageBitmap,new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Drawable drawable = (Drawable)msg.obj;
                            imageView.setImageDrawable(drawable);
                        }
                    });
                }


            });
        }else{

            BitmapVagueManager.addTask(bitmap,new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Drawable drawable = (Drawable)msg.obj;
                    imageView.setImageDrawable(drawable);
                }
            });
        }

    }
    /**
     * Uses the callback-less addTask, so DownloadImage's own TaskHandler sets the bitmap when the
     * tag still matches; the registered callback here hears only of cache hits.
     * setImageResource(0) clears the image.
     */
    public void setmageViewByTag(String url, ImageView view,
                                       int defultId) {

        Bitmap bitmap = downloadImage.getLocalBitmap(url);
        if (bitmap == null) {
            if (defultId > 0) {
                view.setImageResource(defultId);

            } else {
                view.setImageResource(0);
            }
            downloadImage.addTask(url, view);
        } else {
            view.setImageBitmap(bitmap);
            if (loadImageCallback != null)
                loadImageCallback.imageLoaded(bitmap, url);
        }
    }

    /**
     * -1 is not positive, so the view is cleared while the download runs.
     */
    public void setmageViewByTag(String url, ImageView view) {
        setmageViewByTag(url, view, -1);
    }

    /**
     * Returns true only on a cache hit; false means a download was queued and the default bitmap,
     * which may be null, shows meanwhile.
     */
    public boolean setmageViewByTag(String url, ImageView view,
                                    Bitmap defultBitmap) {
        boolean result = false;
        Bitmap bitmap = downloadImage.getLocalBitmap(url);
        if (bitmap == null) {
            view.setImageBitmap(defultBitmap);
            downloadImage.addTask(url, view);
            result = false;
        } else {
            view.setImageBitmap(bitmap);
            result = true;
        }

        return result;
    }

    /**
     * Tags v and queues a CIRCLE-mode download whose result returns through imageLoaded; without a
     * callback only an ImageView is updated.
     */
    public void loadMapDrawable(String url,View v){
        downloadImage.addTask(url,v,this, DownloadImage.DrawableRefactor.CIRCLE);
    }

    /**
     * 获取本地缓存的图片，有缓存则返回图片，无则返回null
     *
     * @param picPath
     * @return
     */
    public Bitmap getLocalBitmap(String picPath){
        // Reads the memory and then the file cache, never the network.
        return downloadImage.getLocalBitmap(picPath);
    }




}
