/*
 * Shows a picture with a white frame over its largest centred square, and loads, crops and saves
 * by decoding and encoding bitmaps; each request runs its work on the calling thread and calls its
 * callback before execute returns, unlike SimpleCropView, which does this work on a background
 * thread.
 */
package com.isseiaoki.simplecropview;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for SimpleCropView's CropImageView (com.isseiaoki:simplecropview, which no registry
 * serves here): an ImageView that shows a picture with its crop frame, the largest centred square,
 * crops the source picture to that square and saves a bitmap. Work runs on the calling thread.
 */
public class CropImageView extends ImageView {
    /**
     * Only one constant here, while SimpleCropView's ShowMode also has modes that show guide
     * lines.
     */
    public enum ShowMode {NOT_SHOW}

    /**
     * SimpleCropView offers many crop modes, such as free, fixed ratios and circle; here only
     * SQUARE exists, and neither mode field changes what is drawn or cropped.
     */
    public enum CropMode {SQUARE}

    private ShowMode guideShowMode = ShowMode.NOT_SHOW;
    private CropMode cropMode = CropMode.SQUARE;
    private final Paint framePaint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    /** The guide lines inside the frame; only NOT_SHOW is used, so none are drawn. */
    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    public LoadRequest load(Uri source) {
        return new LoadRequest(source);
    }

    public CropRequest crop(Uri source) {
        return new CropRequest(source);
    }

    public SaveRequest save(Bitmap image) {
        return new SaveRequest(image);
    }

    /** Draws the crop frame: the largest centred square of the shown picture. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        float[] m = new float[9];
        getImageMatrix().getValues(m);
        float w = drawable.getIntrinsicWidth() * m[0];
        float h = drawable.getIntrinsicHeight() * m[4];
        float side = Math.min(w, h);
        float left = getPaddingLeft() + m[2] + (w - side) / 2;
        float top = getPaddingTop() + m[5] + (h - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, framePaint);
    }

    private Bitmap decode(Uri source) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("can't open " + source);
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not an image: " + source);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    /** The largest centred square of the bitmap. */
    private Bitmap cropSquare(Bitmap source) {
        int side = Math.min(source.getWidth(), source.getHeight());
        return Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
    }

    /**
     * Where a save to the uri lands: a file uri is its path; a MediaStore row is the file its DATA
     * column names, as the media provider writes it.
     */
    private OutputStream openOutput(Uri uri) throws IOException {
        ContentResolver resolver = getContext().getContentResolver();
        String path = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (path != null) {
            return new FileOutputStream(new File(path));
        }
        OutputStream out = resolver.openOutputStream(uri);
        if (out == null) {
            throw new IOException("can't write " + uri);
        }
        return out;
    }

    public class LoadRequest {
        private final Uri source;

        LoadRequest(Uri source) {
            this.source = source;
        }

        public void execute(LoadCallback callback) {
            try {
                setImageBitmap(decode(source));
            } catch (IOException | RuntimeException e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess();
        }
    }

    public class CropRequest {
        private final Uri source;

        CropRequest(Uri source) {
            this.source = source;
        }

        public void execute(CropCallback callback) {
            Bitmap cropped;
            try {
                // This is always the centred square of the whole source, not a frame the user has
                // moved, which is what SimpleCropView crops to.
                cropped = cropSquare(decode(source));
            } catch (IOException | RuntimeException e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(cropped);
        }
    }

    public class SaveRequest {
        private final Bitmap image;
        private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;

        SaveRequest(Bitmap image) {
            this.image = image;
        }

        public SaveRequest compressFormat(Bitmap.CompressFormat compressFormat) {
            format = compressFormat;
            return this;
        }

        public void execute(Uri saveUri, SaveCallback callback) {
            try {
                OutputStream out = openOutput(saveUri);
                try {
                    if (!image.compress(format, 100, out)) {
                        throw new IOException("can't compress the image");
                    }
                } finally {
                    out.close();
                }
            } catch (IOException | RuntimeException e) {
                callback.onError(e);
                return;
            }
            callback.onSuccess(saveUri);
        }
    }
}
