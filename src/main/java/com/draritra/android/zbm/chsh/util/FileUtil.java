/*
 * Reads files into byte arrays or Base64 text, writes byte arrays or decoded Base64 back to disk,
 * and lists a directory as FileInfo records. fileToBase64 builds on File2byte, and base64ToFile
 * builds on byte2File. File2byte reports failure by returning null, while byte2File prints the
 * error and rethrows it. Every method is static and no state is kept between calls; listFile sorts
 * only when mode equals LIST_FILE_MODE_TIME_ASC.
 */
package com.draritra.android.zbm.chsh.util;

import android.util.Base64;

import com.draritra.android.zbm.chsh.other.FileInfo;
import com.draritra.android.zbm.chsh.other.FileOrderByCreatetime;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileUtil {

    /**
     * Mode value that makes listFile sort with FileOrderByCreatetime; any other int keeps the
     * order listFiles returns, which File does not define.
     */
    public static int LIST_FILE_MODE_TIME_ASC = 1;

    /**
     * Copies the whole file into memory 1024 bytes at a time through a growing
     * ByteArrayOutputStream. Returns null when the file is missing or a read fails, printing the
     * stack trace instead of throwing, so callers must check for null.
     */
    public static byte[] File2byte(String filePath) {
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            // toByteArray still works after close, because closing a ByteArrayOutputStream has no
            // effect on its contents.
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * 实现base64的方法对图片函进行编码和图片处理
     *
     * @param filePath 本地的图片或语言路径+文件名
     * @return
     */
    public static String fileToBase64(String filePath) {
        byte[] imgData = File2byte(filePath);
        // Base64.DEFAULT wraps the output with a line break every 76 characters, so the string
        // contains newlines; decoding with DEFAULT, as base64ToFile does, accepts them.
        String imgDataBase64 = new String(Base64.encode(imgData, Base64.DEFAULT));
        return imgDataBase64;
    }

    /**
     * 把Base64文件转成图片
     *
     * @param base64str
     * @param filePath
     * @param fileName
     * @throws Exception
     */
    public static void base64ToFile(String base64str, String filePath, String fileName) throws Exception {
        // Base64.decode throws IllegalArgumentException on malformed input, which reaches the
        // caller before anything is written.
        byte[] data = Base64.decode(base64str, Base64.DEFAULT);
        byte2File(data, filePath, fileName);
    }

    /**
     * Writes buf as the entire content of filePath + separator + fileName, creating missing
     * directories and replacing any existing file, e.g. "out" and "a.png" give out/a.png. Any
     * failure is printed and then rethrown.
     */
    public static void byte2File(byte[] buf, String filePath, String fileName) throws Exception {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            File dir = new File(filePath);
            if (!dir.exists()) {//判断文件目录是否存在
                // If mkdirs cannot create the directory, the FileOutputStream below throws and the
                // catch reports it.
                dir.mkdirs();
            }
            File file = new File(filePath + File.separator + fileName);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(buf);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The buffered stream is closed first so that its buffer is flushed into fos. Closing
            // fos afterwards is harmless, because BufferedOutputStream.close has already closed
            // it.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one FileInfo per direct child, files and subdirectories alike with no recursion,
     * holding its name, path and last-modified millis. path must name an existing directory, since
     * listFiles returns null otherwise.
     */
    public final static List<FileInfo> listFile(String path, int mode) {
        File quDir = new File(path);
        File[] lf = quDir.listFiles();
        ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
        for (int i = 0; i < lf.length; i++) {
            File file = lf[i];
            FileInfo fileInfo = new FileInfo();
            fileInfo.fileName = file.getName();
            fileInfo.path = file.getPath();
            fileInfo.lastModified = file.lastModified();
            fileList.add(fileInfo);
        }
        if (mode == LIST_FILE_MODE_TIME_ASC) {
            Collections.sort(fileList, new FileOrderByCreatetime());
        }
        return fileList;
    }
}
