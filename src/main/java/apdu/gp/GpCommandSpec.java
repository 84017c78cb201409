/*
 * Marker interface that adds no members to the card connection contract.
 */
package apdu.gp;

import apdu.CardConnection;

public interface GpCommandSpec extends CardConnection {
}
