// Stand-in for the sibling app's task types for the HR thread pool (HRThreadExecutorService.execute).
package kd.tdc.tdcs.enums.common;

public enum TDCUnifiedTaskTypeEnum {
    TDC_CADM_REVIEWSENDMSGTASK
}
