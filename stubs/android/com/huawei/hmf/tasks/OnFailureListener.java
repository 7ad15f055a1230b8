// Stand-in for Huawei's hmf task listener: gets a task's failure.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
