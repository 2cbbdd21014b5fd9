/*
 * Keeps bitmaps in a size-bounded cache that drops least-recently-used entries first. The
 * access-ordered LinkedHashMap iterates from the least recently used entry, and put calls evict,
 * which removes entries from that end until the tracked byte total fits the limit. Sizes are
 * counted as row bytes times height. The limit is one eighth of the maximum heap.
 */
package cn.xiaoneng.image;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache
{

    private Map<String, Bitmap> cache;
    /**
     * Sum of sizeOf over the stored bitmaps, kept current by put and remove.
     */
    private long currentSize;
    private long maxSize;

    public MemoryCache()
    {
        cache = Collections
                .synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5F, true));
        currentSize = 0L;
        maxSize = 500000L;
        // For example, a 64 MiB maximum heap gives an 8 MiB budget, replacing the 500000 default.
        setMaxSize(Runtime.getRuntime().maxMemory() / 8L);
    }

    private void evict()
    {
        // With a budget of 8 MiB and 9 MiB stored, entries are removed oldest first until the
        // total is at most 8 MiB; a single bitmap larger than the budget ends up removing every
        // entry, itself included.
        if (currentSize > maxSize)
        {
            Iterator iterator = cache.entrySet().iterator();
            Map.Entry entry;
            do
            {
                if (!iterator.hasNext())
                {
                    break;
                }
                entry = (Map.Entry) iterator.next();
                currentSize -= sizeOf((Bitmap) entry.getValue());
                iterator.remove();
            } while (currentSize > maxSize);
        }
    }

    public Bitmap get(String s)
    {
        Bitmap bitmap;
        try
        {
            // A missing key or any exception during lookup yields null.
            if (!cache.containsKey(s))
            {
                return null;
            }
            bitmap = cache.get(s);
        }
        catch (Exception exception)
        {
            return null;
        }
        return bitmap;
    }

    long sizeOf(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return 0;
        }
        else
        {
            // A 100×200 RGB_565 bitmap has 200 row bytes, counted as 40,000 bytes.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    public void setMaxSize(long l)
    {
        maxSize = l;
    }

    public void put(String s, Bitmap bitmap)
    {
        try
        {
            // The replaced bitmap's size is subtracted first, so overwriting a key is not counted
            // twice.
            if (cache.containsKey(s))
                currentSize -= sizeOf(cache.get(s));
            cache.put(s, bitmap);
            currentSize += sizeOf(bitmap);
            evict();
        }
        catch (Throwable error)
        {
            error.printStackTrace();
        }
    }

    /**
     * currentSize is lowered here by the size of the removed bitmap, so eviction follows the true
     * content size.
     */
    public void remove(String s)
    {
        // Removing an absent key gives sizeOf(null), which is 0, so the total does not change.
        currentSize -= sizeOf(cache.remove(s));
    }
}
