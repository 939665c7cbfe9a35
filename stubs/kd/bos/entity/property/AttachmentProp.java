// Stand-in for the platform's attachment property: a multi-reference to attachment rows.
package kd.bos.entity.property;

public class AttachmentProp extends MulBasedataProp {
    public AttachmentProp(String name, int ordinal) {
        super(name, ordinal);
    }
}
