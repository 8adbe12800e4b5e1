/*
 * Holds one contact's name, number and group, plus two keypad-digit strings derived from the name
 * for T9-style search. setName fills them by converting the name to its initials and to its full
 * pinyin with Hanzi2PinYinUtil, lowercasing, and mapping each letter to a phone key with
 * strTo9Number. ContactSearch reads these digit strings and overwrites group on literal matches.
 * setLookUpKey, setPhotoId and setSortKey have empty bodies, so those values are not kept.
 */
package cn.obtezo.phone;

import cn.obtezo.utils.Hanzi2PinYinUtil;

public class Contact {
    private String name;
    private String number;
    /**
     * Keypad digits of the name's initials; set by setName or directly by its setter.
     */
    private String jianpinNumber;
    /**
     * Keypad digits of the name's full pinyin, used for searches of any length.
     */
    private String quanpinNumber;
    /**
     * ContactSearch overwrites this with the search key when a number-prefix search matches.
     */
    private String group;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // If getFirstChar returns "ZS", the lowercased "zs" maps to "97"; the digit fields are
        // only recomputed here, so renaming must go through setName.
        jianpinNumber = strTo9Number(Hanzi2PinYinUtil.getFirstChar(name).toLowerCase());
        quanpinNumber = strTo9Number(Hanzi2PinYinUtil.getPinYin(name).toLowerCase());
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Empty bodies: the key, photo id and sort key are accepted and dropped.
     */
    public void setLookUpKey(String key) {
    }

    public void setPhotoId(Long photoId){

    }
    public String getGroup() {
        return group;
    }
    public void setGroup(String id) {
        group = id;
    }
    public void setSortKey(String key) {

    }
    public String getJianpinNumber() {
        return jianpinNumber;
    }

    public void setJianpinNumber(String jianpinNumber) {
        this.jianpinNumber = jianpinNumber;
    }

    public String getQuanpinNumber() {
        return quanpinNumber;
    }

    public void setQuanpinNumber(String quanpinNumber) {
        this.quanpinNumber = quanpinNumber;
    }

    // Maps lowercase letters to phone keypad digits; other characters are skipped
    public static String strTo9Number(String str){
        // A null or empty input yields "" rather than null.
        if (str == null || str.isEmpty()){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i< str.length(); i++){
            // Characters outside a to z, such as spaces or digits, add nothing, so "li ming"
            // becomes "546464".
            switch (str.charAt(i)){
                case 'a':
                case 'b':
                case 'c':
                    sb.append("2");
                    break;
                case 'd':
                case 'e':
                case 'f':
                    sb.append("3");
                    break;
                case 'g':
                case 'h':
                case 'i':
                    sb.append("4");
                    break;
                case 'j':
                case 'k':
                case 'l':
                    sb.append("5");
                    break;
                case 'm':
                case 'n':
                case 'o':
                    sb.append("6");
                    break;
                case 'p':
                case 'q':
                case 'r':
                case 's':
                    sb.append("7");
                    break;
                case 't':
                case 'u':
                case 'v':
                    sb.append("8");
                    break;
                case 'w':
                case 'x':
                case 'y':
                case 'z':
                    sb.append("9");
                    break;

            }
        }
        return sb.toString();
    }

}
