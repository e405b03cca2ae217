/*
 * Downloads one video over HTTP on its own thread to Mobile_TV/Movies/<title>.mp4.tm on external
 * storage, optionally resuming from localFileSize. Before writing it checks the content length and
 * free space, posts message 0 to mDownloadingHandler, fetches a cover image into Mobile_TV/Picture
 * and records the URL and length in a .cfg file beside the data. Progress goes through the
 * TVDownloadListener, and the loop stops at end of stream or when DownloadUtil.isExitDownload is
 * set. When the byte count equals the content length, the .cfg is deleted, .tm is renamed to .mp4
 * and a notification is shown. The shared DownloadUtil status fields are reset in the finally
 * block. Context, handlers, notification manager, listener, URL and title must be set before
 * start().
 */
package com.elritia.mobiletv.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.DownloadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class TVDownloader extends Thread {
    private Handler mSDCardHandler;
    private Handler mDownloadingHandler;
    private Context mContext;
    public static String TAG = "TVDownloader";
    private NotificationManager mNotificationManager;
    private String urlString = null;
    private String title = null;
    private String imageURL = null;
    private TVDownloadListener downloadListener;
    private static final int MAX_DOWNLOAD_BUFFER = 8192;
    private boolean isBreakpoint = false;
    private long localFileSize = 0;
    
    public TVDownloader() {
       // The stop flag is static and shared, so it is cleared here; otherwise a flag left set by
       // an earlier download would end this one at once.
       DownloadUtil.isExitDownload=false;
    }
    
    public long getLocalFileSize() {
        return localFileSize;
    }
    public void setLocalFileSize(long localFileSize) {
        this.localFileSize = localFileSize;
    }
    public boolean isBreakpoint() {
        return isBreakpoint;
    }
    public void setBreakpoint(boolean isBreakpoint) {
        this.isBreakpoint = isBreakpoint;
    }
    public NotificationManager getmNotificationManager() {
        return mNotificationManager;
    }
    public void setmNotificationManager(NotificationManager mNotificationManager) {
        this.mNotificationManager = mNotificationManager;
    }
    public Handler getmDownloadingHandler() {
        return mDownloadingHandler;
    }
    public void setmDownloadingHandler(Handler mDownloadingHandler) {
        this.mDownloadingHandler = mDownloadingHandler;
    }
    public Handler getmSDCardHandler() {
        return mSDCardHandler;
    }
    public void setmSDCardHandler(Handler mSDCardHandler) {
        this.mSDCardHandler = mSDCardHandler;
    }
    public Context getmContext() {
        return mContext;
    }
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
        // The title is also published to DownloadUtil.DOWNLOADING_TV_NAME, which run resets to an
        // empty string when it finishes.
        DownloadUtil.DOWNLOADING_TV_NAME=title;
    }
    
    public String getImageURL() {
		return imageURL;
	}
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
		DebugUtil.debug("TVload", " imageURL:"+imageURL);
	}
	
    public TVDownloadListener getDownloadListener() {
        return downloadListener;
    }
    public void setDownloadListener(TVDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }
    public String getUrlString() {
        return urlString;
    }
    public void setUrlString(String urlString) {
        this.urlString = urlString;
        DebugUtil.debug("onClick", "urlString:"+urlString);
    }
    /* (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        InputStream in = null;
        RandomAccessFile fos = null;
        HttpURLConnection conn = null;
    	File file = null;
        File cfgFile = null;
        // It stays -1 if the connection fails, so the completion check in finally cannot match 0
        // downloaded bytes.
        int fileLength=-1;
        int downroadLength=0;
        try {
            // 获取下载文件的url
            DebugUtil.debug(TAG, urlString);
            URL url = new URL(urlString);
            // 打开HttpURLConnection连接
            conn = (HttpURLConnection) url.openConnection();
            // When resuming, the request asks for bytes from localFileSize onward, so the content
            // length read next is that of the remaining part, and the loop and completion check
            // count against it.
            if(isBreakpoint){
                //断点续传
                conn.setRequestProperty("RANGE", "bytes="+localFileSize+"-");
            }
            
            in = conn.getInputStream();
            // 获取下载文件的大小
            fileLength=conn.getContentLength();
            
            DownloadUtil.DOWNLOADING_TV_SIZE=fileLength;
            
            File outFile = Environment.getExternalStorageDirectory(); 
            StatFs fs = new StatFs(outFile.getPath());
            long buckCount = fs.getBlockSize();
            // Free space is block size times available blocks, e.g. 4096 × 1000 = 4,096,000 bytes;
            // a length at or above that aborts.
            long aviCount = fs.getAvailableBlocks();
            
            // A length of 0 or -1 (unknown) is treated as an invalid address: the stop flag is
            // set, the listener cleared and a failure notice shown.
            if (fileLength <= 0) {

            	DownloadUtil.isExitDownload=true;
                DownloadUtil.listener=null;
                this.toEndNotify("下载失败", "下载 地址无效！");
                
               return;
                
            } else if(fileLength >= (buckCount*aviCount)){
            	
               DownloadUtil.isExitDownload=true;
               DownloadUtil.listener=null;
                
                this.toEndNotify("下载失败", "SD卡没有足够的空间");
                
            	return;
            	
            }
            // The buffer is 8192 bytes, or the file length if smaller, e.g. 3000 bytes for a
            // 3000-byte file.
            int len = MAX_DOWNLOAD_BUFFER < fileLength ? MAX_DOWNLOAD_BUFFER
                    : fileLength;
            
            // This is sent only after both checks pass, and mDownloadingHandler must be set by
            // then.
            mDownloadingHandler.sendEmptyMessage(0);

            InitFile();
            
            // The image is fetched on this thread before any video bytes are read.
            if(this.imageURL!=null)
               download_image(imageURL);
            
            byte[] buf = new byte[len];
            File path = new File(Environment.getExternalStorageDirectory()+"/Mobile_TV/Movies/");
            if (!path.exists()) {
                path.mkdirs();
                Thread.yield();
                DebugUtil.debug(TAG, "create directory");
            }
            // resolveInside rejects a title whose path would leave the Movies directory, such as
            // one containing "../".
            file = resolveInside(path, title+".mp4.tm");
            if (!file.exists()) {
                DebugUtil.debug(TAG, "create file");
                file.createNewFile();
                Thread.yield();
            }
           
            cfgFile = resolveInside(path, title+".mp4.tm.cfg");
            // An existing .cfg is recreated empty; a missing one is created by opening it in "rw"
            // mode below.
            if (cfgFile.exists()) {
                cfgFile.delete();
                Thread.yield();
                cfgFile.createNewFile();
                Thread.yield();
            }
            fos = new RandomAccessFile(file, "rw");
            
            // 记录下载地址和文件大小
            RandomAccessFile cfgfos = new RandomAccessFile(cfgFile, "rw");
            // The .cfg layout is the URL as writeUTF (2-byte length, then modified UTF-8),
            // followed by the length as a 4-byte int.
            cfgfos.writeUTF(urlString);
            cfgfos.writeInt(fileLength);
            cfgfos.close();
            
            //开始断点下载
            if(isBreakpoint){
                // On resume, writing starts at localFileSize so new bytes follow the part already
                // on disk.
                fos.seek(localFileSize);
            }else{
                fos.seek(0);
            }
            int length = -1;
            // The loop also ends when another thread sets DownloadUtil.isExitDownload.
            while (downroadLength <= fileLength && !DownloadUtil.isExitDownload) {
                if ((length=in.read(buf)) == -1 || length == 0) {
                    DebugUtil.debug(TAG, "EOF reached!");
                    break;
                }else{
                    fos.write(buf,0,length);
                    downroadLength+=length;
                    //更新状态栏
                    int per= (int) ((long) downroadLength * 100 / fileLength);
                    // The listener must be set, and it forwards only changed percentages.
                    this.downloadListener.setDownLoadRate(per);
                }
            }
        } catch (MalformedURLException e) {
           e.printStackTrace();
        } catch (IOException e) {
           e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
              e.printStackTrace();
            }
            
            if(conn!=null)
            	conn.disconnect();
            
            // Only an exact match finishes the file; a stopped or failed download leaves the .tm
            // and .cfg files in place.
            if(downroadLength==fileLength && cfgFile!=null){
                cfgFile.delete();
                Thread.yield();
                // The file is renamed within the same directory, dropping the .tm suffix.
                File fileTm = new File(file.getParentFile(), title+".mp4");
                file.renameTo(fileTm);
                Thread.yield();
                this.toEndNotify("下载结束", "《"+title+"》");
            }
            DebugUtil.debug(TAG, "DOWNLOADING_TV_NAME:"+DownloadUtil.DOWNLOADING_TV_NAME);
            // The shared state is cleared on success, failure or stop, so the next download starts
            // clean.
            DownloadUtil.isExitDownload=true;
            DownloadUtil.listener=null;
            //重置数据
            DownloadUtil.DOWNLOADING_TV_NAME="";
            DownloadUtil.DOWNLOADING_TV_PER=0;
            DownloadUtil.DOWNLOADING_TV_SIZE=0;
        }
    }
    /**
     * Returns at once if <title>.jpg already exists; otherwise it creates the file and streams
     * into it with a 1 KB buffer until end of stream or the stop flag is set. An IOException is
     * printed and swallowed, so the video download continues.
     */
    private void download_image(String imageurl) {
        byte[] buffer = new byte[1024];
        int count = -1;
        int total = 0;
        File path = new File(Environment.getExternalStorageDirectory()+"/Mobile_TV/Picture/");
        try {
            if (!path.exists()) {
                path.mkdirs();
                Thread.yield();
                DebugUtil.debug(TAG, "create directory");
            }
            File imageFile = resolveInside(path, title + ".jpg");
            if (imageFile.exists()) {
                return;
            } else {
                DebugUtil.debug(TAG, "create file");
                imageFile.createNewFile();
                Thread.yield();
                URL url = new URL(imageurl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream in = conn.getInputStream();
                int fileLength = conn.getContentLength();
                FileOutputStream fr = new FileOutputStream(imageFile);
                while (total <= fileLength && !DownloadUtil.isExitDownload) {
                    if ((count = in.read(buffer)) == -1 || count == 0) {
                        DebugUtil.debug(TAG, "EOF reached!");
                        break;
                    }
                    DebugUtil.debug(TAG, "Has read " + count);
                    fr.write(buffer, 0, count);
                    fr.flush();
                    total += count;
               }
               conn.disconnect();
            }
          
        } catch (IOException e) {
           e.printStackTrace();
        }
        
        Log.v(TAG, "end load image");
     }

    /**
     * Compares canonical paths with a trailing separator added to the base, so a sibling such as
     * "Movies2/x" does not pass the prefix test.
     */
    private static File resolveInside(File base, String name) throws IOException {
        File target = new File(base, name);
        String basePath = base.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }
    
    /**
     * 初始化文件存放路径
     */
    private void InitFile(){
        File path = new File(Environment.getExternalStorageDirectory()+"/Mobile_TV/");
        if (!path.exists()) {
            Thread.yield();
            DebugUtil.debug(TAG, "create directory");
        }
    }
    
    /**
     * 下载结束时,状态栏提示
     * @param title
     * @param str
     */
    private void toEndNotify(String title, String str)
    {
    	// Notification id 0 is always used, so each notice replaces the previous one.
    	PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                null, 0);

        Notification notification = new Notification();

        notification.icon = R.drawable.download_tab;
        notification.tickerText = title;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.setLatestEventInfo(mContext, title, str,
                contentIntent);
        mNotificationManager.notify(0, notification);
    }
}
