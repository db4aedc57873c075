/*
 * Lets the user crop a photo, passed in as the "photoUri" extra, to a square. The crop is shrunk
 * to a set height and saved as a new JPEG in a TOI_Image folder on external storage. onCreate
 * loads the photo into the CropImageView, and cropImage crops, scales and saves it to a MediaStore
 * entry made by createNewUri. createNewUri also stores the file path in the static saveUri, which
 * the save callback returns under "photo" with RESULT_OK. A failed save returns RESULT_CANCELED.
 */
package com.mimera.scale.cn.ui.setting;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.isseiaoki.simplecropview.util.Logger;
import com.mimera.scale.cn.R;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.util.TOILog;
import com.mimera.scale.cn.util.ViewUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CropImageActivity extends TOIBaseActivity {
    private CropImageView mCropView;
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Static and rewritten by every createNewUri call; it holds the plain file path, not the
     * MediaStore content URI that the save writes to.
     */
    private static Uri saveUri;
    private static Uri photoUri;

    /**
     * Names the file "toi" plus a yyyyMMdd_HHmmss timestamp and the format's extension. It inserts
     * a MediaStore row describing that path and returns the row's content URI.
     */
    public static Uri createNewUri(Context context, Bitmap.CompressFormat format) {
        long currentTimeMillis = System.currentTimeMillis();
        Date today = new Date(currentTimeMillis);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String title = dateFormat.format(today);
        String dirPath = getDirPath();
        String fileName = "toi" + title + "." + getMimeType(format);
        String path = dirPath + "/" + fileName;
        saveUri =  Uri.parse(path);

        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + getMimeType(format));
        values.put(MediaStore.Images.Media.DATA, path);
        // MediaStore date columns are in seconds, hence the division of the millisecond clock.
        long currentTimeSecond = currentTimeMillis / 1000;
        values.put(MediaStore.Images.Media.DATE_ADDED, currentTimeSecond);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, currentTimeSecond);
        // Only a file already at this path has a size to record; a fresh timestamped name usually
        // has none yet.
        if (file.exists()) {
            values.put(MediaStore.Images.Media.SIZE, file.length());
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        TOILog.d("SaveUri = " + uri);
        return uri;
    }

    /**
     * Gives the extension used both in the file name and in the image/ MIME type; any format other
     * than JPEG or PNG falls back to png.
     */
    public static String getMimeType(Bitmap.CompressFormat format) {
        Logger.i("getMimeType CompressFormat = " + format);
        switch (format) {
            case JPEG:
                return "jpeg";
            case PNG:
                return "png";
        }
        return "png";
    }

    /**
     * Returns the path of TOI_Image under external storage, creating the folder if needed. It
     * returns an empty string when either directory is not writable, and then createNewUri builds
     * a path that starts at the root slash.
     */
    public static String getDirPath() {
        String dirPath = "";
        File imageDir = null;
        File extDir = Environment.getExternalStorageDirectory();
        if (extDir.canWrite()) {
            imageDir = new File(extDir.getPath() + "/TOI_Image");
        }
        if (imageDir != null) {
            if (!imageDir.exists()) imageDir.mkdirs();
            if (imageDir.canWrite()) dirPath = imageDir.getPath();
        }
        return dirPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        setTitle("사진 자르기");
        setStatusBarColor(R.color.c_white);

        // The extra is required, because the next line dereferences it.
        photoUri = getIntent().getParcelableExtra("photoUri");
        TOILog.d("uri = " + photoUri.toString());

        mCropView = findViewById(R.id.cropImageView);

        mCropView.setGuideShowMode(CropImageView.ShowMode.NOT_SHOW);

        // Square crop frame; the scaling in cropImage keeps the aspect ratio, so the saved image
        // stays 1:1.
        mCropView.setCropMode(CropImageView.CropMode.SQUARE);
        mCropView.load(photoUri).execute(new LoadCallback() {
            @Override
            public void onSuccess() {
                TOILog.d("");
            }

            @Override
            public void onError(Throwable e) {
                TOILog.d("");
            }
        });
    }

    /**
     * Crops the photo at photoUri with the current frame, then scales and saves the result. Crop
     * and save both complete in callbacks, and only the save callbacks finish the activity.
     */
    public void cropImage(View view) {
        mCropView.crop(photoUri).execute(new CropCallback() {
            @Override
            public void onSuccess(Bitmap cropped) {
                TOILog.d("CropCallback");
                // Target height in pixels, taken from the m23dp dimension and passed through
                // ViewUtil.convertDpToPixel.
                int viewHeight = (int) ViewUtil.convertDpToPixel(getResources().getDimension(R.dimen.m23dp), CropImageActivity.this);
                float width = cropped.getWidth();
                float height = cropped.getHeight();
                // Shrink proportionally so the height fits the target view height
                if(height > viewHeight) {
                    // Equals viewHeight / height. For example, height 1000 and viewHeight 200 give
                    // 1000/100 = 10, then 200/10 = 20, then 20/100 = 0.2, so a 1000x1000 crop
                    // becomes 200x200. Crops no taller than viewHeight keep their size.
                    float scale = (float) viewHeight/(height/(float) 100)/(float) 100;

                    width = width*scale;
                    height = height*scale;
                }

                TOILog.d("width = " + width);
                TOILog.d("height = " + height);
                TOILog.d("viewHeight = " + viewHeight);

                // The casts truncate fractional pixels, and the true flag turns on filtering while
                // scaling.
                Bitmap bitmap = Bitmap.createScaledBitmap(cropped, (int) width, (int) height, true);

                mCropView.save(bitmap)
                        .compressFormat(mCompressFormat)
                        .execute(createSaveUri(), new SaveCallback() {
                            @Override
                            public void onSuccess(Uri outputUri) {
                                TOILog.d("SaveCallback");
                                Intent intent = new Intent();
                                // Returns the file-path URI held in saveUri rather than outputUri.
                                intent.putExtra("photo", saveUri);
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onError(Throwable e) {
                                TOILog.d("SaveCallback");
                                // The caller gets a cancelled result and keeps its photo.
                                Toast.makeText(CropImageActivity.this, getString(R.string.photo_save_failed), Toast.LENGTH_SHORT).show();
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
            }

            @Override
            public void onError(Throwable e) {
                // A crop failure is only logged; the activity stays open with no result set.
                TOILog.d("");
            }
        });
    }
    public Uri createSaveUri() {
        return createNewUri(this, mCompressFormat);
    }
}
