/*
 * Subclass of DebugOverlayController that adds no fields or methods of its own.
 */
package solvavia;

import unnamed.DebugOverlayController;

public class SolvaViaModule extends DebugOverlayController {
}
