/*
 * Groups a named attribute and its ID with a list of StandardEntity entries and a checked flag.
 * equals and hashCode are both built from attrName and aliAttrId, so the object can act as a
 * HashMap key or HashSet element as long as those two fields stay unchanged while it is stored.
 * The avs list and isCheck play no part in identity.
 */
package com.draretia.huiyanshihuo.home.model;

import java.util.List;

public class BigAttr {

    private String attrName;
    private List<StandardEntity> avs;
    private boolean isCheck;
    private String aliAttrId;

    public BigAttr(String aliAttrId, String attrName, List<StandardEntity> avs) {
        this.attrName = attrName;
        this.aliAttrId = aliAttrId;
        this.avs = avs;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public List<StandardEntity> getAvs() {
        return avs;
    }

    public void setAvs(List<StandardEntity> avs) {
        this.avs = avs;
    }

    public String getAliAttrId() {
        return aliAttrId;
    }

    public void setAliAttrId(String aliAttrId) {
        this.aliAttrId = aliAttrId;
    }

    @Override
    public boolean equals(Object o) {
        BigAttr ba = (BigAttr) o;
        return attrName.equals(ba.getAttrName()) && aliAttrId.equals(ba.getAliAttrId());
    }

    @Override
    public int hashCode() {
        return 31 * attrName.hashCode() + aliAttrId.hashCode();
    }
}
