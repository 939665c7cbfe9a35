// Stand-in for the platform's attachment description: file name, stored path, size and the
// attachment panel key on the bill.
package kd.bos.servicehelper;

public class AttDto {
    private String path;
    private String fileName;
    private String attKey;
    private long size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAttKey() {
        return attKey;
    }

    public void setAttKey(String attKey) {
        this.attKey = attKey;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
