/*
 * Serializable company and insurance-type record; the fixed serialVersionUID keeps serialized
 * instances matching across compatible class changes.
 */
package com.lanvofen.android.ym.entity;

import java.io.Serializable;

public class CompanyInsuranceBean implements  Serializable{
    private static final long serialVersionUID = 533447297553484517L;
    public int companyid;
    public String companyname;
    public int typeid;
    public String typename;
    public int companytypeid;
}
