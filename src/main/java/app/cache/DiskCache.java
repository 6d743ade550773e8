/*
 * Stores each string value as a UTF-8 file in one directory, named by the SHA-256 hex of its key,
 * and keeps the file count at or below maxFiles by deleting the least recently modified files
 * after each write. putString reads first to skip rewriting an identical value, then writes, then
 * evicts.
 */
package app.cache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 磁盘缓存类，实现了 Cache 接口。
 * 该类提供了将缓存数据存储到磁盘上的基本功能，并限制了最大文件数量以管理空间使用。
 */
public class DiskCache implements Cache {

    /** 缓存文件存放的目录。 */
    public final File directory;

    /** 缓存目录中允许的最大文件数量。 */
    public final int maxFiles;

    /**
     * 构造函数初始化磁盘缓存。
     *
     * @param directory 缓存文件存放的目录。
     * @param maxFiles 缓存目录中允许的最大文件数量。
     */
    public DiskCache(File directory, int maxFiles) {
        this.directory = directory;
        this.maxFiles = maxFiles;
        // 如果缓存目录不存在，则新建
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    public synchronized String getString(String key) {
        File file = fileFor(key); // 获取键对应的缓存文件
        // A missing file means the key was never written or was evicted; read errors also yield
        // null after the stack trace prints.
        if (!file.exists()) {
            return null; // 文件不存在，返回空
        }
        try {
            // 读取文件内容并返回
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace(); // 打印异常信息
        }
        return null;
    }

    /**
     * 获取指定键的缓存文件。
     *
     * @param key 缓存键。
     * @return 缓存文件。
     */
    public final File fileFor(String key) {
        // 使用键的哈希值作为文件名
        return new File(directory, sha256Hex(key));
    }

    private static String sha256Hex(String key) {
        try {
            // Each of the 32 digest bytes becomes two lowercase hex digits; %02x prints a byte as
            // unsigned, so -1 gives "ff" and every name is 64 characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void putString(String key, String value) {
        File file = fileFor(key); // 获取键对应的缓存文件
        // This call re-enters the same monitor, which synchronized allows because it is reentrant.
        String cachedValue = getString(key); // 检查缓存中是否已存在相同的值
        if (value.equals(cachedValue)) {
            return; // 值相同，不进行写入操作
        }
        // With no open options the writer creates the file or truncates an existing one.
        try (BufferedWriter writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            writer.write(value); // 写入文件
        } catch (IOException e) {
            e.printStackTrace(); // 打印异常信息
        }
        // Eviction counts every file in the directory and runs even when the write failed.
        evictOldest(); // 尝试清除最旧的缓存文件以管理空间
    }

    /**
     * 根据文件最后修改时间清除最旧的缓存文件。
     */
    public final void evictOldest() {
        File[] files = directory.listFiles();
        if (files != null && files.length > maxFiles) {
            // Oldest first: with maxFiles 200 and 203 files, the first three after sorting are
            // deleted.
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            int filesToDelete = files.length - maxFiles;
            for (int i = 0; i < filesToDelete; i++) {
                files[i].delete();
            }
        }
    }

    @Override
    public Object get(Object key) {
        return getString((String) key);
    }

    @Override
    public void put(Object key, Object value) {
        putString((String) key, (String) value);
    }
}
