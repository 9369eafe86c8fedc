/*
 * The entry point, which passes the command-line arguments straight to GroupChatStandalone.main.
 */
package unnamed;

import base.GroupChatStandalone;

public class Start
{
    public static void main(String[] args) throws Exception
    {
        GroupChatStandalone.main(args);
    }
}
