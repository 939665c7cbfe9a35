/*
 * Reads cadre parameters through ExternalDataService.getCadreParam, either testing isopencadm
 * against CadreParamEnum.TDC or returning a cadm parameter by its code.
 */
package kd.tdc.cadm.bussiness.domain.baseconfig.service;

import java.util.Objects;

import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.common.enums.CadreParamEnum;

/**
 * description: 干部系统参数服务
 *
 */
public class CadreParamHelper {

    /**
     * 判断参数 isopencadm 是否为干部系统
     */
    public boolean getOpenCadm() {
        Object isOpenCadm = ExternalDataService.getCadreParam("hbss", "15", "isopencadm");
        // A null value yields false; equals runs on the returned value, so its type must match the
        // enum number's type.
        return Objects.nonNull(isOpenCadm) && isOpenCadm.equals(CadreParamEnum.TDC.getNumber());
    }

    /**
     * 获取干部参数
     *
     * @param number 参数编码
     */
    public Object getCadmParam(String number) {
        return ExternalDataService.getCadreParam("cadm", "34", number);
    }

}
