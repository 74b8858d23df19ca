/*
 * A worker thread that checks the downloaded APK and installs it silently, reporting one of four
 * status codes to the InstallListener. The checks run in order: missing info fails, a version that
 * is not newer reports already installed, and a wrong MD5 reports a mismatch. Only then does it
 * run "pm install -r", and success is judged by the command's standard output.
 */
package com.obtavan.auction.selfUpdate;

import com.common.log.AppLogger;
import com.obtavan.auction.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class SelfUpdateInstaller extends Thread
{
    /**
     * These codes are what SelfUpdateController.startInstall switches on to decide cleanup or a
     * fallback.
     */
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_MD5_MISMATCH = 2;
    public static final int STATUS_ALREADY_INSTALLED = 3;

    private InstallListener listener = null;
    private SelfUpdateInfo info = null;

    public SelfUpdateInstaller(SelfUpdateInfo info, InstallListener listener)
    {
        super();

        this.listener = listener;
        this.info = info;
    }

    @Override
    public void run()
    {
        install();
    }

    // 安装APK
    private void install()
    {
        if (info == null)
        {
            if (listener != null)
            {
                listener.onResult(STATUS_FAILED);
            }

            return;
        }

        //判断是否已安装
        int curVer = AppUtils.getVersionCode();
        int newVer = info.getVer();
        // For example, installed 13 with offered 13 reports already installed before any hash is
        // computed.
        if (curVer >= newVer)
        {
            AppLogger.e("Installed apk ver = " + curVer + " Get apk ver = " + newVer);

            if (listener != null)
            {
                listener.onResult(STATUS_ALREADY_INSTALLED);
            }

            return;
        }

        String path = info.getApkPath();

        //验证APK包的MD5是否一致
        String md5 = computeMd5(path);

        // The computed hex is lowercase and equals is case-sensitive, so the expected MD5 must be
        // lowercase hex to match.
        if ((md5 != null) && (md5.equals(info.getMd5())))
        {
            boolean result = installSilently(new File(path));

            if (listener != null)
            {
                if (result)
                {
                    listener.onResult(STATUS_SUCCESS);
                }
                else
                {
                    listener.onResult(SelfUpdateInstaller.STATUS_FAILED);
                }
            }
        }
        else
        {
            AppLogger.e("Install apk md5 = " + md5);
            AppLogger.e("Get apk md5 = " + info.getMd5());

            if (listener != null)
            {
                listener.onResult(STATUS_MD5_MISMATCH);
            }
        }
    }

    //后台静默安装APK
    private boolean installSilently(File file)
    {
        AppLogger.e("Install apk background file = " + file.getPath());

        // Runs the package manager's install command, with -r replacing the existing package while
        // keeping its data.
        String[] args = { "pm", "install", "-r", file.getPath()};
        ProcessBuilder builder = new ProcessBuilder(args);

        Process process = null;
        InputStream stdoutStream = null;
        InputStream errorStream = null;
        String result = null;

        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ByteArrayOutputStream stdout = new ByteArrayOutputStream();
            process = builder.start();
            errorStream = process.getErrorStream();
            int read;

            // Standard error is read to its end before standard output. Both go into the log
            // buffer, but only standard output decides the result.
            while ((read = errorStream.read()) != -1)
            {
                bos.write(read);
            }

            // Separates the error text from the output text in the logged result.
            bos.write('\n');
            stdoutStream = process.getInputStream();

            while ((read = stdoutStream.read()) != -1)
            {
                stdout.write(read);
                bos.write(read);
            }

            byte[] bytes = stdout.toByteArray();
            result = new String(bytes);
            bytes = bos.toByteArray();
            AppLogger.e("Install apk background result = " + new String(bytes));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (errorStream != null)
                {
                    errorStream.close();
                }

                if (stdoutStream != null)
                {
                    stdoutStream.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (process != null)
            {
                process.destroy();
            }
        }

        // Output such as "Success\n" counts as installed. An exception leaves result null, which
        // counts as failure.
        if ((result != null) && result.startsWith("Success"))
        {
            AppLogger.e("Install apk background success!!!");
            return true;
        }
        else
        {
            AppLogger.e("Install apk background  failed!!!");
            return false;
        }
    }

    public String computeMd5(String path)
    {
        String result = null;
        StringBuffer buffer = new StringBuffer();
        FileInputStream fis = null;

        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(path);
            // The file is hashed in 10 KB chunks, so large APKs are never held in memory whole.
            byte[] buf = new byte[10240];
            int len;

            while((len = fis.read(buf)) != -1)
            {
                messageDigest.update(buf, 0, len);
            }

            byte[] bytes = messageDigest.digest();

            if (bytes != null)
            {
                for (int index = 0; index < bytes.length; index++)
                {
                    // Masking with 0xFF turns the signed byte into 0 to 255, so -1 becomes "ff". A
                    // value such as 0x0a gives "a", which is padded to "0a" so the digest is
                    // always 32 characters.
                    final String s = Integer.toHexString(0xFF & bytes[index]);

                    if(s.length() == 1)
                    {
                        buffer.append("0");
                    }

                    buffer.append(s);
                }

                result = buffer.toString();
            }
        }
        catch (Exception ex)
        {
            // Any failure, including a missing file, returns null rather than a partial hash.
            result = null;
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if (fis != null)
                {
                    fis.close();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return result;
    }

    public interface InstallListener
    {
        void onResult(int result);
    }
}
