// Stand-in for the platform's base control metadata: id, key and style.
package kd.bos.metadata.form;

public class ControlAp {
    private String id;
    private String key;
    private Style style;

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setStyle(Style style) {
        this.style = style;
    }
}
