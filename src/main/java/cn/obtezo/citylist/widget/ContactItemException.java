/*
 * Checked exception that carries an optional detail message.
 */
package cn.obtezo.citylist.widget;

public class ContactItemException extends Exception{
	private static final long serialVersionUID = 1L;
	public ContactItemException(){
	}
	public ContactItemException(String msg){
		super(msg);
	}
}
