/*
 * Wraps an Apache Commons Net FTPClient holding one host and login, and offers listing, parsing a
 * remote version file and downloading files. Callers must call openConnect first, since it
 * connects, logs in, switches to passive mode and sets binary transfer; later calls reuse that
 * session until closeConnect logs out. Remote and local paths are joined to file names by plain
 * concatenation, so each directory argument must end with its separator. The listener overload of
 * downloadSingleFile streams the file itself and reports progress, while the boolean overload lets
 * retrieveFile copy it in one call.
 */
package com.dorvatia.salespeed0.ftp;

import android.util.Log;

import com.dorvatia.salespeed0.entity.Version;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Function:ftp操作类
 */

public class FTP {
    /**
     * One client per instance, created in the constructor; every method works on its current
     * connection state.
     */
    private FTPClient ftpClient;
    private String hostName;//服务器地址
    private String userName;//用户名
    private String password;//用户密码
    /**
     * Shared result buffer for listFiles: each call clears and refills this same list, so an
     * earlier result changes when listFiles is called again.
     */
    private List<FTPFile> list;
    public static final String REMOTE_PATH = "\\";

    /**
     * Callbacks for the progress download; the outcome callbacks run on the calling thread and
     * onFinish always comes last, after whichever of onFileNotExit, onSuccess or onFaile was
     * reached.
     */
    public interface DownLoadProgressListener {
        /**
         * 文件不存在
         */
        public void onFileNotExit();

        /**
         * 下载中
         * progeress 百分号
         */
        public void onDownLoadProgress(long progeress);

        /**
         * 下载完成
         * @param localFile 保存到本地的文件路径
         */
        public void onSuccess(File localFile);

        /**
         * 下载失败
         */
        public void onFaile();

        /**
         * 下载结束（无论成功与否）
         */
        public void onFinish();
    }
    /**
     * 构造FTPClient对象,设置连接值
     *
     * @param hostName
     * @param userName
     * @param password
     */
    public FTP(String hostName,
               String userName, String password){

        this.hostName=hostName;
        this.userName=userName;
        this.password=password;

        ftpClient=new FTPClient();
        list = new ArrayList<FTPFile>();
    }

    /**
     * 打开FTP服务器连接
     *
     * @throws IOException
     */

    public void openConnect() throws IOException{
        //设置将过程中使用的命令通道的默认字符编码
        ftpClient.setControlEncoding("UTF-8");

        //判断是否成功连接FTP Server
        int reply;

        // Each step checks the server's reply code and disconnects before throwing, so a failed
        // openConnect leaves no half-open socket.
        ftpClient.connect(hostName);
        reply=ftpClient.getReplyCode();
        if(!FTPReply.isPositiveCompletion(reply)){
            ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        }
        //ftp登录用户名，密码
        ftpClient.login(userName, password);
        reply = ftpClient.getReplyCode();
        if(!FTPReply.isPositiveCompletion(reply)){
            ftpClient.disconnect();
            throw new IOException("connect fail: " + reply);
        }


        // Only the first word of the SYST reply is used as the parser key, e.g. "UNIX Type: L8"
        // gives "UNIX".
        FTPClientConfig conf = new FTPClientConfig(
                ftpClient.getSystemType().split(" ")[0]);

        conf.setServerLanguageCode("zh");

        // Configuration follows login because the system type is only queried after connecting.
        ftpClient.configure(conf);

        //被动模式FTP
        ftpClient.enterLocalPassiveMode();
        //以2进制传送
        ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

        Log.d("ftp", "login");
    }

    /**
     * 关闭ftp服务器连接
     *
     * @throws IOException
     */

    public void closeConnect() throws IOException{

        // Logout is sent before disconnect so the server closes the session cleanly.
        if(ftpClient!=null){
            ftpClient.logout();
            ftpClient.disconnect();
            Log.d("ftp", "logout");
        }

    }

    public List<FTPFile> listFiles(String remotePath) throws IOException {
        //以数组的形式得到指定目录下的文件集合
        FTPFile[] files = ftpClient.listFiles(remotePath);

        //将数组中的ftp文件添加到集合list里，只留这次的结果
        list.clear();
        // The array is copied into the shared list, so the returned list is never null, only
        // empty.
        for(FTPFile file:files) {
            list.add(file);
        }
        return list;
    }

    /**
     * 下载远程的版本文件并解析
     *
     */
    public Version getVersion( String serverPath,  String fileName) {
        // Returns null when retrieval or Version.parseJson throws; callers must treat null as no
        // version.
        Version version = null;

        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            ftpClient.retrieveFile(serverPath + fileName, os);
            String json = os.toString("utf8").trim();

            version = Version.parseJson(json);
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                os.close();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        return version;

    }

    /**
     * 下载单个文件，不带进度回调
     *
     */
    public boolean downloadSingleFile( String serverPath,  String localPath,  String fileName ) {
        boolean success = false;

        try {
            FTPFile[] files = ftpClient.listFiles(serverPath);


            // Only an empty listing of serverPath is rejected here; whether fileName exists is
            // decided by retrieveFile's result.
            if(files.length == 0) {
                return success;
            }else {
                //生成本地目录
                File localDir=new File(localPath);
                if(!localDir.exists()){
                    localDir.mkdirs();
                }
                String localFilePath = localPath + fileName;

                File localFile = new File(localFilePath);
                // Any existing local copy is removed first, so a failed download never leaves old
                // contents behind.
                if(localFile.exists()) {
                    localFile.delete();
                }
                OutputStream os = new FileOutputStream(localFile);
                try {
                    //ftp下载保存文件
                    success = ftpClient.retrieveFile(serverPath+fileName, os);
                } finally {
                    // The stream is closed before deleting, and a partial file is removed whenever
                    // retrieveFile did not report success, including when it threw.
                    os.close();
                    if (!success) {
                        localFile.delete();
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * 下载单个文件，带进度回调
     * @param remotePath ftp服务上的地址
     * @param localPath 保存到本地的位置
     * @param fileName
     */
    public void downloadSingleFile(String remotePath, String localPath, String fileName,
                                   DownLoadProgressListener listener) {

        try {

            FTPFile[] fs = ftpClient.listFiles(remotePath);

            // An empty directory listing and a missing name both end in onFileNotExit, and in both
            // cases onFinish still follows.
            if (fs.length == 0) {
                listener.onFileNotExit();
            } else {

                //生成本地目录
                File localDir = new File(localPath);
                if (!localDir.exists()) {
                    localDir.mkdirs();
                }

                // 循环判断所有文件
                String localFilePath = localPath + fileName;
                boolean found = false;
                // Default divisor until the matching entry's real size replaces it; progress
                // percentages are computed against this value.
                long lSize = 100;
                for (FTPFile ff : fs) {
                    if (ff.getName().equals(fileName)) {
                        lSize = ff.getSize();
                        found = true;
                    }
                }

                if (!found) {
                    listener.onFileNotExit();
                } else {

                    // 本地文件
                    File localFile = new File(localFilePath);

                    long localSize = 0;
                    // Deleting first means the append-mode stream below starts from an empty file,
                    // and localSize stays 0, so the restart offset asks for the whole file.
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                    long percent = 0;
                    long currentSize = 0;
                    // 开始准备下载文件
                    OutputStream out = new FileOutputStream(localFile, true);
                    InputStream input = null;
                    try {
                        ftpClient.setRestartOffset(localSize);
                        input = ftpClient.retrieveFileStream(remotePath+fileName);
                        byte[] b = new byte[1024];
                        int length = 0;

                        // A zero-length remote file returns -1 at once, so the loop body and its
                        // division never run.
                        while ((length = input.read(b)) != -1) {
                            out.write(b, 0, length);
                            currentSize = currentSize + length;
                            // 百分比变化时回调
                            if (currentSize * 100 / lSize != percent) {
                                // Progress is reported only when the integer percentage changes:
                                // with a size of 2048, the first 1024-byte chunk gives 50 and the
                                // second gives 100, two callbacks in all.
                                percent = currentSize * 100 / lSize;
                                listener.onDownLoadProgress(percent);
                            }
                        }
                        out.flush();
                    } finally {
                        out.close();
                        if (input != null) {
                            input.close();
                        }
                    }
                    // After retrieveFileStream the streams are closed first, then
                    // completePendingCommand reads the server's final transfer reply; without it
                    // the next command on this client would get the pending reply.
                    if (ftpClient.completePendingCommand()) {
                        listener.onSuccess(new File(localFilePath));
                    } else {
                        listener.onFaile();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onFaile();
        }finally {
            listener.onFinish();
        }
    }


}
