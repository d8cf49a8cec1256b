package com.branoro.model;

import java.util.List;

/**
 * What the org server lets the signed-in user see of another user's card: the fields in the
 * order to show them (the standard ones such as FD_Mobile, whose presence allows the number to
 * be shown, and the organisation's extension fields), and where the user's phone number belongs
 * (phoneArea: its area number, province and city).
 */
public class VCardExtInfo {
    private List<Field> fieldList;
    private PhoneArea phoneArea;

    public List<Field> getFieldList() {
        return fieldList;
    }

    public PhoneArea getPhoneArea() {
        return phoneArea;
    }

    /**
     * One field of the card: its code, its name in the asked language, its category (how the
     * card shows it: 2 = the value is the user's extras entry of this code, -2 = a value to act
     * on, 3 = a link, other = plain text), its value and its place (seq).
     */
    public static class Field {
        private String fieldCode;
        private String fieldName;
        private int category;
        private String fieldValue;
        private int seq;

        public String getFieldCode() {
            return fieldCode;
        }

        public String getFieldName() {
            return fieldName;
        }

        public int getCategory() {
            return category;
        }

        public String getFieldValue() {
            return fieldValue;
        }

        public int getSeq() {
            return seq;
        }
    }

    public static class PhoneArea {
        private Integer number;
        private String province;
        private String city;

        public Integer getNumber() {
            return number;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }
    }
}
