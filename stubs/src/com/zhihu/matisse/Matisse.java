// Stand-in for Matisse (com.zhihu.matisse.Matisse): picking is handed to the system picker (ACTION_GET_CONTENT
// for the chosen media types, several items when more than one may be chosen, and the camera as a choice when
// capture is on). obtainResult reads the returned items, drops those a filter refuses and keeps at most
// maxSelectable. The gallery's looks (theme, grid, thumbnails, numbering, orientation, engine) are kept as set;
// the system picker draws its own.
package com.zhihu.matisse;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    /** The request last handed to the picker; its result is read against it. */
    private static Matisse pending;

    private final Fragment fragment;
    private Context context;
    private Set<MimeType> mimeTypes;
    private boolean capture;
    private CaptureStrategy captureStrategy;
    private Uri captureUri;
    private int maxSelectable = 1;
    private final List<Filter> filters = new ArrayList<>();
    private int theme;
    private boolean countable;
    private boolean showSingleMediaType;
    private boolean originalEnable;
    private int gridExpectedSize;
    private int orientation;
    private float thumbnailScale;
    private GlideEngine imageEngine;

    private Matisse(Fragment fragment) {
        this.fragment = fragment;
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    public Matisse choose(Set<MimeType> mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    public Matisse theme(int themeId) {
        this.theme = themeId;
        return this;
    }

    public Matisse capture(boolean enable) {
        this.capture = enable;
        return this;
    }

    public Matisse captureStrategy(CaptureStrategy strategy) {
        this.captureStrategy = strategy;
        return this;
    }

    public Matisse countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public Matisse maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public Matisse showSingleMediaType(boolean single) {
        this.showSingleMediaType = single;
        return this;
    }

    public Matisse originalEnable(boolean enable) {
        this.originalEnable = enable;
        return this;
    }

    public Matisse addFilter(Filter filter) {
        filters.add(filter);
        return this;
    }

    public Matisse gridExpectedSize(int size) {
        this.gridExpectedSize = size;
        return this;
    }

    public Matisse restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public Matisse thumbnailScale(float scale) {
        this.thumbnailScale = scale;
        return this;
    }

    public Matisse imageEngine(GlideEngine engine) {
        this.imageEngine = engine;
        return this;
    }

    public void forResult(int requestCode) {
        context = fragment.getContext().getApplicationContext();
        List<String> types = new ArrayList<>();
        for (MimeType type : mimeTypes) {
            types.add(type.toString());
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(commonType(types))
                .putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]))
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        Intent request = pick;
        captureUri = capture && captureStrategy != null ? newCaptureUri() : null;
        if (captureUri != null) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, captureUri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            request = Intent.createChooser(pick, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        pending = this;
        fragment.startActivityForResult(request, requestCode);
    }

    /** "image/*" or "video/*" when all types share it, else any type (narrowed by EXTRA_MIME_TYPES). */
    private static String commonType(List<String> types) {
        String family = null;
        for (String type : types) {
            String f = type.substring(0, type.indexOf('/'));
            if (family != null && !family.equals(f)) {
                return "*/*";
            }
            family = f;
        }
        return family == null ? "*/*" : family + "/*";
    }

    /** A new photo file in the Pictures folder, as a uri of the strategy's FileProvider; null if not shareable. */
    private Uri newCaptureUri() {
        File dir = captureStrategy.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            return null;
        }
        File photo = new File(dir, "JPEG_" + System.currentTimeMillis() + ".jpg");
        try {
            return FileProvider.getUriForFile(context, captureStrategy.authority, photo);
        } catch (RuntimeException e) {
            // the authority is not a FileProvider of this app, or does not share the folder
            Log.w("Matisse", "no camera choice: " + captureStrategy.authority, e);
            return null;
        }
    }

    /** The picked items' uris (the photo's when the camera answered), filtered and capped as requested. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (pending != null && pending.captureUri != null) {
            uris.add(pending.captureUri);
        }
        return pending == null ? uris : pending.accept(uris);
    }

    private List<Uri> accept(List<Uri> uris) {
        List<Uri> kept = new ArrayList<>();
        for (Uri uri : uris) {
            IncapableCause cause = null;
            if (!filters.isEmpty()) {
                Item item = describe(uri);
                for (int i = 0; i < filters.size() && cause == null; i++) {
                    cause = filters.get(i).check(context, item);
                }
            }
            if (cause != null) {
                Toast.makeText(context, cause.getMessage(), Toast.LENGTH_SHORT).show();
            } else if (kept.size() < maxSelectable) {
                kept.add(uri);
            }
        }
        return kept;
    }

    /** Mime type and size of a picked item, as its provider reports them. */
    private Item describe(Uri uri) {
        long size = -1;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                size = cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            Log.w("Matisse", "no size for " + uri, e);
        }
        return new Item(uri, context.getContentResolver().getType(uri), size);
    }
}
