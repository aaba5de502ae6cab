/*
 * Caches bitmaps by string id in two tiers: a byte-bounded strong map kept in access order, and a
 * soft-reference map that receives entries evicted from it. put shrinks large bitmaps, stores the
 * result, adds its byte size to cacheSize and then trims. get checks the strong map first and
 * falls back to the soft map. Soft entries whose bitmap has been reclaimed are dropped when read.
 * cacheSize is changed only while the memoryCache lock is held, and clear empties both tiers and
 * resets it to zero.
 */
package ad.phone580.cn.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapCache {
    // 强引用缓存，按访问顺序排列
    final HashMap<String, Bitmap> memoryCache = new LinkedHashMap<String, Bitmap>(5, 1.0f, true);
    // 软引用，内存不够时Dalvik虚拟机会自动回收SoftReference所指向的内存空间
    final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(5);
    /**
     * Running sum of sizeOf over the strong map's values, in bytes; put, trimToSize and clear keep
     * it in step.
     */
    long cacheSize = 0;
    // 5M
    final long maxSize = 1024 * 1024 * 5;
    /**
     * put scales a bitmap only when both its width and its height exceed these 480-pixel limits.
     */
    final int maxWidth = 480;
    final int maxHeight = 480;

    /**
     * 获取图像变量
     */
    public Bitmap get(String id) {
        Bitmap bitmap = getMemory(id);
        if (bitmap == null) {
            return getSoft(id);
        }
        return bitmap;
    }

    /**
     * A cleared reference is removed when it is read, so a key whose bitmap was collected does not
     * stay in softCache.
     */
    private Bitmap getSoft(String id) {
        // 从软引用缓存中获取bitmap
        Bitmap bitmap = null;
        synchronized (softCache) {
            SoftReference<Bitmap> softReference = softCache.get(id);
            if (softReference != null) {
                bitmap = softReference.get();
                if (bitmap == null) {
                    softCache.remove(id);
                }
            }
        }
        return bitmap;
    }

    private Bitmap getMemory(String id) {
        synchronized (memoryCache) {
            return memoryCache.get(id);
        }
    }

    /**
     * put采用强引用机制保存之
     */
    public Bitmap put(String id, Bitmap bitmap) {
        if (bitmap == null || id == null)
            return null;
        Bitmap newBmp = bitmap;
        try {
            // 如果长度和高度大于 maxWidth x
            // maxHeight就resize一下(resize后的图片会大大减小，loading速度会大幅加快)
            int w = bitmap.getWidth();
            int h = bitmap.getHeight(); // 长度

            // Example: 1000x800 gives sw=0.48 and sh=0.6, so scale=0.48 and the result is 480x384.
            // A 1000x300 bitmap is stored unscaled because its height is under 480.
            if (w > maxWidth && h > maxHeight) {
                float sw = maxWidth / (float) w; // 缩放比
                float sh = maxHeight / (float) h;
                float scale = Math.min(sw, sh);
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                newBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                if (newBmp == null)
                    newBmp = bitmap;
            }

            // 加入强引用的MAP
            synchronized (memoryCache) {
                // Subtracting the size of the bitmap being replaced first keeps each id counted
                // once in cacheSize.
                if (memoryCache.containsKey(id)) {
                    cacheSize -= sizeOf(memoryCache.get(id));
                }
                memoryCache.put(id, newBmp);
                cacheSize += sizeOf(newBmp);
                trimToSize();
            }
            return newBmp;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // This is reached only after a Throwable, so the bitmap is returned even though it may not
        // have been stored.
        return newBmp;
    }

    /**
     * 强引用缓存容量不能超过最大缓存容量
     */
    private void trimToSize() {
        // Runs inside put's memoryCache lock; Java monitors are reentrant, so the inner
        // synchronized does not block. Entries move from the head into softCache until the total
        // is at most 5,242,880 bytes.
        if (cacheSize > maxSize) {
            synchronized (memoryCache) {
                Iterator<Map.Entry<String, Bitmap>> it = memoryCache.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Bitmap> entry = it.next();
                    cacheSize -= sizeOf(entry.getValue());
                    it.remove();
                    // 加入软引用
                    synchronized (softCache) {
                        SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(entry.getValue());
                        softCache.put(entry.getKey(), softReference);
                    }
                    if (cacheSize <= maxSize) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * 清空缓存
     */
    public void clear() {
        synchronized (memoryCache) {
            memoryCache.clear();
            cacheSize = 0;
        }
        synchronized (softCache) {
            softCache.clear();
        }
    }

    /**
     * 计算位图占用的字节数
     */
    long sizeOf(Bitmap value) {
        if (null == value) {
            return 0;
        }
        // Row stride times height; for a 480x384 ARGB_8888 bitmap that is 1920 × 384 = 737,280
        // bytes.
        return value.getRowBytes() * value.getHeight();
    }
}
