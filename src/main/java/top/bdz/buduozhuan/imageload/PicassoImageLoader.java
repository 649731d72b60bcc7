/*
 * Adapts Picasso to the image picker's loader interface so that picked local files are shown as
 * thumbnails.
 */
package top.bdz.buduozhuan.imageload;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 图片选择器的图片加载器：用 Picasso 把本地图片文件按给定宽高缩放后显示。
 */
public class PicassoImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // The path is treated as a local file, and resize with centerInside scales the image to
        // fit within width×height without cropping.
        Picasso.with(activity)
                .load(Uri.fromFile(new File(path)))
                .resize(width, height)
                .centerInside()
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // Picasso 自己管理内存缓存，这里无需处理
    }
}
