// Stand-in for the platform's form show types (how a child form opens).
package kd.bos.form;

public enum ShowType {
    Modal,
    InContainer
}
