/*
 * Adds no members, so it behaves exactly like BilliardGameManager under another name.
 */
package unnamed;

public class BillardManager extends BilliardGameManager
{
}
