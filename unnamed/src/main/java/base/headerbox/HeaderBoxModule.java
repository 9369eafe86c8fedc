/*
 * Declares HeaderBoxModule as a subclass of HeaderBox that adds no members.
 */
package base.headerbox;

import unnamed.HeaderBox;

public class HeaderBoxModule extends HeaderBox {

}
