/*
 * A worker thread that downloads the update APK into a temporary file. It resumes from the file's
 * current length and, on success, renames the file to the final APK name. Progress percentages and
 * the final result go to the DownloadListener on this thread. An existing final APK counts as
 * success without any network access.
 */
package com.obtavan.auction.selfUpdate;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SelfUpdateDownloader extends Thread
{
    private DownloadListener listener = null;
    private SelfUpdateInfo info = null;

    public SelfUpdateDownloader(SelfUpdateInfo info, DownloadListener listener)
    {
        super();

        this.listener = listener;
        this.info = info;
    }

    @Override
    public void run()
    {
        download();
    }

    // 下载APK
    private void download()
    {
        // Without info there is nothing to fetch, so the listener is told the download failed.
        if (info == null)
        {
            if (listener != null)
            {
                listener.onFinished(false);
            }

            return;
        }

        String apkPath = info.getApkPath();
        File apkFile = new File(apkPath);

        // The existing file is not verified here; the installer checks its MD5 later.
        if (apkFile.exists())
        {
            if (listener != null)
            {
                listener.onFinished(true);
            }

            return;
        }

        String folderPath = info.getFolderPath();
        File folderFile = new File(folderPath);

        if (!folderFile.exists())
        {
            folderFile.mkdirs();
        }

        String filePath = info.getFilePath();
        File file = new File(filePath);
        // The resume offset is the temp file's length, which is 0 when the file does not exist. A
        // 3 MB partial file therefore resumes at byte 3145728.
        long downloaded = file.length();
        // The same boolean decides both whether to rename and what success value is reported.
        boolean needRename = downloadFile(info.getFileUrl(), filePath, downloaded);

        if (needRename)
        {
            renameTempToApk();
        }

        if (listener != null)
        {
            listener.onFinished(needRename);
        }
    }

    // 下载文件
    private boolean downloadFile(String url, String pathName, long downloaded)
    {
        // The offset is appended to the URL as a query parameter named Range; no request header is
        // set.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("Range", "bytes = " + downloaded + "-");
        String webPath = builder.build().toString();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder().url(webPath);
        Request request = requestBuilder.build();

        InputStream input;
        RandomAccessFile raf = null;
        Response response = null;

        try
        {
            // Mode "rwd" writes file content synchronously to storage. The seek places new bytes
            // directly after those already saved.
            raf = new RandomAccessFile(pathName,"rwd");
            raf.seek(downloaded);
            response = okHttpClient.newCall(request).execute();
            // On a non-2xx response the temp file is kept as is for the next attempt.
            if (!response.isSuccessful())
            {
                return false;
            }
            // 分块传输时没有Content-Length，用升级信息里的包大小
            String contentLength = response.header("Content-Length");
            // Content-Length is treated as the remaining bytes, so 7 MB left after 3 MB gives a
            // total of 10 MB. Without the header, the size from the update info is used.
            long fileTotalSize = contentLength == null ? info.getTotalSize() : Long.valueOf(contentLength) + downloaded;

            if (listener != null)
            {
                // The first report reflects the resumed part; 3 MB of 10 MB reports 30.
                listener.onProgress((int)((downloaded * 100)/fileTotalSize));
            }

            input = response.body().byteStream();
            byte[] buffer = new byte[16 * 1024];
            int length;
            // Progress is reported about every 2% (1/50 of the total). For 10485760 bytes that is
            // every 209715 bytes or more.
            long updateLength = fileTotalSize/50;
            long beginLength = downloaded;

            while ((length = input.read(buffer)) != -1)
            {
                raf.write(buffer,0, length);
                downloaded += length;

                if ((downloaded - beginLength) >= updateLength)
                {
                    beginLength = downloaded;

                    if (listener != null)
                    {
                        listener.onProgress((int)((downloaded * 100)/fileTotalSize));
                    }
                }
            }

            // The finally block closes the response and the file before this value is returned.
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (response != null)
            {
                response.close();
            }

            try
            {
                if (raf != null)
                {
                    raf.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // Reached after an IOException, leaving the partial file in place for resuming.
        return false;
    }

    // 临时文件重命名成最终的APK名字
    private void renameTempToApk()
    {
        if (info == null)
        {
            return;
        }

        String apkPath = info.getApkPath();
        String filePath = info.getFilePath();
        File file = new File(filePath);

        // The rename happens only when the temp file exists. The temp and final files share a
        // folder, so this is a move within the same directory.
        if (file.exists())
        {
            File apkFile = new File(apkPath);
            file.renameTo(apkFile);
        }
    }

    public interface DownloadListener
    {
        void onProgress(int progress);
        void onFinished(boolean success);
    }
}
