/*
 * Lists the before or after photo folder on external storage and builds grid adapters that load
 * the photos as thumbnails through Universal Image Loader. createGv stores the listener and the
 * gallery value, and getSDcardPath reads that value to choose a folder, so createGv must run
 * first. Each listing fills two arrays in the same order: plain paths, kept per gallery for clicks
 * and deletes, and file-URI strings for display. Clicks and long presses map a grid position back
 * to the matching plain-path array.
 */
package com.valvaro.ba.imagegallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valvaro.ba.R;
import com.valvaro.ba.utils.MyApplication;

import java.io.File;

public class GalleryActInteractorImp implements GalleryActInterator {
    File[] listFile;
    /**
     * Shared by all instances and overwritten on every listing. Each adapter keeps its own
     * reference to the array it was built with.
     */
    public static String[] imagePath;
    String[] bImagefreshpath;
    String[] aImagefreshpath;
    ImageAdapter bImageAdapter;
    ImageAdapter aImageAdapter;
    Context context;
    OnGridViewListener onGridViewListener;
    /**
     * Set by createGv; getSDcardPath lists the after folder only for "a" and the before folder for
     * any other value.
     */
    String gallery_Value;

    public GalleryActInteractorImp(GalleryActView galleryActView) {
        this.context = (Context) galleryActView;
    }

    @Override
    public ImageAdapter createGv(OnGridViewListener onGridViewListener, String galleryValue) {
        this.onGridViewListener = onGridViewListener;
        gallery_Value = galleryValue;
        ImageAdapter value;
        // Only "b" is stored as bImageAdapter; every other value becomes aImageAdapter. The global
        // image loader is initialised here so it is ready before getView displays anything.
        if (gallery_Value.equals("b")) {
            bImageAdapter = new ImageAdapter(context, getSDcardPath());
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
            value = bImageAdapter;
        } else {
            aImageAdapter = new ImageAdapter(context, getSDcardPath());
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
            value = aImageAdapter;
        }
        return value;
    }

    @Override
    public String[] getSDcardPath() {
        if (gallery_Value.equals("a")) {
            File file = new File(Environment.getExternalStorageDirectory(),
                    "testgallery/after");
            // mkdirs creates the folder on first use. If the path exists as a file or cannot be
            // created, isDirectory fails and imagePath keeps whatever the previous listing left,
            // possibly null, which getCount reports as 0.
            file.mkdirs();
            if (file.isDirectory()) {
                listFile = file.listFiles();
                if (listFile == null) {
                    listFile = new File[0];// unreadable folder: list nothing
                }
                imagePath = new String[listFile.length];
                aImagefreshpath = new String[listFile.length];
                // Walks the listing from its end while filling from the start, which reverses it:
                // files [x, y, z] become z, y, x at grid positions 0, 1 and 2.
                for (int i = listFile.length - 1, j = 0; i >= 0; i--, j++) {
                    aImagefreshpath[j] = listFile[i].getAbsolutePath();
                    imagePath[j] = "file:///" + listFile[i].getAbsolutePath();
                }
            }
        } else {
            File file = new File(Environment.getExternalStorageDirectory(),
                    "testgallery/before");
            file.mkdirs();
            if (file.isDirectory()) {
                listFile = file.listFiles();
                if (listFile == null) {
                    listFile = new File[0];// unreadable folder: list nothing
                }
                imagePath = new String[listFile.length];
                bImagefreshpath = new String[listFile.length];
                for (int i = listFile.length - 1, j = 0; i >= 0; i--, j++) {
                    bImagefreshpath[j] = listFile[i].getAbsolutePath();
                    imagePath[j] = "file:///" + listFile[i].getAbsolutePath();
                }
            }
        }
        return imagePath;
    }

    /**
     * Position must index the array from the last listing of that gallery. "b" passes the path to
     * toSetBeforeImg; any other value passes it to toShowFullImg.
     */
    @Override
    public void getClickedImg(int position, String bOra) {
        if (bOra.equals("b")) {
            onGridViewListener.toSetBeforeImg(bImagefreshpath[position]);
        } else {
            onGridViewListener.toShowFullImg(aImagefreshpath[position]);
        }
    }

    /**
     * Deletes only the file. The path arrays and adapters keep the old entry until the folder is
     * listed again, so positions still refer to the old listing.
     */
    @Override
    public void deleImg(int pos, char bOra) {
        if (bOra == 'b') {
            File bImg = new File(bImagefreshpath[pos]);
            bImg.delete();
        } else {
            File aImg = new File(aImagefreshpath[pos]);
            aImg.delete();
        }
    }

    /**
     * Holds the two child views of one grid cell so that recycled cells skip findViewById.
     */
    class ViewHolder {
        ProgressBar progressBar;
        ImageView imageview;
    }

    public class ImageAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private DisplayImageOptions options;
        String[] imgPath;

        public ImageAdapter(Context context, String[] paths) {
            mInflater = LayoutInflater.from(context);
            imgPath = paths;
            // Shows def_logo_img while loading and ic_empty for an empty URI or a failure. It
            // caches in memory and on disk, applies EXIF rotation and decodes as RGB_565, which
            // uses two bytes per pixel instead of four.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.def_logo_img)
                    .showImageForEmptyUri(R.drawable.ic_empty)
                    .showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        public int getCount() {
            return imgPath == null ? 0 : imgPath.length;
        }

        /**
         * Items are identified by position alone; the adapter keeps no row objects.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a new cell is inflated and given a holder in its tag; a recycled cell reuses
            // the holder stored there.
            if (convertView == null) {
                mInflater = (LayoutInflater) MyApplication.getMyContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.itemgrid, null);
                holder = new ViewHolder();
                holder.progressBar = convertView
                        .findViewById(R.id.progress);
                holder.imageview = convertView
                        .findViewById(R.id.image);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // The listener callbacks drive this cell's progress bar: it is shown at 0 when loading
            // starts and hidden on completion or failure.
            ImageLoader.getInstance().displayImage(imgPath[position],
                    holder.imageview, options,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            holder.progressBar.setProgress(0);
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view,
                                                     int current, int total) {
                            // Converts the bytes loaded into a percentage: 30 of 120 gives 25.
                            holder.progressBar.setProgress(Math
                                    .round(100.0f * current / total));
                        }
                    });
            return convertView;
        }
    }
}
