// Stand-in for the platform's operation message: one error or validation message about one row.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    Object getPkValue();

    String getMessage();
}
