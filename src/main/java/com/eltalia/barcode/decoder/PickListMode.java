/*
 * Four pick-list mode values; ordinals follow this declaration order.
 */
package com.eltalia.barcode.decoder;

public enum PickListMode {
  Disable,
  Hardware,
  Software,
  NotSupport;
}
