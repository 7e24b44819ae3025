/*
 * Prepares local image files for sharing to the target app package and starts the share.
 * shareImages checks each path, re-encodes it as a downscaled JPEG in a public Pictures subfolder,
 * and turns that file into a content Uri, trying FileProvider first and inserting into MediaStore
 * as the fallback. It grants read access only for FileProvider Uris, then starts either an
 * explicit timeline intent for one image or a chooser over a multi-image send. A path that fails
 * any step is skipped without stopping the batch. The static appContext is set by shareImages and
 * read by the media scan during conversion.
 */
package app.share;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class WeChatShareUtils {

    /**
     * Used both as a folder under the public external storage root for converted files and as the
     * MediaStore RELATIVE_PATH, so a MediaStore entry is created in that same folder.
     */
    private static final String relativeDir = Environment.DIRECTORY_PICTURES + File.separator + "WeChatCompat";
    /**
     * Null until the first shareImages call; while null, the media scan after conversion is
     * skipped.
     */
    public static Context appContext;

    /**
     * 计算合适的压缩比例
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Options must come from a bounds-only decode, so outWidth and outHeight hold the source
        // size without any pixels loaded.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Images already within both limits keep a factor of 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubles the factor while both halved sides still reach the target; e.g. a 4000x3000
            // source against 1920x1080 has halves 2000x1500, so factor 2 passes (2000>=1920,
            // 1500>=1080), then 1000x750 fails, so 2 is returned and the decode is about
            // 2000x1500.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        // Capped at 8, so very large images can still decode above the target size.
        return inSampleSize > 8 ? 8 : inSampleSize;
    }

    /**
     * 图片转微信兼容格式（JPEG+安全存储）
     */
    private static File convertToWeChatJpeg(File srcFile) {
        if (srcFile == null || !srcFile.exists()) return null;
        try {
            // 1. 预检查图片尺寸
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions; the flag is reset so the second decode
            // produces a bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
            options.inJustDecodeBounds = false;

            // 压缩后分辨率最大1920x1080
            options.inSampleSize = calculateInSampleSize(options, 1920, 1080);
            // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, which JPEG output does
            // not keep anyway.
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            // 使用兼容方式设置缩放参数
            options.inScaled = true;
            // Equal source and target densities give a scale factor of 1, so only inSampleSize
            // changes the size.
            options.inDensity = 320;
            options.inTargetDensity = 320;

            // 2. 解码为Bitmap
            Bitmap sourceBitmap = BitmapFactory.decodeFile(srcFile.getAbsolutePath(), options);
            // Undecodable content returns null, which shareImages skips; exceptions instead return
            // the source file.
            if (sourceBitmap == null) return null;

            // 3. 确保目录存在
            File tempDir = new File(Environment.getExternalStoragePublicDirectory(relativeDir).toURI());
            if (!tempDir.exists()) {
                tempDir.mkdirs();
                tempDir.setReadable(true, false);
                tempDir.setWritable(true, true);
                tempDir.setExecutable(true, false);
            }

            // 4. 创建JPEG文件
            String fileName = "wechat_compat_" + System.currentTimeMillis() + ".jpg";
            File tempFile = new File(tempDir, fileName);

            // 5. 写入文件
            try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                // JPEG at quality 90; flush and sync push the bytes to disk before length() is
                // read and other apps open the file.
                sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.getFD().sync();
            }
            // Reached only after a successful write; after an exception the bitmap is left to
            // garbage collection.
            sourceBitmap.recycle();

            // 6. 设置权限
            tempFile.setReadable(true, false);
            tempFile.setWritable(true, true);
            tempFile.setExecutable(false);

            // 7. 扫描到媒体库
            scanMediaFile(appContext, tempFile);

            Log.d("SharePicUtils", "图片转换为微信兼容JPEG：" + tempFile.getAbsolutePath()
                    + "，大小：" + (tempFile.length() / 1024) + "KB");
            return tempFile;
        } catch (Exception e) {
            Log.e("SharePicUtils", "图片转换失败，使用原文件：", e);
            // Any failure in the steps above, e.g. an unwritable folder, returns the unconverted
            // source, so the caller still shares something.
            return srcFile;
        }
    }


    private static int getShareFlags() {
        // API 31 (S) and later also get the prefix grant, which covers every Uri that begins with
        // the granted one.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION : Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
    }

    /**
     * 插入文件到MediaStore
     */
    private static Uri insertToMediaStore(Context context, File file) {
        // Creates a new MediaStore image row, copies the file's bytes into it and returns the new
        // Uri, or null on failure.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativeDir);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        // A pending value of 1 hides the entry from other apps until the copy finishes and the
        // flag is cleared below.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);

        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            Log.e("SharePicUtils", "MediaStore插入失败");
            return null;
        }

        // 写入媒体库内容，流在后续处理前关闭
        boolean isComplete;
        // Both streams close before the pending flag is cleared, so the provider holds the whole
        // file by then.
        try (OutputStream out = context.getContentResolver().openOutputStream(uri); FileInputStream in = new FileInputStream(file)) {
            if (out != null) {
                byte[] buffer = new byte[65536];
                int read;
                long totalCopied = 0;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    totalCopied += read;
                }
                out.flush();
                // 校验写入完整性
                long fileSize = file.length();
                // Completeness is judged by byte count only: the bytes copied must equal the
                // source file length.
                isComplete = totalCopied == fileSize;
            } else {
                throw new IOException("输出流为空");
            }
        } catch (IOException e) {
            Log.e("SharePicUtils", "MediaStore写入失败：", e);
            // A failed write removes the half-created row, so no empty entry is left in the
            // gallery.
            context.getContentResolver().delete(uri, null, null);
            return null;
        }

        if (isComplete) {
            // 解除IS_PENDING
            ContentValues updateValues = new ContentValues();
            updateValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            context.getContentResolver().update(uri, updateValues, null, null);
            // 验证MediaStore的Uri
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                verifyMediaStoreUri(context, file, uri);
            }, 1000); // 延迟1秒
            // Blocks the calling thread for 500 ms before the Uri is returned.
            SystemClock.sleep(500);
            Log.d("SharePicUtils", "MediaStore Uri生成成功：" + uri);
            return uri;
        } else {
            // A short copy also deletes the row and reports failure as null.
            context.getContentResolver().delete(uri, null, null);
            return null;
        }
    }

    /**
     * 生成微信可访问Uri（FileProvider不可用时降级MediaStore）
     */
    private static Uri getShareUri(Context context, File file) {
        // A null context, a null file or a missing file yields null, which shareImages logs and
        // skips.
        if (context == null || file == null || !file.exists()) return null;

        Uri uri;
        try {
            // The authority must match a provider declared for this package; otherwise MediaStore
            // is used.
            String authority = context.getPackageName() + ".fileProvider.dxxApp";
            // 检查FileProvider是否注册
            if (!isProviderRegistered(context, authority)) {
                Log.e("SharePicUtils", "FileProvider未配置，降级使用MediaStore");
                return insertToMediaStore(context, file);
            }

            // 尝试FileProvider生成Uri
            uri = FileProvider.getUriForFile(context, authority, file);

            // 检查FileProvider Uri是否有效
            try (InputStream testStream = context.getContentResolver().openInputStream(uri)) {
                if (testStream != null) {
                    Log.d("SharePicUtils", "FileProvider Uri有效：" + uri);
                    return uri;
                }
            } catch (Exception e) {
                Log.e("SharePicUtils", "FileProvider Uri无效，降级MediaStore：", e);
            }
        } catch (Exception e) {
            Log.e("SharePicUtils", "FileProvider生成Uri失败，降级MediaStore：", e);
        }

        // 降级到MediaStore
        return insertToMediaStore(context, file);
    }

    /**
     * 授予微信URI权限（区分FileProvider和MediaStore）
     */
    private static void grantWeChatUriPermission(Context context, Uri uri) {
        // Does nothing for null inputs.
        if (context == null || uri == null) return;

        int flags = getShareFlags();
        try {
            // 仅对FileProvider生成的content://非media/external Uri授权
            if (uri.toString().startsWith("content://") && uri.getAuthority() != null && uri.getAuthority().contains("fileProvider")) { // 排除MediaStore Uri

                // 获取微信UID
                int wechatUid = context.getPackageManager().getApplicationInfo("com.tencent.mm", 0).uid;
                // 授予权限
                context.revokeUriPermission(uri, flags); // 先撤销旧权限
                // Earlier grants on the same Uri are revoked just before these grants are issued.
                context.grantUriPermission("com.tencent.mm", uri, flags);
                context.grantUriPermission(String.valueOf(wechatUid), uri, flags);

                // 权限校验
                int permissionCheck = context.checkUriPermission(uri, wechatUid, wechatUid, flags);
                // The result is only logged; sharing goes on whether or not the grant took effect.
                Log.d("SharePicUtils", "微信权限校验结果：" + (permissionCheck == PackageManager.PERMISSION_GRANTED));
            } else {
                Log.d("SharePicUtils", "非FileProvider Uri（MediaStore/File），无需手动授权：" + uri);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Raised by the uid lookup when the package is absent; shareImages still adds the Uri.
            Log.e("SharePicUtils", "微信未安装，跳过权限授予", e);
        } catch (Exception e) {
            // Other exceptions retry a single grant, for FileProvider Uris only.
            Log.e("SharePicUtils", "权限授予失败，尝试兜底方案：", e);
            // 兜底：仅对FileProvider Uri授权
            if (uri.toString().startsWith("content://") && uri.getAuthority() != null && uri.getAuthority().contains("fileProvider")) {
                context.grantUriPermission(null, uri, flags);
            }
        }
    }

    /**
     * 工具方法：检查FileProvider是否注册
     */
    private static boolean isProviderRegistered(Context context, String authority) {
        try {
            // A null result means no provider is declared for the authority; any exception also
            // counts as unregistered.
            ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
            return info != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 工具方法：校验图片文件有效性
     */
    private static boolean isValidImageFile(File file) {
        // Accepts only an existing regular file.
        if (file == null || !file.exists() || !file.isFile()) {
            Log.e("SharePicUtils", "图片文件不存在：" + file);
            return false;
        }
        // The size must be between 1 byte and 10 MiB (10,485,760 bytes), both inclusive.
        if (file.length() > 10 * 1024 * 1024 || file.length() == 0) {
            Log.e("SharePicUtils", "图片大小超出限制（≤10MB）：" + (file.length() / 1024) + "KB");
            return false;
        }
        // 尝试解码图片验证完整性
        try (FileInputStream fis = new FileInputStream(file)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A bounds-only decode of a non-image or a damaged header leaves width or height at
            // zero or below, and the file is rejected.
            BitmapFactory.decodeStream(fis, null, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                Log.e("SharePicUtils", "图片分辨率无效：" + options.outWidth + "x" + options.outHeight);
                return false;
            }
        } catch (Exception e) {
            Log.e("SharePicUtils", "图片文件损坏：", e);
            return false;
        }
        return true;
    }

    /**
     * 工具方法：检查微信安装状态
     */
    public static boolean isWeChatInstalled(Context context) {
        // Presence is tested by looking up the package; any failure, not only a missing package,
        // counts as not installed.
        try {
            context.getPackageManager().getApplicationInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("SharePicUtils", "微信未安装", e);
            return false;
        } catch (Exception e) {
            Log.e("SharePicUtils", "检查微信安装状态失败", e);
            return false;
        }
    }

    /**
     * 工具方法：验证MediaStore Uri（回调处理）
     */
    private static void verifyMediaStoreUri(Context context, File file, Uri uri) {
        // 扫描媒体库 + 验证Uri
        scanMediaFile(context, file);

        // Reads the MediaStore entry back and decodes it fully; success and failure are only
        // logged.
        try (InputStream testStream = context.getContentResolver().openInputStream(uri)) {
            Bitmap verifyBitmap = BitmapFactory.decodeStream(testStream);
            if (verifyBitmap != null) {
                Log.d("SharePicUtils", "MediaStore Uri校验成功：" + verifyBitmap.getWidth() + "x" + verifyBitmap.getHeight());
                verifyBitmap.recycle();
            }
        } catch (Exception e) {
            Log.e("SharePicUtils", "MediaStore Uri校验失败", e);
        }
    }

    /**
     * 媒体库扫描完成后的回调方法
     */
    private static void onMediaScanCompleted(String path, Uri uri) {
        Log.d("SharePicUtils", "媒体库扫描完成：" + path + "，Uri：" + uri);
    }

    /**
     * 媒体库扫描 - 使用独立的回调方法
     */
    private static void scanMediaFile(Context context, File file) {
        // A null context or a missing file skips the scan silently, which is how a null appContext
        // is tolerated.
        if (context == null || file == null || !file.exists()) {
            return;
        }

        // The scan is asynchronous; its completion callback only logs.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, // MIME类型
                (path, uri) -> {
                    // 调用独立的回调方法
                    onMediaScanCompleted(path, uri);
                });
    }

    /**
     * 构建单图分享Intent
     */
    private static Intent buildTimelineIntent(Uri imageUri) {
        Intent intent = new Intent();
        // The explicit component opens the timeline share screen directly, so no chooser is shown.
        ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(componentName);
        intent.setAction(Intent.ACTION_SEND);

        // 附加图片
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);

        intent.setType("image/jpeg");
        intent.putExtra("sms_body", "");

        // 添加必要标志
        intent.addFlags(getShareFlags());
        // 确保任务兼容性
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 构建多图分享Intent
     */
    private static Intent buildMultiImageIntent(ArrayList<Uri> imageUris) {
        // setPackage limits resolution to the target app's activities that accept
        // ACTION_SEND_MULTIPLE with image/jpeg.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/jpeg");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.setPackage("com.tencent.mm");
        intent.addFlags(getShareFlags());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 分享图片（支持单图/多图）
     *
     * @param imagePaths   图片本地路径列表
     * @param shareToGroup 是否分享到朋友圈
     */
    public static void shareImages(Context context, List<String> imagePaths, boolean shareToGroup) {
        // 1. 基础验证
        appContext = context.getApplicationContext();
        // Installation is checked before the path list, so an absent app is reported even for
        // empty input.
        if (!isWeChatInstalled(appContext)) {
            Toast.makeText(appContext, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        if (imagePaths == null || imagePaths.isEmpty()) {
            Toast.makeText(appContext, "分享参数无效", Toast.LENGTH_SHORT).show();
            return;
        }

        // 2. 处理所有图片
        ArrayList<Uri> uris = new ArrayList<>();
        // Each path is handled on its own; a failure at checking, conversion or Uri creation skips
        // that path and moves on.
        for (String path : imagePaths) {
            File srcFile = new File(path);
            if (!isValidImageFile(srcFile)) {
                Log.e("SharePicUtils", "无效图片文件：" + path);
                continue;
            }

            // 关键步骤：转换为微信兼容JPEG
            File compatFile = convertToWeChatJpeg(srcFile);
            // A failed conversion can return the source file itself, which passes this check and
            // is then shared unconverted.
            if (compatFile == null || !compatFile.exists()) {
                Log.e("SharePicUtils", "图片转换失败：" + path);
                continue;
            }

            // 生成可访问的Uri（含降级逻辑）
            Uri uri = getShareUri(appContext, compatFile);
            if (uri == null) {
                Log.e("SharePicUtils", "生成Uri失败：" + path);
                continue;
            }

            // 授予微信权限
            grantWeChatUriPermission(appContext, uri);
            // Uris keep the input order, so the first valid path becomes the timeline image.
            uris.add(uri);
            Log.d("SharePicUtils", "生成微信可访问Uri：" + uri.toString());
        }

        // 3. 检查有效图片数量
        if (uris.isEmpty()) {
            Toast.makeText(appContext, "无有效图片可分享", Toast.LENGTH_SHORT).show();
            return;
        }

        // 4. 构建分享Intent（区分单图/多图/朋友圈）
        Intent shareIntent;
        // Timeline mode keeps only the first Uri, replacing the list with a one-element list, and
        // shows a Toast when more were prepared.
        if (shareToGroup) {
            // 朋友圈仅支持单图
            if (uris.size() > 1) {
                Toast.makeText(appContext, "朋友圈仅支持单张图片分享", Toast.LENGTH_SHORT).show();
                final Uri firstUri = uris.get(0);
                uris = new ArrayList<Uri>() {{
                    add(firstUri);
                }}; // 仅保留第一张
            }
            shareIntent = buildTimelineIntent(uris.get(0));
        } else {
            // Outside timeline mode every Uri, even a single one, is sent through
            // ACTION_SEND_MULTIPLE.
            shareIntent = buildMultiImageIntent(uris);
        }

        // 5. 启动分享
        try {
            if (shareToGroup) {
                // 直接启动微信的分享界面
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                shareIntent.addFlags(getShareFlags());
                appContext.startActivity(shareIntent);
            } else {
                // 使用系统选择器分享
                Intent chooser = Intent.createChooser(shareIntent, "素材宣发");
                // The chooser wrapper gets the same task and grant flags as the inner intent.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                chooser.addFlags(getShareFlags());
                appContext.startActivity(chooser);
            }
        } catch (ActivityNotFoundException e) {
            // 降级启动微信
            Log.e("SharePicUtils", "启动Chooser失败，降级启动微信：", e);
            // Retries by starting the share intent itself: the explicit timeline intent again, or
            // the multi-image intent without a chooser.
            try {
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(shareIntent);
            } catch (Exception ex) {
                // A failed retry ends with a Toast; nothing is thrown to the caller.
                Toast.makeText(appContext, "微信版本过低或未安装", Toast.LENGTH_SHORT).show();
                Log.e("SharePicUtils", "降级启动失败：", ex);
            }
        }
    }

}
