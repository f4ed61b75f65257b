/*
 * Makes random changes under a given folder, creating, appending to, moving and deleting files and
 * creating, moving and deleting nested folders, and mirrors a folder tree into the public
 * Documents directory. Each random operation collects candidates with the recursive getAllFiles or
 * getAllFolders, then picks one with a new Random; the name helpers build random file and folder
 * names. writeFileAndFolderToDocuments creates missing folders, deletes extra ones, copies files
 * whose SHA-1 differs, deletes extra files, then shows a Toast.
 */
package com.xiaomi.cloudkit.filesync.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.xiaomi.cloudkit.common.utils.CKLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class OperateFileManager {

    public static final String TAG = "CloudkitLog_OperateFileManager";

    // 增加文件
    public static String generateNewFile(String rootFolder) {

        // The work runs on a new thread, so "" is returned at once, before any file exists, and
        // failures are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {

                List<String> allFolders = new ArrayList<>();

                // getAllFolders includes rootFolder itself, so files may land directly in it; a
                // missing or non-directory root gives an empty list.
                getAllFolders(new File(rootFolder), allFolders);

                if (allFolders.isEmpty()) {

                    CKLogger.d(TAG, "No folders found in the root folder.");

                    return;

                }

                Random random = new Random();

                int index = random.nextInt(allFolders.size());

                String folderPath = allFolders.get(index);

                CKLogger.d(TAG, folderPath);

                String folderName = new File(folderPath).getName();

                // Ten files per call, named folder name, "-", timestamp with a 0–99 suffix, "--",
                // another 0–99 number, ".txt"; FileWriter truncates a file that already has that
                // name.
                for (int i = 0; i < 10; i++) {

                    String baseName = generateFileName();

                    String fileName = new StringBuilder(folderName).append("-")
                            .append(baseName)
                            .append("--")
                            .append(random.nextInt(100))
                            .append(".txt")
                            .toString();

                    File newFile = new File(folderPath, fileName);

                    // A failed write is logged and the loop moves on to the next file.
                    try (Writer writer = new FileWriter(newFile.getAbsoluteFile())) {
                        writer.write(generateFileName());
                        writer.write("\n");
                    } catch (IOException e) {
                        CKLogger.d(TAG, "file exception " + e);
                    }

                    CKLogger.d(TAG, "create new file -----------> " + newFile.getAbsolutePath());
                }
            }
        }).start();
        return "";
    }

    // 修改文件
    public static String modifyFile(String folderPath) {
        List<String> allFiles = new ArrayList<>();
        // If folderPath is not a directory, getAllFiles returns folderPath itself as the only
        // entry.
        getAllFiles(new File(folderPath), allFiles);

        if (allFiles.isEmpty()) {
            CKLogger.d(TAG, "No files found to modify.");
            return "";
        }

        Random random = new Random();
        int index = random.nextInt(allFiles.size());
        String filePath = allFiles.get(index);

        File modifyFile = new File(filePath);

        // true opens in append mode, so each call adds one line and keeps the old content.
        try (Writer writer = new FileWriter(modifyFile.getAbsoluteFile(), true)) {
            writer.write(generateFileName());
            writer.write("\n");
        } catch (IOException e) {
            CKLogger.d(TAG, "file exception " + e);
            return "";
        }

        CKLogger.d(TAG, "modify file -----------> " + filePath);
        return filePath;
    }

    // 移动或重命名文件
    public static boolean moveFile(String folderPath) {
        List<String> allFiles = new ArrayList<>();
        getAllFiles(new File(folderPath), allFiles);

        if (allFiles.isEmpty()) {
            CKLogger.d(TAG, "No files found to move.");
            return false;
        }

        Random random = new Random();
        int index = random.nextInt(allFiles.size());
        String oldFilePath = allFiles.get(index);

        File oldFile = new File(oldFilePath);

        List<String> allFolders = new ArrayList<>();
        getAllFolders(new File(folderPath), allFolders);

        if (allFolders.isEmpty()) {
            CKLogger.d(TAG, "No folders found to move the file to.");
            return false;
        }

        int folderIndex = random.nextInt(allFolders.size());
        String targetFolderPath = allFolders.get(folderIndex);

        String newFileName = new StringBuilder(new File(targetFolderPath).getName()).append("_")
                .append(generateRandomString()).append(".txt").toString();

        File newFile = new File(targetFolderPath, newFileName);

        boolean isMove = oldFile.renameTo(newFile);

        CKLogger.d(TAG, "move file , old path = " + oldFilePath + " ,new path = " + newFile.getAbsolutePath() + " is move = " + isMove);

        return isMove;
    }

    // 删除文件
    public static boolean deleteFile(String folderPath) {
        List<String> allFiles = new ArrayList<>();
        getAllFiles(new File(folderPath), allFiles);

        if (allFiles.isEmpty()) {
            CKLogger.d(TAG, "No files found to delete.");
            return false;
        }

        Random random = new Random();
        int index = random.nextInt(allFiles.size());
        String filePath = allFiles.get(index);

        File deleteFile = new File(filePath);

        boolean delete = deleteFile.delete();

        CKLogger.d(TAG, "delete file -----------> " + filePath + " ,delete = " + delete);

        return delete;
    }

// -----------------------分割-----------------------

    // 新增文件夹
    public static String generateNewFolderPath(String folderPath) {
        Random random = new Random();

        int level = 1 + random.nextInt(5);  // 生成1到5之间的随机数作为层级

        StringBuilder newPath = new StringBuilder(folderPath);

        for (int i = 0; i < level; i++) {
            String levelString = generateRandomStringByLevel(i);
            // 使用 File.separator 确保路径分隔符的正确性
            newPath.append(File.separator).append(levelString);
        }

        File newFile = new File(newPath.toString());

        if (!newFile.exists()) {
            newFile.mkdirs();
        }

        CKLogger.d(TAG, "create new dir path -----------> " + newPath);

        return newPath.toString();
    }

    // 移动文件夹
    public static boolean moveFolder(String folderPath) {
        List<String> allFolders = new ArrayList<>();
        getAllFolders(new File(folderPath), allFolders);

        if (allFolders.isEmpty()) {
            CKLogger.d(TAG, "No folders found to move.");
            return false;
        }

        Random random = new Random();
        int index = random.nextInt(allFolders.size());
        String oldFolderPath = allFolders.get(index);
        File oldFolder = new File(oldFolderPath);

        int level = 1 + random.nextInt(5);  // 生成1到5之间的随机数作为层级

        StringBuilder newPath = new StringBuilder(folderPath);

        for (int i = 0; i < level; i++) {
            String levelString = generateRandomStringByLevel(i);
            newPath.append(File.separator).append(levelString);
        }

        File newLocation = new File(newPath.toString());

        newLocation.getParentFile().mkdirs();

        boolean isRenameTo = oldFolder.renameTo(newLocation);

        CKLogger.d(TAG, "move fold ,old path = " + oldFolderPath + " ,new fold = " + newPath + " , is rename to = " + isRenameTo);

        return isRenameTo;
    }

    // 通过 Files.move 移动文件夹
    public static boolean moveFolderByPaths(String folderPath) {
        List<String> allFolders = new ArrayList<>();
        getAllFolders(new File(folderPath), allFolders);

        Random random = new Random();
        int index = random.nextInt(allFolders.size());
        String oldFolderPath = allFolders.get(index);
        Path oldPath = Paths.get(oldFolderPath);

        int level = 1 + random.nextInt(5);  // 生成1到5之间的随机数作为层级

        StringBuilder newPath = new StringBuilder(folderPath);

        for (int i = 0; i < level; i++) {
            String levelString = generateRandomStringByLevel(i);
            newPath.append(File.separator).append(levelString);
        }

        Path targetPath = Paths.get(newPath.toString());

        try {
            Files.createDirectories(targetPath.getParent());
            Files.move(oldPath, targetPath);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        CKLogger.d(TAG, "move fold ,old path = " + oldFolderPath + " ,new fold = " + newPath);

        return true;
    }

    // 删除文件夹
    public static boolean deleteFolders(String folderPath) {
        List<String> allFolders = new ArrayList<>();
        getAllFolders(new File(folderPath), allFolders);

        if (allFolders.isEmpty()) {
            CKLogger.d(TAG, "No folders found to delete.");
            return false;
        }

        Random random = new Random();
        int index = random.nextInt(allFolders.size());
        String folderPathToDelete = allFolders.get(index);
        Map<String, Boolean> deleteFolderSet = new HashMap<>();
        deleteFolder(new File(folderPathToDelete), deleteFolderSet);

        CKLogger.d(TAG, "delete folders from path -----------> " + folderPathToDelete + " ,all = " + deleteFolderSet);

        for (Boolean e : deleteFolderSet.values()) {

            if (!e) {

                return false;
            }
        }

        return true;
    }


    // 辅助方法：生成文件名
    private static String generateFileName() {
        Random random = new Random();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-dd-HH_mm_ss", Locale.CHINESE);

        String fileName = simpleDateFormat.format(new Date());

        fileName += random.nextInt(100);

        return fileName;
    }

    // 辅助方法：生成随机字符串
    private static String generateRandomString() {
        StringBuilder sb = new StringBuilder("___");
        String characters = "abcdefghijklmnopqrstuvwxyz";
        Random random = new Random();
        int length = random.nextInt(2) + 1;
        for (int i = 0; i < length; i++) {
            sb.append(characters.charAt(random.nextInt(characters.length())));
        }
        return sb.toString();
    }

    // 辅助方法：按层级生成文件夹名
    private static String generateRandomStringByLevel(int i) {

        StringBuilder sb = new StringBuilder();

        String characters = "abcdefghijklmnopqrstuvwxyz";

        Random random = new Random();

        int length = random.nextInt(2) + 1;

        for (int j = 0; j < length; j++) {

            sb.append(characters.charAt(random.nextInt(characters.length())));

        }

        return new StringBuilder().append(i).append("文件夹").append(" ").append(sb.toString()).toString();
    }



    // 递归方法：获取所有文件
    private static void getAllFiles(File directory, List<String> fileList) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    getAllFiles(file, fileList);
                }
            }
        } else {
            fileList.add(directory.getAbsolutePath());
        }
    }

    // 递归方法：获取所有文件夹
    private static void getAllFolders(File directory, List<String> folderList) {
        if (directory.isDirectory()) {
            folderList.add(directory.getAbsolutePath());
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    getAllFolders(file, folderList);
                }
            }
        }
    }

    // 递归方法：删除文件夹
    public static void deleteFolder(File folder, Map<String, Boolean> deleteFolderSet) {
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    deleteFolder(file, deleteFolderSet);
                }
            }
        }
        boolean delete = folder.delete();

        deleteFolderSet.put(folder.getAbsolutePath(), delete);

    }

    /**
     * Each relative path is found by dropping the first documentFile.length() characters, so every
     * path under rootFolder must start with documentFile. Example: documentFile "/d/src", folder
     * "/d/src/a" gives "/a", mirrored as Documents plus "/a".
     */
    public static void writeFileAndFolderToDocuments(Context context, String rootFolder, String documentFile) {

        // 首先列举出当前 rootFolder 下的所有文件夹

        // 列举当前所有本地文件夹
        ArrayList<String> allFolders = new ArrayList<>();
        getAllFolders(new File(rootFolder), allFolders);


        // 获取文档文件夹的文件夹列表
        String externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
        ArrayList<String> documentFolders = new ArrayList<>();
        getAllFolders(new File(externalStoragePublicDirectory), documentFolders);

        // 把 allFolders 转为文档文件夹下对应的路径列表
        ArrayList<String> curAllRelativeFolders = new ArrayList<>();
        for (String curFolder : allFolders) {
            String curRelativeFolderPath = curFolder.substring(documentFile.length());
            File folderFullPath = new File(externalStoragePublicDirectory + curRelativeFolderPath);

            CKLogger.d(TAG, "write dir = " + folderFullPath.getAbsolutePath());
            if (!folderFullPath.exists()) {
                folderFullPath.mkdirs();
            }

            curAllRelativeFolders.add(folderFullPath.getAbsolutePath());
        }

        // Documents folders with no counterpart under rootFolder are extra; the Documents root,
        // which getAllFolders lists first, is kept.
        documentFolders.removeAll(curAllRelativeFolders);

        documentFolders.remove(externalStoragePublicDirectory);

        // 现在都是冗余文件夹了，把它们都删除掉，但是一层层删，不能直接删除根目录
        for (String folderName : documentFolders) {
            Map<String, Boolean> deleteMap = new HashMap<>();
            // Deleting a parent can remove later entries first; deleteFolder on a missing path
            // just records false.
            deleteFolder(new File(folderName), deleteMap);
        }

        // -------------------------------------------------------------------------------------------------------------------------------

        // 列举 rootFolder 下的所有文件，依次写入到 documentFolder 中
        ArrayList<String> allFiles = new ArrayList<>();
        getAllFiles(new File(rootFolder), allFiles);

        ArrayList<String> documentNewAddPaths = new ArrayList<>();

        ArrayList<String> documentFiles = new ArrayList<>();
        // Listed before copying, so only files already in Documents can be deleted as extra below.
        getAllFiles(new File(externalStoragePublicDirectory), documentFiles);

        for (String fileString : allFiles) {

            String replace = fileString.substring(documentFile.length());

            File srcFile = new File(fileString);

            File dstFile = new File(externalStoragePublicDirectory + replace);

            documentNewAddPaths.add(dstFile.getAbsolutePath());

            CKLogger.d(TAG, "write file = " + dstFile.getAbsolutePath());

            String srcSha1 = Encode.SHA1Encode(srcFile);

            String desSha1 = Encode.SHA1Encode(dstFile);

            // Copies only when the two SHA-1 results differ, so unchanged files are not rewritten.
            if (srcSha1.equals(desSha1)) {
                //本地文件与目标文件的 sha1 值相等，表明内容没变，无需修改，跳过
                CKLogger.d(TAG, "local sha1 equals des sha1 = " + srcFile.getAbsolutePath());
            } else {
                // 本地文件与目标文件的 sha1 值不等，直接覆盖写入文件到目标文件中去
                CKLogger.d(TAG, "start write file to document ------------------------------> " + srcFile.getAbsolutePath());
                // FileOutputStream truncates the destination before the 1 KB chunked copy; an
                // IOException stops the sync with IllegalStateException after earlier files were
                // written.
                try (FileInputStream inputStream = new FileInputStream(srcFile); // 源文件输入流
                     FileOutputStream outputStream = new FileOutputStream(dstFile)) { // 目标文件输出流
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) > 0) { // 循环读取数据并写入目标文件
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                } catch (IOException e) {
                    CKLogger.d(TAG, "ERROR:" + e);
                    throw new IllegalStateException();
                }
            }
        }

        // 删除冗余文件
        documentFiles.removeAll(documentNewAddPaths);

        // Deletes files that were in Documents before the sync but map to no file under
        // rootFolder; results are ignored.
        for (String redundantFile: documentFiles) {

            new File(redundantFile).delete();

        }

        // Toast needs a thread with a Looper, normally the main thread, so this method must be
        // called from one.
        Toast.makeText(context, "operate file and folder end", Toast.LENGTH_SHORT).show();

    }

}
