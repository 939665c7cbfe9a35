// Stand-in for the platform's file service: upload keeps the bytes at their path, in memory;
// read gives them back (null when nothing is stored there).
package kd.bos.fileservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FileService {
    private final Map<String, byte[]> files = new HashMap<>();

    public synchronized String upload(FileItem item) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try (InputStream in = item.getInputStream()) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new IllegalStateException("upload of " + item.getPath() + " failed: " + e.getMessage(), e);
        }
        files.put(item.getPath(), bytes.toByteArray());
        return item.getPath();
    }

    public synchronized byte[] read(String path) {
        return files.get(path);
    }
}
