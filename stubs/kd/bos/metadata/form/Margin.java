// Stand-in for the platform's control margin metadata (CSS lengths such as "8px").
package kd.bos.metadata.form;

public class Margin {
    private String top;

    public void setTop(String top) {
        this.top = top;
    }
}
