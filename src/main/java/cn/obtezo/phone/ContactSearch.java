/*
 * Filters a contact list against a typed key in one of two modes. Keys starting with 0, 1 or + are
 * matched literally as substrings of a contact's number or name. In that mode, each matching
 * contact's group is set to the key. Any other key is treated as keypad digits and compared with
 * the contact's precomputed initials and full-pinyin digit strings through containsWithNumber. A
 * new result list is returned, but the Contact objects in it are the caller's own.
 */
package cn.obtezo.phone;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactSearch {
    /**
     * A null or empty list returns an empty list; otherwise key must be non-null because
     * startsWith is called on it.
     */
    public static ArrayList<Contact> search(String key, List<Contact> contacts) {
        ArrayList<Contact> result = new ArrayList<>();
        if (contacts == null) {
            return result;
        }
        if (contacts.size() == 0) {
            return result;
        }
        // "138" takes the literal branch, while "546" takes the keypad-digit branch.
        if (key.startsWith("0") || key.startsWith("1") || key.startsWith("+")) {
            for(Contact contact : contacts){
                if((contact.getNumber()!=null) &&(contact.getName()!=null) &&((contact.getNumber().contains(key)) ||(contact.getName().contains(key)))){
                    // Mutates the shared Contact, so its group holds the last key that matched it.
                    contact.setGroup(key);
                    result.add(contact);
                }
            }
            return result;
        } else {
            for(Contact contact : contacts){
                if(containsWithNumber(contact,key)){
                    result.add(contact);
                }
            }
            return result;
        }
    }

    public static boolean containsWithNumber(Contact contact, String word){
        boolean isMatched = false;
        // An empty name or empty word counts as no match before any digit string is read.
        if( TextUtils.isEmpty(contact.getName())||TextUtils.isEmpty(word)){
            return isMatched;
        }
        // Initials are tried only for keys under 6 digits: "5464" checks initials and then full
        // pinyin, while "546464" checks full pinyin alone.
        if(word.length()<6) {
            isMatched = contact.getJianpinNumber().contains(word);
        }
        if(!isMatched){
            isMatched =contact.getQuanpinNumber().contains(word);
        }
        return isMatched;
    }

    // Maps lowercase letters to phone keypad digits; other characters are skipped
    public static String strTo9Number(String str){
            StringBuilder sb = new StringBuilder();
            for(int i=0; i<str.length(); i++){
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
        // An empty input returns "", and letters map with the same key table as
        // Contact.strTo9Number.
        return sb.toString();
        }

}
