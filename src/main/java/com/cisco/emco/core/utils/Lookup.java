package com.cisco.emco.core.utils;

import java.io.Serializable;

/**
 * Holds a single lookup (LOV) value with its attributes.
 */
public class Lookup implements Serializable {
    /**
     * The LOV type of this object.
     */
    private String mLookupType;
    /**
     * The LOV code.
     */
    private String mLookupCode;
    /**
     * The meaning for the LOV.
     */
    private String mMeaning;
    /**
     * Is this LOV enabled?
     */
    private String mEnabledFlag;
    /**
     * Description of this LOV.
     */
    private String mDescription;
    /**
     * structure attribute 1
     */
    private String mAttribute1;
    /**
     * structure attribute 2
     */
    private String mAttribute2;
    /**
     * structure attribute 3
     */
    private String mAttribute3;
    /**
     * structure attribute 4
     */
    private String mAttribute4;
    /**
     * structure attribute 5
     */
    private String mAttribute5;
    /**
     * structure attribute 6
     */
    private String mAttribute6;
    /**
     * structure attribute 7
     */
    private String mAttribute7;
    /**
     * structure attribute 8
     */
    private String mAttribute8;
    /**
     * structure attribute 9
     */
    private String mAttribute9;
    /**
     * structure attribute 10
     */
    private String mAttribute10;
    /**
     * structure attribute 11
     */
    private String mAttribute11;
    /**
     * structure attribute 12
     */
    private String mAttribute12;
    /**
     * structure attribute 13
     */
    private String mAttribute13;
    /**
     * structure attribute 14
     */
    private String mAttribute14;
    /**
     * structure attribute 15
     */
    private String mAttribute15;
    /**
     * structure attribute 16
     */
    private String mAttribute16;
    /**
     * structure attribute 17
     */
    private String mAttribute17;
    /**
     * structure attribute 18
     */
    private String mAttribute18;
    /**
     * structure attribute 19
     */
    private String mAttribute19;
    /**
     * structure attribute 20
     */
    private String mAttribute20;
    /**
     * The text for this LOV.
     */
    private String mText;

    /**
     * Constructor that sets only the first two attributes.
     */
    public Lookup(String aAttribute1, String aAttribute2) {
        // This constructor leaves every other field null. Attribute getters return "" for those
        // fields, while the other getters return null.
        mAttribute1 = aAttribute1;
        mAttribute2 = aAttribute2;
    }

    /**
     * Constructor that sets all members.
     * @param aLookupType                   The LOV type.
     * @param aLookupCode                   The LOV code.
     * @param aMeaning                      The Meaning of the LOV.
     * @param aEnabledFlag                  Is this lov enabled
     * @param aDescription                  The description for this LOV.
     */
    public Lookup(String aLookupType, String aLookupCode, String aMeaning, String aEnabledFlag, String aDescription, String aAttribute1, String aAttribute2, String aAttribute3, String aAttribute4, String aAttribute5, String aAttribute6, String aAttribute7, String aAttribute8, String aAttribute9, String aAttribute10, String aAttribute11, String aAttribute12, String aAttribute13, String aAttribute14, String aAttribute15, String aAttribute16, String aAttribute17, String aAttribute18, String aAttribute19, String aAttribute20, String aText) {
        // The arguments are assigned by position, so callers must pass all 26 values in the
        // declared order.
        mLookupType = aLookupType;
        mLookupCode = aLookupCode;
        mMeaning = aMeaning;
        mEnabledFlag = aEnabledFlag;
        mDescription = aDescription;
        mAttribute1 = aAttribute1;
        mAttribute2 = aAttribute2;
        mAttribute3 = aAttribute3;
        mAttribute4 = aAttribute4;
        mAttribute5 = aAttribute5;
        mAttribute6 = aAttribute6;
        mAttribute7 = aAttribute7;
        mAttribute8 = aAttribute8;
        mAttribute9 = aAttribute9;
        mAttribute10 = aAttribute10;
        mAttribute11 = aAttribute11;
        mAttribute12 = aAttribute12;
        mAttribute13 = aAttribute13;
        mAttribute14 = aAttribute14;
        mAttribute15 = aAttribute15;
        mAttribute16 = aAttribute16;
        mAttribute17 = aAttribute17;
        mAttribute18 = aAttribute18;
        mAttribute19 = aAttribute19;
        mAttribute20 = aAttribute20;
        mText = aText;
    }

    /**
     * Get the LOV type
     * @return                              The LOV type
     * @method                              getLookupType
     */
    public String getLookupType() {
        // This returns the stored value as is, which may be null.
        return mLookupType;
    }

    /**
     * Get the LOV code
     * @return                              The LOV code
     * @method                              getLookupCode
     */
    public String getLookupCode() {
        return mLookupCode;
    }

    /**
     * Get the Meaning of the LOV.
     * @return                              The meaning of the LOV.
     * @method                              getMeaning
     */
    public String getMeaning() {
        return mMeaning;
    }

    /**
     * Is the LOV enabled.
     * @return                              The enabled Flag
     * @method                              getEnabledFlag
     */
    public String getEnabledFlag() {
        return mEnabledFlag;
    }

    /**
     * Get the description of the LOV.
     * @return                              The description of the LOV.
     * @method                              getDescription
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * structure attribute 1
     * @return structure attribute 1
     */
    public String getAttribute_1() {
        // A null attribute is returned as "", so callers never receive null from any
        // getAttribute_n method.
        if (mAttribute1 == null) {
            return "";
        }

        return mAttribute1;
    }

    /**
     * structure attribute 2
     * @return structure attribute 2
     */
    public String getAttribute_2() {
        if (mAttribute2 == null) {
            return "";
        }

        return mAttribute2;
    }

    /**
     * structure attribute 3
     * @return structure attribute 3
     */
    public String getAttribute_3() {
        if (mAttribute3 == null) {
            return "";
        }

        return mAttribute3;
    }

    /**
     * structure attribute 4
     * @return structure attribute 4
     */
    public String getAttribute_4() {
        if (mAttribute4 == null) {
            return "";
        }

        return mAttribute4;
    }

    /**
     * structure attribute 5
     * @return structure attribute 5
     */
    public String getAttribute_5() {
        if (mAttribute5 == null) {
            return "";
        }

        return mAttribute5;
    }

    /**
     * structure attribute 6
     * @return structure attribute 6
     */
    public String getAttribute_6() {
        if (mAttribute6 == null) {
            return "";
        }

        return mAttribute6;
    }

    /**
     * structure attribute 7
     * @return structure attribute 7
     */
    public String getAttribute_7() {
        if (mAttribute7 == null) {
            return "";
        }

        return mAttribute7;
    }

    /**
     * structure attribute 8
     * @return structure attribute 8
     */
    public String getAttribute_8() {
        if (mAttribute8 == null) {
            return "";
        }

        return mAttribute8;
    }

    /**
     * structure attribute 9
     * @return structure attribute 9
     */
    public String getAttribute_9() {
        if (mAttribute9 == null) {
            return "";
        }

        return mAttribute9;
    }

    /**
     * structure attribute 10
     * @return structure attribute 10
     */
    public String getAttribute_10() {
        if (mAttribute10 == null) {
            return "";
        }

        return mAttribute10;
    }

    /**
     * structure attribute 11
     * @return structure attribute 11
     */
    public String getAttribute_11() {
        if (mAttribute11 == null) {
            return "";
        }

        return mAttribute11;
    }

    /**
     * structure attribute 12
     * @return structure attribute 12
     */
    public String getAttribute_12() {
        if (mAttribute12 == null) {
            return "";
        }

        return mAttribute12;
    }

    /**
     * structure attribute 13
     * @return structure attribute 13
     */
    public String getAttribute_13() {
        if (mAttribute13 == null) {
            return "";
        }

        return mAttribute13;
    }

    /**
     * structure attribute 14
     * @return structure attribute 14
     */
    public String getAttribute_14() {
        if (mAttribute14 == null) {
            return "";
        }

        return mAttribute14;
    }

    /**
     * structure attribute 15
     * @return structure attribute 15
     */
    public String getAttribute_15() {
        if (mAttribute15 == null) {
            return "";
        }

        return mAttribute15;
    }

    /**
     * structure attribute 16
     * @return structure attribute 16
     */
    public String getAttribute_16() {
        if (mAttribute16 == null) {
            return "";
        }

        return mAttribute16;
    }

    /**
     * structure attribute 17
     * @return structure attribute 17
     */
    public String getAttribute_17() {
        if (mAttribute17 == null) {
            return "";
        }

        return mAttribute17;
    }

    /**
     * structure attribute 18
     * @return structure attribute 18
     */
    public String getAttribute_18() {
        if (mAttribute18 == null) {
            return "";
        }

        return mAttribute18;
    }

    /**
     * structure attribute 19
     * @return structure attribute 19
     */
    public String getAttribute_19() {
        if (mAttribute19 == null) {
            return "";
        }

        return mAttribute19;
    }

    /**
     * structure attribute 20
     * @return structure attribute 20
     */
    public String getAttribute_20() {
        if (mAttribute20 == null) {
            return "";
        }

        return mAttribute20;
    }

    /**
     * Get the text for the LOV.
     * @return The text for the LOV.
     */
    public String getText() {
        // Unlike the attribute getters, this may return null.
        return mText;
    }
}
