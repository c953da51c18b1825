/*
 * Gson-mapped, serializable audit progress reply. AuditProgressActivity reads step and status to
 * pick the waiting, failed or approved view, and shows info on failure.
 */
package cn.talrator.merchant.activity.material;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuditStepModle implements Serializable {

    @SerializedName("step")
    public int step;

    @SerializedName("status")
    public int status;

    @SerializedName("info")
    public String info;

    @Override
    public String toString() {
        return "AuditStepModle{" +
                "step=" + step +
                ", status=" + status +
                ", info='" + info + '\'' +
                '}';
    }
}
