/*
 * Fills ImageViews with bitmaps taken from a memory cache, a local file or an HTTP(S) download,
 * and in mode 5 downloads a file and points a WebView at it instead. One process-wide instance
 * exists. load stores the caller's handler and calls loadInto, which first tries setCachedImage on
 * the calling thread and otherwise submits a LoadTask to a thread pool. A LoadTask decodes from
 * disk or the network on a worker thread, fills MemoryCache, and posts a DisplayTask to the UI
 * thread through the view's Activity. viewUrls holds the latest key for each view so that
 * out-of-date results are dropped, and loadingUrls, guarded by the LoadTask.class lock, lets only
 * one load per key run at a time.
 */
package cn.xiaoneng.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.xiaoneng.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

public class ImageLoader
{

    /**
     * When true, setCachedImage shows the placeholder resource and reports the request as handled,
     * so no task is submitted; the constructor starts it as false.
     */
    private boolean offlineMode;
    MemoryCache memoryCache;
    Executor executor;
    private static ImageLoader instance;
    private Context context;

    private DiskCache diskCache;
    private int screenWidth;

    /**
     * Latest key requested for each ImageView; weak keys let views be collected, and the
     * synchronized wrapper lets worker threads read it while the UI thread writes it.
     */
    private Map<ImageView, String> viewUrls;
    private HashSet<String> loadingUrls;
    /**
     * Only gates submission of new tasks in loadInto; cached and placeholder images are still
     * shown when it is false.
     */
    private boolean loadEnabled;

    private ImageLoader(Context context)
    {
        viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
        memoryCache = new MemoryCache();
        loadEnabled = true;
        offlineMode = false;
        this.context = context;
        // Display width in pixels, passed as reqWidth for every load.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels / 1;
        // The cached pool creates threads on demand and reuses idle ones, so the number of
        // concurrent loads is not capped; each thread gets priority 6.
        executor = Executors.newCachedThreadPool(new NamedThreadFactory(6, "Acme-imload"));
        // Plain HashSet: every access is guarded by the LoadTask.class lock.
        loadingUrls = new HashSet<String>();
    }

    /**
     * One handler for the whole loader: each load call overwrites it, and every non-file
     * DisplayTask signals it, so only the most recent caller's handler is notified.
     */
    private Handler handler;

    /**
     * Draws the source through a ColorMatrix with saturation 0 onto a new ARGB_4444 bitmap of the
     * same size; the source bitmap is left unchanged.
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0F);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0F, 0F, paint);
        return bmpGrayscale;
    }

    /**
     * The stream is closed in finally even if decoding throws; with inJustDecodeBounds set, the
     * result is null but the options receive outWidth and outHeight.
     */
    private static Bitmap decodeFile(File file, BitmapFactory.Options options) throws IOException
    {
        FileInputStream in = new FileInputStream(file);
        try
        {
            return BitmapFactory.decodeStream(in, null, options);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Decodes in two passes, first reading only the bounds and then decoding fully with a sample
     * size chosen from them; any Exception yields null.
     */
    private static Bitmap decodeSampledBitmap(File file, int maxWidth, int reqHeight)
    {
        Bitmap bitmap;
        bitmap = null;
        try
        {
            BitmapFactory.Options options;
            BitmapFactory.Options decodeOptions;
            Bitmap newbitmap;
            options = new BitmapFactory.Options();
            // Bounds-only pass: no pixel memory is allocated, and options gains the image's width
            // and height for the sample-size calculation.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            decodeFile(file, options);
            decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = InSampleSizeCalculator.calculateInSampleSize(options, maxWidth, reqHeight);
            try
            {
                // RGB_565 stores 2 bytes per pixel, half of ARGB_8888.
                decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                decodeOptions.inPurgeable = true;
                decodeOptions.inInputShareable = true;
                decodeOptions.inJustDecodeBounds = false;
                newbitmap = decodeFile(file, decodeOptions);
            }
            catch (OutOfMemoryError outOfMemoryError)
            {
                // Retries once with a sample size four times larger, for example 2 becomes 8,
                // which decodes about one sixteenth as many pixels as the failed attempt.
                decodeOptions.inSampleSize *= 4;
                newbitmap = decodeFile(file, decodeOptions);
            }
            if (newbitmap != null)
            {
                bitmap = newbitmap;
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Finds the cache file for the request, returns a bitmap decoded from it when possible, and
     * otherwise downloads key into that file and decodes the result; it returns null for a
     * non-network key, a non-200 response or any caught exception.
     */
    private Bitmap loadBitmap(String url, String key, int maxWidth, int reqHeight, int loadMode)
    {
        Bitmap bitmap;
        File file = null;
        bitmap = null;
        OutputStream outputstream = null;
        InputStream inputstream = null;
        int read = 0;
        try
        {
            if (loadMode == 4)
            {
                // Mode 4 takes its file from DiskCache by key; all other modes derive the file
                // path from url itself.
                diskCache = new DiskCache(context);
                file = diskCache.getFile(key);
            }
            else
            {
                // For url "/data/img/a.png" the parent is "/data/img/" and the name is "a.png";
                // buildCacheFile creates the parent directories.
                String parentStr = url.substring(0, url.lastIndexOf("/") + 1);
                String sonStr = url.substring(url.lastIndexOf("/") + 1);
                file = buildCacheFile(parentStr, sonStr);
            }
            int i;
            // Only files from 1 byte up to just under 1 MiB are decoded from disk; a missing file
            // (length 0), an empty file or a larger one goes to the network path, which overwrites
            // it.
            if (file.length() > 0L && file.length() < 1024L * 1024L)
            {
                bitmap = decodeSampledBitmap(file, maxWidth, reqHeight);
                if (bitmap != null)
                {
                    return bitmap;
                }
            }
            // The download address is key, while url only decides where the file lives.
            if (!URLUtil.isNetworkUrl(key))
            {
                return null;
            }
            key = encodeUrl(key);
            HttpURLConnection httpsurl;
            // The key's scheme decides whether the connection is cast to HttpsURLConnection.
            if (key.contains("https:"))
            {   
                // HTTPS 协议
                httpsurl = (HttpsURLConnection) new URL(key).openConnection();
            }
            else if (key.contains("http:"))
            {
                // HTTP 协议
                httpsurl = (HttpURLConnection) new URL(key).openConnection();
            } else {
                httpsurl = null;
            }
            // 5 s to connect, 30 s between reads, and redirects are followed.
            httpsurl.setConnectTimeout(5000);
            httpsurl.setReadTimeout(30000);
            httpsurl.setInstanceFollowRedirects(true);
            httpsurl.setDoInput(true);
            i = httpsurl.getResponseCode();
            // Any status other than 200 returns null before the cache file is opened for writing.
            if (i != 200)
            {
                Logger.debug("网络响应失败");
                return null;
            }
            inputstream = httpsurl.getInputStream();
            outputstream = new FileOutputStream(file);
            byte buffer[];
            buffer = new byte[1024];
            // Copies in 1024-byte chunks straight into the cache file, then decodes from that file
            // so a fresh download is sampled the same way as a cache hit.
            while ((read = inputstream.read(buffer, 0, 1024)) != -1)
            {
                outputstream.write(buffer, 0, read);
            }
            // Closed before decoding so every byte is on disk; the second close in finally has no
            // further effect.
            outputstream.close();
            bitmap = decodeSampledBitmap(file, maxWidth, reqHeight);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            // A download that failed while writing leaves no partial file for the cache.
            if (outputstream != null)
            {
                file.delete();
            }
        }
        finally
        {
            try
            {
                if (outputstream != null)
                {
                    outputstream.close();
                }
                if (inputstream != null)
                {
                    inputstream.close();
                }
            }
            catch (Exception closeException)
            {
                closeException.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Lazily creates the instance under the class lock; the first caller's Context stays with the
     * instance, and later contexts are ignored.
     */
    public static synchronized ImageLoader getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * 编码url
     */
    private String encodeUrl(String url)
    {
        // Percent-encodes, as UTF-8, each character whose default-charset bytes number more than
        // one, leaving single-byte characters alone; for example "é" becomes "%C3%A9". replace
        // changes every occurrence at once, and the inserted "%" and hex digits are single-byte,
        // so the loop passes over them as the string grows.
        if (url != null)
        {
            String str = url;
            try
            {
                for (int l = 0; l < str.length(); l++)
                {
                    String charStr = (new StringBuilder(String.valueOf(str.charAt(l))))
                            .toString();
                    if (charStr.getBytes().length > 1)
                    {
                        String character = str.substring(l, l + 1);
                        String encoded = URLEncoder.encode(character, "UTF-8");
                        str = str.replace(character, encoded);
                    }
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            url = str;
        }
        return url;
    }

    /**
     * 下载文件
     * 
     * @param filePath
     *            文件路径
     * @param url
     *            文件所在服务器路径
     */
    private String downloadFile(String filePath, String url)
    {
        String result = null;
        try
        {
            File file = new File(filePath);
            if (file.exists())
            {
                result = file.getAbsolutePath();
            }
            else
            {
                url = encodeUrl(url);
                // Building a URL throws MalformedURLException for bad input, which the catch below
                // turns into a null result.
                new URL(url);
                HttpURLConnection httpsurl;

                if (url.contains("https:"))
                {   
                    // HTTPS 协议
                    httpsurl = (HttpsURLConnection) new URL(url).openConnection();
                }
                else if (url.contains("http:"))
                {
                    // HTTP 协议
                    httpsurl = (HttpURLConnection) new URL(url).openConnection();
                } else {
                    httpsurl = null;
                }
                httpsurl.setConnectTimeout(5000);
                httpsurl.setReadTimeout(30000);
                httpsurl.setInstanceFollowRedirects(true);
                httpsurl.setDoInput(true);
                int responseCode = httpsurl.getResponseCode();
                if (responseCode == 200)
                {
                    InputStream inputstream = httpsurl.getInputStream();
                    FileOutputStream fileoutputstream = null;
                    // Set only after the whole body is copied; if the copy stops early, the
                    // finally block deletes the partial file so a later exists() check does not
                    // reuse it.
                    boolean complete = false;
                    try
                    {
                        fileoutputstream = new FileOutputStream(
                                file);
                        int i;
                        byte buffer[] = new byte[1024];
                        while ((i = inputstream.read(buffer)) != -1)
                        {
                            fileoutputstream.write(buffer, 0, i);
                        }
                        complete = true;
                    }
                    finally
                    {
                        // Nested finally blocks close the output and delete a partial file even
                        // when closing the input throws.
                        try
                        {
                            inputstream.close();
                        }
                        finally
                        {
                            if (fileoutputstream != null)
                            {
                                fileoutputstream.close();
                            }
                            if (!complete)
                            {
                                file.delete();
                            }
                        }
                    }
                }
                result = file.getAbsolutePath();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 释放单例
     */
    public static void release()
    {
        // Clears the static reference so the next getInstance builds a new loader with an empty
        // memory cache; tasks already submitted keep running against the old instance.
        if (instance != null)
        {
            instance = null;
        }
    }

    private void submitTask(String url, String key, ImageView v, WebView webView,
            int reqWidth, int reqHeight, int mode)
    {
        ImageRequest imaRequest = new ImageRequest(url, key, v, webView,
                reqWidth, reqHeight);
        executor.execute(new LoadTask(imaRequest, mode));
    }

    private void loadInto(String url, String key, ImageView imageView, WebView webView,
            int resource, int reqWidth, int reqHeight, int mode)
    {
        // The cache or placeholder path runs on the calling thread; a background task is submitted
        // only when that did not handle the request and loading is enabled.
        if (!setCachedImage(url, key, imageView, resource, mode))
        {
            if (loadEnabled)
            {
                submitTask(url, key, imageView, webView, reqWidth, reqHeight, mode);
            }
        }
    }

    /**
     * Returns true when the view has its final image and false when a background load is still
     * needed. Mode 5 returns at once without touching any view, "localresid" shows the resource
     * directly, modes 3 and 7 always skip the memory cache, and offline mode shows the
     * placeholder.
     */
    private boolean setCachedImage(String url, String key, ImageView imageView, int resource,
            int loadMode)
    {
        if (loadMode == 5)
        {
            // 保存文件类型，不需要保存到缓存
            return false;
        }
        else if (url != null && url.equals("localresid"))
        {
            imageView.setImageResource(resource);
            return true;
        }
        // Recording the key here, before the mode checks, makes it the view's current key even for
        // modes 3 and 7, so an earlier task still running for this view becomes stale.
        viewUrls.put(imageView, key);
        if (loadMode == 3)
        {
            return false;
        }
        else if (loadMode == 7)
        {
            return false;
        }
        // 判断是否网络访问
        if (offlineMode)
        {
            imageView.setImageResource(resource);
            return true;
        }
        if (imageView == null)
        {
            return false;
        }
        // The placeholder is shown first so the view has it while a background load runs on a
        // cache miss.
        imageView.setImageResource(resource);
        Bitmap bmp = memoryCache.get(key);
        if (bmp == null)
        {
            return false;
        }
        // 判断是否要显示灰度图
        if (loadMode == 6)
        {
            // 生成灰度图
            bmp = toGrayscale(bmp);
        }
        imageView.setImageBitmap(bmp);
        return true;
    }

    /**
     * The name is appended to path directly, so path must end with a separator; an exception
     * leaves the result null.
     */
    private File buildCacheFile(String path, String fileName)
    {
        File file = null;
        try
        {
            file = new File(path);
            if (!(file.exists()))
            {
                file.mkdirs();
            }
            file = new File(path + fileName);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return file;
    }

    /**
     * 加载图片
     * 
     * @param loadMode
     *            下载模式，是否在内存中保存，是否显示灰度图
     * @param url
     *            图片地址
     * @param key
     *            缓存键，为空时使用url
     * @param imaView
     *            显示图片
     * @param resource
     *            默认显示误图
     * @param handler
     *            加载图片的handler
     */
    public void load(int loadMode, String url, String key, ImageView imaView, WebView webView,
            int resource, int reqHeight, Handler handler)
    {
        // A null, empty or whitespace-only key falls back to url as the cache key.
        if (key == null || key.trim().length() == 0)
        {
            key = url;
        }
        this.handler = handler;
        // The requested width is always the screen width; callers only choose the height.
        loadInto(url, key, imaView, webView, resource, screenWidth, reqHeight, loadMode);
    }

    /**
     * Stale when the view has no recorded key or its latest key differs from this request's,
     * meaning the view has since been given another image.
     */
    boolean isRequestStale(ImageRequest imaRequest)
    {
        String s = viewUrls.get(imaRequest.view);
        return s == null || !s.equals(imaRequest.key);
    }

    /**
     * Runs on the UI thread and applies one finished request to its WebView or ImageView.
     */
    class DisplayTask implements Runnable
    {
        Bitmap bitmap;
        ImageRequest request;
        // 保存文件路径
        String path;
        int mode;

        public DisplayTask(Bitmap bitmap, ImageRequest request, String path, int mode)
        {
            this.bitmap = bitmap;
            this.request = request;
            this.path = path;
            this.mode = mode;
        }

        public void run()
        {
            if (mode == 5)
            {
                // 保存文件类型，更新webView
                if (request.webView != null)
                {
                    String fileUrl = "file://" + path;
                    request.webView.loadUrl(fileUrl);
                }
            }
            else
            {
                if (handler != null)
                {
                    // Message 100 is sent for every non-file result, even when the request has
                    // turned stale.
                    handler.sendEmptyMessage(100);
                }
                // Checked again on the UI thread because the view may have been rebound after the
                // task was posted.
                if (!isRequestStale(request))
                {
                    if (bitmap != null)
                    {
                        request.view.setImageBitmap(bitmap);
                    }
                    else
                    {
                        request.view.setImageResource(request.reqHeight);
                    }
                }
            }
        }
    }

    /**
     * Names threads prefix, pool number, "-thread-", thread number; the pool number is shared by
     * all factories and the thread number counts per factory, so with prefix P the first factory's
     * second thread is "P1-thread-2".
     */
    private static class NamedThreadFactory implements ThreadFactory
    {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber;
        private final String namePrefix;
        private final int priority;

        NamedThreadFactory(int i, String s)
        {
            threadNumber = new AtomicInteger(1);
            priority = i;
            SecurityManager securitymanager = System.getSecurityManager();
            // Threads go into the security manager's group when one is installed, else into the
            // creating thread's group.
            group = securitymanager == null ? Thread.currentThread()
                    .getThreadGroup() : securitymanager.getThreadGroup();
            namePrefix = (new StringBuilder(String.valueOf(s)))
                    .append(poolNumber.getAndIncrement()).append("-thread-")
                    .toString();
        }

        public Thread newThread(Runnable runnable)
        {
            // A stack size of 0 leaves the stack size to the platform default.
            Thread thread = new Thread(group,
                    runnable,
                    (new StringBuilder(String.valueOf(namePrefix))).append(threadNumber.getAndIncrement()).toString(),
                    0L);
            // New threads inherit daemon status from their creator, so it is cleared here to keep
            // pool threads non-daemon.
            if (thread.isDaemon())
            {
                thread.setDaemon(false);
            }
            thread.setPriority(priority);
            return thread;
        }
    }

    /**
     * Carries one request's addresses and targets from submitTask through LoadTask to DisplayTask.
     */
    private class ImageRequest
    {
        public String url;
        public String key;
        public ImageView view;
        public WebView webView;
        private int reqWidth;
        public int reqHeight;

        public ImageRequest(String url, String key, ImageView imgView,
                WebView webView, int reqWidth, int reqHeight)
        {
            this.url = url;
            this.key = key;
            this.view = imgView;
            this.webView = webView;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
        }
    }

    /**
     * Worker-side step of a load: mode 5 downloads a file for a WebView, and every other mode
     * decodes a bitmap, caches it and hands it to the UI thread.
     */
    public class LoadTask implements Runnable
    {
        ImageRequest request;
        int mode;

        LoadTask(ImageRequest request, int mode)
        {
            this.request = request;
            this.mode = mode;
        }

        public void run()
        {
            // 判断下载模式
            if (mode == 5)
            {
                // 保存文件类型，下载文件后更新webView
                String path = downloadFile(request.url, request.key);
                DisplayTask displayTask = new DisplayTask(null, request,
                        path, mode);
                ((Activity) request.webView.getContext()).runOnUiThread(displayTask);
            }
            else
            {
                // Checking before any disk or network work skips loads for views that already want
                // another image.
                if (isRequestStale(request))
                {
                    return;
                }
                // The locked check keeps a key from loading twice at once.
                synchronized (LoadTask.class)
                {
                    // A second request for a key that is already loading is dropped rather than
                    // queued, so that request gets no image from this task.
                    if (loadingUrls.contains(request.key))
                    {
                        return;
                    }
                    loadingUrls.add(request.key);
                }
                Bitmap bitmap = loadBitmap(request.url, request.key,
                        request.reqWidth, request.reqWidth, mode);
                synchronized (LoadTask.class)
                {
                    // Removed under the same lock once loadBitmap returns, whether or not it
                    // produced a bitmap, so a later request can retry the key.
                    loadingUrls.remove(request.key);
                }
                if (bitmap != null)
                {
                    // Mode 3 results never enter the memory cache, and setCachedImage never looks
                    // them up, so mode 3 always reloads from disk or the network.
                    if (mode != 3)
                    {
                        memoryCache.put(request.key, bitmap);
                        // When key and url differ, any entry stored under url is removed so the
                        // bitmap is kept only under its key.
                        if (!request.key.equals(request.url))
                        {
                            Bitmap bmp = memoryCache.get(request.url);
                            if (bmp != null)
                            {
                                memoryCache.remove(request.url);
                            }
                        }
                    }
                    // 判断是否要显示灰度图
                    if (mode == 6)
                    {
                        // 生成灰度图
                        bitmap = toGrayscale(bitmap);
                    }
                }
                // Checked again before posting to avoid UI work for a rebound view; DisplayTask
                // checks once more when it runs.
                if (!isRequestStale(request))
                {
                    DisplayTask displayTask = new DisplayTask(bitmap, request,
                            null, mode);
                    ((Activity) request.view.getContext()).runOnUiThread(displayTask);
                }
            }
        }
    }

}
