/*
 * Abstract base for these protocols that adds ModelCode, the table translating a ProtocolModel's
 * own code into the 16-bit code written on the wire; its single entry maps model code 100 to
 * protocol code 0x0002 for location data.
 */
package com.lanvofen.android.ferace.protocol;

import android.content.Context;

import com.lanvofen.commcenter.protocol.Protocol;

public abstract class Protocols extends Protocol {

    protected enum ModelCode {

        Location((short) (0x0002),100);

        private Short protocolsCode;
        private Integer canCode;

        ModelCode(Short protocolsCode,Integer canCode){
            this.protocolsCode = protocolsCode;
            this.canCode = canCode;
        }

        public Short getProtocolsCode() {
            return protocolsCode;
        }

        public Integer getCanCode() {
            return canCode;
        }

        /**
         * Linear scan of the entries that returns -1 when none matches, including for a null
         * argument, since equals then never succeeds.
         */
        public static Short getInstance(Integer canCode){
            short protocolsCode = -1;
            ModelCode[] codes = ModelCode.values();
            for (ModelCode bean : codes) {
                Short protocolsCoded = bean.getProtocolsCode();
                Integer canCoded = bean.getCanCode();
                if(canCoded.equals(canCode)){
                    protocolsCode = protocolsCoded;
                    break;
                }
            }
            return protocolsCode;
        }

    }

    public Protocols(Context c) {
        super(c);
    }
}
